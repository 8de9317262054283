/*
 * Paints a waiting screen with a looping progress bar and a short message chosen by stage. The
 * constructor starts a timer whose task first runs after 100 ms and then every second. Each run
 * steps amount from 1 up to 50, wraps it back to 1 and asks the owning canvas to repaint, which
 * animates the bar. stop cancels the timer and the task. Stages 2, 4 and 8 have their own
 * messages, and 4 and 8 also show the lock icon and the logo. Any other stage gets a default
 * message.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ProgressScreen {

    private Image lockIcon;
    private Image brandLogo;
    GameCanvas owner;
    TimerTask t;
    /**
     * Bar step from 1 to 50. The timer thread writes it and paint reads it.
     */
    int amount = 1;
    Timer timer;
    /**
     * Starts at 1, which shows the default message until changed.
     */
    int stage = 1;

    public ProgressScreen(GameCanvas parent) {
        this.owner = parent;
        this.timer = new Timer();
        //counter simulation
        this.t = new TimerTask() {

            public final void run() {
                // Wraps 50 back to 1, so at one tick per second the bar refills every 50 seconds.
                if (amount < 50) {
                    amount += 1;
                } else {
                    amount = 1;
                }
                owner.repaint();
                System.out.println("Payment gauge ........ ");
            }
        };
        this.timer.schedule(this.t, 100, 1000);
        // If either image fails to load, the exception is dropped and that field stays null.
        try {
            this.lockIcon = Image.createImage("/lock.png");
            this.brandLogo = Image.createImage("/mobilcash.png");
        } catch (Exception e) {
        }
    }

    /**
     * Cancelling the Timer ends its background thread. The task is cancelled too and its reference
     * cleared.
     */
    public final void stop() {
        this.timer.cancel();
        this.t.cancel();
        this.t = null;
    }

    public final void paint(Graphics g1) {
        //draw the top bar
        g1.setFont(Theme.smallBoldFont);
        g1.drawImage(Theme.topBar, 0, 0, Graphics.LEFT | Graphics.TOP);

        // The lock icon is drawn only in stages 4 and 8. Its height still sets the layout below in
        // every stage, so the bar keeps the same place.
        if (this.stage == 4 || this.stage == 8) {
            g1.drawImage(
                    this.lockIcon,
                    Theme2.screenWidth / 2, Theme.topBarHeight + 2,
                    Graphics.HCENTER | Graphics.TOP);
        }
        g1.setColor(0, 0, 255);
        // A 100 by 7 frame centred on the canvas, starting 5 pixels below the lock icon's bottom
        // edge.
        g1.drawRect((this.owner.getWidth() - 100) / 2,
                Theme.topBarHeight + this.lockIcon.getHeight() + 7,
                100, 7);
        g1.setColor(0x32D7E1);
        // The fill is amount * 2 - 3 wide, reaching 97 pixels at amount 50, starting 2 pixels
        // inside the 100-pixel frame and ending 2 pixels before its right edge.
        g1.fillRect((this.owner.getWidth() - 100) / 2 + 2,
                Theme.topBarHeight + this.lockIcon.getHeight() + 9,
                this.amount * 2 - 3, 4);
        g1.setColor(0, 0, 100);
        // Message lines start at top bar + icon height + small font height + 5. Each later line
        // steps down by font height + 1, with a 2-pixel step before the logo.
        int startY = Theme.topBarHeight + this.lockIcon.getHeight() + Theme.smallFontHeight + 5;

        if (this.stage == 4) {
            g1.drawString("128 bit Encryption", this.owner.getWidth() / 2, startY,
                    Graphics.HCENTER | Graphics.TOP);
            startY += Theme.smallFontHeight + 1;
            g1.drawString("Configuring Details for Secured", this.owner.getWidth() / 2, startY, 
                    Graphics.HCENTER | Graphics.TOP);
            startY += Theme.smallFontHeight + 1;
            g1.drawString("Payment, please wait...", this.owner.getWidth() / 2, startY, 
                    Graphics.HCENTER | Graphics.TOP);
            startY += Theme.smallFontHeight + 2;
            g1.drawImage(this.brandLogo, this.owner.getWidth() / 2, startY,
                    Graphics.HCENTER | Graphics.TOP);
        } else if (this.stage == 8) {
            g1.drawString("128 bit Encryption", this.owner.getWidth() / 2, startY,
                    Graphics.HCENTER | Graphics.TOP);
            startY += Theme.smallFontHeight + 1;
            g1.drawString("Transaction is in process", this.owner.getWidth() / 2, startY,
                    Graphics.HCENTER | Graphics.TOP);
            startY += Theme.smallFontHeight + 1;
            g1.drawString("Please wait....", this.owner.getWidth() / 2, startY,
                    Graphics.HCENTER | Graphics.TOP);
            startY += Theme.smallFontHeight + 2;
            g1.drawImage(this.brandLogo, this.owner.getWidth() / 2, startY,
                    Graphics.HCENTER | Graphics.TOP);
        } else if (this.stage == 2) {
            g1.drawString("Please wait...registration ", this.owner.getWidth() / 2, startY,
                    Graphics.HCENTER | Graphics.TOP);
            startY += Theme.smallFontHeight + 1;
            g1.drawString("in progress", this.owner.getWidth() / 2, startY,
                    Graphics.HCENTER | Graphics.TOP);
            startY += Theme.smallFontHeight + 1;
            g1.drawString("Communicating with servrer", this.owner.getWidth() / 2, startY,
                    Graphics.HCENTER | Graphics.TOP);
        } else {
            // Any stage other than 2, 4 and 8 lands here, including the starting value 1.
            g1.drawString("Please wait checking for", this.owner.getWidth() / 2, startY,
                    Graphics.HCENTER | Graphics.TOP);
            startY += Theme.smallFontHeight + 1;
            g1.drawString("Flight availability ", this.owner.getWidth() / 2, startY,
                    Graphics.HCENTER | Graphics.TOP);
        }

        //draw the softkey bar (bottom)
        g1.drawImage(
                Theme.bottomBar,
                0, Theme2.screenHeight,
                Graphics.BOTTOM | Graphics.LEFT);
    }
}
