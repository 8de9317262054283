/*
 * A full-screen canvas that acts as the app's screen switcher: the int screen selects which
 * sub-screen paints into an off-screen back buffer and which one receives keys. The first paint
 * records the screen size in Theme2, allocates the buffers and starts StartupLoader. showMenu and
 * showChoices create their screens lazily, load the data into them and call slideToScreen. That
 * method composes the old and new screens side by side and moves them 50 pixels per frame, while
 * paint overlays the slide buffer.
 */
import java.io.InputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameCanvas extends Canvas {

    TransportMenuScreen transportScreen;

    FlightSearchForm searchForm;

    CardPaymentForm paymentForm;
    ReviewScreen reviewScreen = null;
    AirlineScreen airlineScreen;
    Display display;
    /**
     * Holds the last painted frame; slideToScreen copies it as the outgoing screen.
     */
    Image backBuffer = null;
    /**
     * Twice the screen width, so the outgoing and incoming screens fit side by side.
     */
    Image slideBuffer = null;
    Graphics backGraphics = null;
    Graphics slideGraphics = null;
    Yatra midlet;
    /**
     * Screen x of the slide buffer's right half, because paint draws the buffer at slideOffset -
     * screenWidth.
     */
    int slideOffset = 0;
    PassengerScreen passengerScreen = null;
    /**
     * Screen ids used by paint, keyPressed and slideToScreen: -1 SplashScreen, 0 PassengerScreen,
     * 1 transportScreen, 2 searchForm, 4 paymentForm, 5 airlineScreen, 6 reviewScreen, 7
     * passengerForm, 9 progressScreen, 10 messageScreen, 11 AboutScreen over the list.
     */
    int screen = -1;
    boolean firstPaint = true;
    SplashScreen splashScreen = null;
    PassengerFormScreen passengerForm = null;
    int loadStep = 1;
    ProgressScreen progressScreen;
    /**
     * True only inside slideToScreen's loop; paint draws slideBuffer only while it is set.
     */
    boolean transitioning = false;
    HttpFetcher downloader;
    HttpConnection connection = null;
    InputStream inputStream = null;
    AboutScreen aboutScreen = null;
    String passengerUrl = "http://www.fareserver.example/prices/passenger.aspx";
    String[] storedUser = null;

    public GameCanvas(Display d, Yatra m) {
        setFullScreenMode(true);
        display = d;
        midlet = m;
        splashScreen = new SplashScreen(display, this);
        // connection and inputStream are still null when they are passed here.
        downloader = new HttpFetcher(connection, inputStream);
    }

    public final void exitApp() {
        midlet.exit();
    }

    /**
     * passengerForm is not created here, so it must be assigned before the review's Book Now.
     */
    public final void setupPassengers(int adults, int children, int infants) {
        passengerForm.setupPassengers(adults, children, infants);
    }

    public final void showNotify() {
    }

    public final void sizeChanged(int w, int h) {
    }

    public final void paint(Graphics g) {
        setFullScreenMode(true);
        // Canvas dimensions are read here, at the first paint. The buffers are allocated before
        // StartupLoader is created.
        if (firstPaint) {

            Theme2.screenWidth = getWidth();
            Theme2.screenHeight = getHeight();
            backBuffer = Image.createImage(Theme2.screenWidth, Theme2.screenHeight);
            backGraphics = backBuffer.getGraphics();
            slideBuffer = Image.createImage(Theme2.screenWidth * 2, Theme2.screenHeight);
            slideGraphics = slideBuffer.getGraphics();
            new StartupLoader(display, this);
            firstPaint = false;
        }

        // The splash screen gets a white background; every other screen gets light blue.
        if (screen == -1) {
            backGraphics.setColor(255, 255, 255);
        } else {
            backGraphics.setColor(158, 240, 254);
        }

        backGraphics.fillRect(0, 0, Theme2.screenWidth, Theme2.screenHeight);
        switch (screen) {
            case -1:
                splashScreen.paint(backGraphics);
                break;
            case 0:
                if (passengerScreen == null) {
                    // Created on first show with searchForm, so searchForm must already exist.
                    passengerScreen = new PassengerScreen(this, searchForm);
                }
                passengerScreen.paint(backGraphics);
                break;
            case 1:
                transportScreen.paint(backGraphics);
                break;
            case 2:
                searchForm.paint(backGraphics);
                break;
            case 4:
                paymentForm.paint(backGraphics);
                break;
            case 5:
                airlineScreen.paint(backGraphics);
                break;
            case 6:
                reviewScreen.paint(backGraphics);
                break;
            case 7:
                passengerForm.paint(backGraphics);
                break;
            case 9:
                progressScreen.paint(backGraphics);
                break;

            case 10:
                messageScreen.paint(backGraphics);
                break;
            case 11:
                // aboutScreen is created only here, so keyPressed's case 11 depends on a paint on
                // screen 11 having run first.
                if (aboutScreen == null) {
                    aboutScreen = new AboutScreen(this);
                }
                // Screen 11 repaints the search form underneath, so the About dialog appears over
                // it.
                searchForm.paint(backGraphics);
                aboutScreen.paintAbout(backGraphics);
                break;
        }
        g.drawImage(backBuffer, 0, 0, g.LEFT | g.TOP);
        // While the offset stays between 0 and screenWidth, the double-width slide buffer covers
        // the whole screen and hides the back buffer drawn just before it.
        if (transitioning) {
            g.drawImage(slideBuffer, slideOffset - Theme2.screenWidth, 0, g.LEFT | g.TOP);
        }

    }

    public final void keyPressed(int key) {
        // Screens -1 and 9 have no key handler, so keys there only trigger the repaint below.
        switch (screen) {
            case 0:
                passengerScreen.handleKey(key);
                break;
            case 2:
                searchForm.handleKey(key);
                break;
            case 5:
                airlineScreen.handleKeyAction(key);
                break;
            case 6:
                reviewScreen.handleKey(key);
                break;
            case 4:
                paymentForm.onKey(key);
                break;
            case 7:
                passengerForm.handleKey(key);
                break;
            case 1:
                transportScreen.handleKey(key);
                break;
            case 10:
                messageScreen.handleKey(key);
                break;
            case 11:
                aboutScreen.handleKey(key);
                break;
        }
        repaint();
    }

    public final void showMenu(String[] dates, String[] passengerCounts, String[] airports, String[] airlineNames, String[][] details, String[] departTimes, String[] durations, String[] arriveTimes, String[] flightNumbers, String[] stoppages, String returnPart) {
        // The airline screen is created once and reused; each call loads new data into the same
        // instance.
        if (airlineScreen == null) {
            airlineScreen = new AirlineScreen(display, this);
        }
        airlineScreen.setinitialvalues(dates, passengerCounts, airports, airlineNames, details, departTimes, durations, arriveTimes, flightNumbers, stoppages, returnPart);
        slideToScreen(5, true);
    }

    public final void showChoices(String[] route, String[] departFields, String[] returnFields, String[] passengerCounts, String[] departStoppages, String[] returnStoppages, boolean hasReturn) {
        if (reviewScreen == null) {
            reviewScreen = new ReviewScreen(this);
        }
        reviewScreen.setData(route, departFields, returnFields, passengerCounts, departStoppages, returnStoppages, hasReturn);
        slideToScreen(6, true);
    }

    MessageScreen messageScreen;

    // Renders the target screen off-screen, then slides it in 50 pixels per frame.
    public final void slideToScreen(int newScreen, boolean leftToRight) {
        // backBuffer still shows the old screen, because screen changes only inside the loop
        // below.
        repaint();
        Image newBuffer = Image.createImage(Theme2.screenWidth, Theme2.screenHeight);
        Graphics newGraphics = newBuffer.getGraphics();
        newGraphics.setColor(14410730);
        newGraphics.fillRect(0, 0, Theme2.screenWidth, Theme2.screenHeight);
        switch (newScreen) {
            case 0:
                if (passengerScreen == null) {
                    passengerScreen = new PassengerScreen(this, searchForm);
                }
                passengerScreen.paint(newGraphics);
                break;
            case 1:
                transportScreen.paint(newGraphics);
                break;
            case 2:
                searchForm.paint(newGraphics);
                break;
            case 4:
                paymentForm.paint(newGraphics);
                break;
            case 5:
                airlineScreen.paint(newGraphics);
                break;

            case 6:
                reviewScreen.paint(newGraphics);
                break;
            case 7:
                passengerForm.paint(newGraphics);
                break;
            case 9:
                progressScreen.paint(newGraphics);
                break;
            case 10:
                messageScreen.paint(newGraphics);
                break;
        }
        // Left to right: current back buffer on the left half, new screen on the right half.
        if (leftToRight) {
            slideGraphics.drawImage(backBuffer, 0, 0, slideGraphics.LEFT | slideGraphics.TOP);
            slideGraphics.drawImage(newBuffer, Theme2.screenWidth, 0, slideGraphics.LEFT | slideGraphics.TOP);
        } else {
            // Right to left: the new screen goes on the left half and the old one on the right.
            slideGraphics.drawImage(newBuffer, 0, 0, slideGraphics.LEFT | slideGraphics.TOP);
            slideGraphics.drawImage(backBuffer, Theme2.screenWidth, 0, slideGraphics.LEFT | slideGraphics.TOP);
        }
        // With a screen width of 240, left to right runs the offsets 190, 140, 90, 40 and -10,
        // while right to left runs 50, 100, 150, 200 and 250; each direction takes five frames and
        // ends showing only the new screen.
        if (leftToRight) {
            slideOffset = Theme2.screenWidth;
        } else {
            slideOffset = 0;
        }
        boolean animating = true;
        transitioning = true;
        while (animating) {
            // Because screen switches on the first frame, paint renders the new screen into
            // backBuffer beneath the slide. The final repaint after the loop then shows it alone.
            screen = newScreen;
            if (leftToRight) {
                slideOffset -= 50;
                if (slideOffset <= 0) {
                    animating = false;
                }
            } else {
                slideOffset += 50;
                if (slideOffset >= Theme2.screenWidth) {
                    animating = false;
                }
            }
            // serviceRepaints blocks until the pending paint finishes, so each offset is drawn
            // before the next step changes it.
            serviceRepaints();
            repaint();
        }
        transitioning = false;
        repaint();
    }
}
