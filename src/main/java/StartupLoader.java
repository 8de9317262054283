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
            canvas.labels = db.readAll();
            db.closeStore();
        }
        step();
        canvas.searchScreen = new TransportMenuScreen(display, canvas);
        step();
        canvas.infoScreen = new MessageScreen(canvas, 1);
        step();
        canvas.pointerScreen = new PassengerFormScreen(display, canvas);
        step();
        canvas.listScreen = new FlightSearchForm(canvas, display, canvas.downloader);
        step();
        // the payment screen reads pointerScreen and labels
        canvas.detailScreen = new CardPaymentForm(canvas, display);
        step();
        step();
        canvas.screen = 1;
        canvas.repaint();
    }

    /**
     * One step of the splash bar, which SplashScreen draws from defaultScreen (1 to 10).
     */
    private void step() {
        canvas.defaultScreen++;
        canvas.repaint();
        try {
            Thread.sleep(150L);
        } catch (InterruptedException e) {
        }
    }
}
