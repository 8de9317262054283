import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * this is the main class of the application. Called by the device
 * for starting the application and calling initial methods
 */
public class Yatra extends MIDlet {

    Display display;
    GameCanvas canvas;

    public Yatra() {
        this.display = Display.getDisplay(this);
        this.canvas = new GameCanvas(display, this);
    }

    /**
     * The canvas is built once in the constructor, so every call here, including a resume after
     * pauseApp, shows the same instance.
     */
    protected void startApp() {
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected void destroyApp(boolean arg0) {}

    protected void pauseApp() {}

    public final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
