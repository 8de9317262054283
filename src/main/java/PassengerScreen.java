import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

/**
 * Screen 0, the wait screen of a flight search: the progress screen's flight availability text
 * with a gauge that moves while progressTimer runs, and Cancel on the right soft key.
 */
final class PassengerScreen {

    GameCanvas owner;
    ProgressScreen progress;
    Timer progressTimer = null;

    public PassengerScreen(GameCanvas owner, FlightSearchForm form) {
        this.owner = owner;
        this.progress = new ProgressScreen(owner);
        // The progress screen's own counter cannot start again; progressTimer moves the gauge.
        this.progress.stop();
    }

    public final void startProgress() {
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            public final void run() {
                if (progress.amount < 50) {
                    progress.amount += 1;
                } else {
                    progress.amount = 1;
                }
                owner.repaint();
            }
        }, 100, 500);
    }

    public final void stopProgress() {
        progressTimer.cancel();
        progressTimer = null;
    }

    public final void paint(Graphics g) {
        progress.paint(g);
        g.setColor(0xffffff);
        g.setFont(Theme2.smallBoldFont);
        g.drawString("Cancel", Theme2.screenWidth - 2, Theme2.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Cancel stops the polling of the search, which then ends in "CANCEL", and goes back to the
     * search form.
     */
    public final void handleKey(int key) {
        if (key == -7) {
            owner.downloader.polling = false;
            owner.slideToScreen(2, false);
        }
    }
}
