import javax.microedition.lcdui.Display;

/**
 * Runs the start sequence behind the splash on its own thread: the theme, the stored user record
 * and the screens of the canvas. Each step moves the splash bar on; the transport menu follows.
 */
final class StartupLoader implements Runnable {

    Display display;
    GameCanvas canvas;

    public StartupLoader(Display display, GameCanvas canvas) {
        this.display = display;
        this.canvas = canvas;
        new Thread(this).start();
    }

    public final void run() {
        // loadBottomBar relies on the topBarHeight that loadTopBar sets
        Theme.loadTopBar();
        step();
        Theme.loadBottomBar();
        step();
        if (RecordStoreHelper.exists("TomoYatraUser")) {
            RecordStoreHelper db = new RecordStoreHelper("TomoYatraUser");
            db.openStore(false);
            canvas.storedUser = db.readAll();
            db.closeStore();
        }
        step();
        canvas.transportScreen = new TransportMenuScreen(display, canvas);
        step();
        canvas.messageScreen = new MessageScreen(canvas, 1);
        step();
        canvas.passengerForm = new PassengerFormScreen(display, canvas);
        step();
        canvas.searchForm = new FlightSearchForm(canvas, display, canvas.downloader);
        step();
        // the payment screen reads passengerForm and storedUser
        canvas.paymentForm = new CardPaymentForm(canvas, display);
        step();
        step();
        canvas.screen = 1;
        canvas.repaint();
    }

    /**
     * One step of the splash bar, which SplashScreen draws from loadStep (1 to 10).
     */
    private void step() {
        canvas.loadStep++;
        canvas.repaint();
        try {
            Thread.sleep(150L);
        } catch (InterruptedException e) {
        }
    }
}
