import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The MIDlet started once per test JVM in MicroEmulator's headless device, against the travel
 * server stand-in on a free loopback port, and driven by key codes as a user drives it.
 */
final class Phone {

    static TravelServer server;
    static Yatra midlet;
    static GameCanvas canvas;
    /** Everything printed on standard output since the start, the SMS stand-in's lines among it. */
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();

    interface Condition {
        boolean holds();
    }

    /** A new instance of the MIDlet, with empty record stores, on its transport menu. */
    static synchronized void fresh() throws Exception {
        if (server == null) {
            start();
        }
        launch();
    }

    private static void start() throws Exception {
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                synchronized (out) {
                    out.write(b);
                }
                console.write(b);
            }
        }, true));
        // Under the system class loader the MIDlet reads these from the JVM.
        System.setProperty("microedition.configuration", "CLDC-1.1");
        System.setProperty("microedition.profiles", "MIDP-2.0");
        server = new TravelServer(0, "stubs/flights.txt");
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getPort());
    }

    /** Starts a new instance of the MIDlet and waits for its transport menu. */
    static void launch() throws Exception {
        final Object old = midlet;
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Yatra"});
        waitFor("the MIDlet", new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() instanceof Yatra && MIDletBridge.getCurrentMIDlet() != old;
            }
        });
        midlet = (Yatra) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.canvas;
        waitScreen(1);
    }

    static void waitFor(String what, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    static void waitScreen(final int screen) throws InterruptedException {
        waitFor("screen " + screen + " (at " + canvas.screen + ")", new Condition() {
            public boolean holds() {
                return canvas.screen == screen && !canvas.transitioning;
            }
        });
    }

    static void keys(int... codes) throws InterruptedException {
        for (int i = 0; i < codes.length; i++) {
            canvas.keyPressed(codes[i]);
            Thread.sleep(30);
        }
    }

    static void digits(String text) throws InterruptedException {
        for (int i = 0; i < text.length(); i++) {
            keys(text.charAt(i));
        }
    }

    static Displayable current() {
        return midlet.display.getCurrent();
    }

    /** Waits for an alert, returns its text and dismisses it. */
    static String alert() throws InterruptedException {
        waitFor("an alert", new Condition() {
            public boolean holds() {
                return current() instanceof Alert;
            }
        });
        String text = ((Alert) current()).getString();
        midlet.display.setCurrent(canvas);
        return text;
    }

    /** Fire on an InputBox opens its text box; this types into it and submits. */
    static void type(String text) throws InterruptedException {
        keys(-5);
        InputBox box = (InputBox) current();
        box.setString(text);
        midlet.display.setCurrent(canvas);
    }

    static String output() {
        synchronized (out) {
            return out.toString();
        }
    }
}
