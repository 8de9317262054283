import javax.microedition.lcdui.Display;

/**
 * Hands the result of a card configuration or update to the payment screen.
 */
final class ResultLogger {

    Display display;
    GameCanvas canvas;

    public ResultLogger(Display display, GameCanvas canvas) {
        this.display = display;
        this.canvas = canvas;
    }

    public final void logResult(String msg) {
        canvas.paymentForm.onMessage(msg);
    }
}
