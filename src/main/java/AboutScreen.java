/*
 * Draws an About dialog over the bottom of the screen, just above the shared bottom bar.
 * paintAbout rebuilds the dialog in an off-screen image on every call, then blits it and the bar;
 * handleKey switches the owning GameCanvas back to screen 2.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutScreen {
    /**
     * Sized to the layout below: with fontHeight 12 the rules sit at 18 and 19, the text lines
     * start at 20, 33 and 46, and the last ends at 58, leaving 4 pixels in a 62-pixel banner.
     */
    int bannerHeight = 4 * Theme.fontHeight + 14;
    GameCanvas canvas;
    public AboutScreen(GameCanvas gc) {

        canvas = gc;
    }

    public final void paintAbout(Graphics g) {

        Image dialogImage = Image.createImage(Theme2.screenWidth - 10, bannerHeight);
        Graphics dialogGraphics = dialogImage.getGraphics();
        dialogGraphics.setColor(251, 189, 131);
        dialogGraphics.fillRect(0, 0, Theme2.screenWidth - 10, bannerHeight);

        //outside dialog border
        dialogGraphics.setColor(113, 58, 4);
        dialogGraphics.drawRect(0, 0, Theme2.screenWidth - 10 - 1, bannerHeight - 1);
        //inner dialog border
        dialogGraphics.setColor(188, 98, 7);
        dialogGraphics.drawRect(1, 1, Theme2.screenWidth - 10 - 3, bannerHeight - 3);
        //title
        int titleX = 5;
        int titleY = 4;
        dialogGraphics.setFont(Theme.boldFont);
        dialogGraphics.setColor(0);
        dialogGraphics.drawString("About", titleX, titleY, Graphics.TOP | Graphics.LEFT);
        titleY = titleY + Theme.fontHeight + 2;
        dialogGraphics.drawLine(0, titleY, Theme2.screenWidth - 10, titleY);
        dialogGraphics.drawLine(0, titleY + 1, Theme2.screenWidth - 10, titleY + 1);
        //aboutStrings
        int aboutX = 5;
        int aboutY = titleY + 2;
        dialogGraphics.setFont(Theme.plainFont);
        String aboutText = "Version 1.0";
        dialogGraphics.drawString(aboutText, aboutX, aboutY, Graphics.TOP | Graphics.LEFT);
        aboutY = aboutY + Theme.fontHeight + 1;
        aboutText = "Sample Software Ltd";
        dialogGraphics.drawString(aboutText, aboutX, aboutY, Graphics.TOP | Graphics.LEFT);
        aboutY = aboutY + Theme.fontHeight + 1;
        aboutText = "www.samplesoftware.example";
        dialogGraphics.drawString(aboutText, aboutX, aboutY, Graphics.TOP | Graphics.LEFT);
        //draw dialog and bottom bar
        g.drawImage(dialogImage, 0, Theme2.screenHeight - Theme.bottomBarHeight, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(Theme.bottomBar, 0, Theme2.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        g.setColor(255, 255, 255);
        g.drawString("OK", 2, Theme2.screenHeight - 1, g.BOTTOM | g.LEFT);
    }

    public final void handleKey(int key) {
        // Only key code -6 closes the dialog; other keys leave it open.
        if (key == -6) {
            canvas.screen = 2;
            canvas.repaint();
        }
    }
}
