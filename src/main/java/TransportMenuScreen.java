/*
 * Shows a 2 by 2 menu of icons, flights and bus on top with car and hotel below, inside a rounded
 * panel centred between the bars, and moves a highlight among them with direction key codes.
 * selectedItem numbers the cells 1 to 4 row by row, and paint, handleKey and the highlight
 * geometry all rely on that numbering. Confirming the flights cell sets the owner's screen to 2;
 * the others show a coming-soon message.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TransportMenuScreen {

    /**
     * Cell under the highlight: 1 top left, 2 top right, 3 bottom left, 4 bottom right; it starts
     * on flights.
     */
    int selectedItem = 1;
    GameCanvas owner;
    int originX = 0;
    int originY = 0;
    Image busImage;
    Image carImage;
    Image hotelImage;
    Image flightImage;
    /**
     * Width of the flights icon, used as the size of every cell.
     */
    int iconSize = 0;

    public TransportMenuScreen(Display display, GameCanvas owner) {
        this.owner = owner;
        try {
            busImage = Image.createImage("/Bus.png");
            carImage = Image.createImage("/Car.png");
            hotelImage = Image.createImage("/Hotel.png");
            flightImage = Image.createImage("/Flights.png");
            Image.createImage("/frame1.png");
        }
        catch (IOException e) {}
        // The grid is two icons with a 20 pixel gap plus an 8 pixel margin, centred across the
        // width and in the area between the bars. With a 176 pixel screen and 40 pixel icons,
        // originX is (176 - 108) / 2 = 34.
        iconSize = flightImage.getWidth();
        originX = (Theme2.screenWidth - (2 * iconSize + 20 + 8)) / 2;
        originY = Theme.topBarHeight +
                  (Theme.bottomBarY - (2 * iconSize + 20 + 8)) / 2;
    }

    public final void paint(Graphics g) {
        g.setColor(199, 245, 254);
        g.fillRect(0, 0, Theme2.screenWidth, Theme2.screenHeight);
        g.drawImage(Theme.topBar, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(Theme.bottomBar, 0, Theme2.screenHeight,
                    Graphics.LEFT | Graphics.BOTTOM);
        g.setColor(0x9ef0fe);
        // The panel reaches 8 pixels past the grid on each side, so its size is the grid span plus
        // 16.
        g.fillRoundRect(originX - 8, originY - 8 + 2, 2 * iconSize + 20 + 16, 2 * iconSize + 20 + 16,
                        8, 8);
        g.setColor(0x5ee6fd);
        g.setColor(0x02afc8);
        g.drawRoundRect(originX - 8, originY - 8 + 2, 2 * iconSize + 20 + 16, 2 * iconSize + 20 + 16, 8, 8);
        // The highlight is drawn before the icons so they sit on top of it; it starts 4 pixels
        // left of and 2 above its icon and is sized from the flights icon plus 8. A value outside
        // 1 to 4 draws no highlight.
        switch (selectedItem) {
            case 1:
                g.fillRoundRect(((originX - 4)), originY - 4 + 2, flightImage.getWidth() + 8,
                                flightImage.getHeight() + 8, 4, 4);
                g.setColor(0x40e0fd);
                g.drawRoundRect(((originX - 4)), originY - 4 + 2, flightImage.getWidth() + 8,
                                flightImage.getHeight() + 8, 4, 4);
                break;
            case 2:
                // Right-column icons start at originX + iconSize + 20, so this x is 4 pixels left
                // of them.
                g.fillRoundRect(((originX + 8 + iconSize + 8)), originY - 4 + 2,
                                flightImage.getWidth() + 8,
                                flightImage.getHeight() + 8, 4, 4);
                g.setColor(0x40e0fd);
                g.drawRoundRect(((originX + 8 + iconSize + 8)), originY - 4 + 2,
                                flightImage.getWidth() + 8,
                                flightImage.getHeight() + 8, 4, 4);
                break;
            case 3:
                // Bottom-row icons start at originY + iconSize + 20, so the box begins 2 pixels
                // above them, as in the top row.
                g.fillRoundRect(((originX - 4)), originY + iconSize + 20 - 2,
                                flightImage.getWidth() + 8,
                                flightImage.getHeight() + 8, 4, 4);
                g.setColor(0x40e0fd);
                g.drawRoundRect(((originX - 4)), originY + iconSize + 20 - 2,
                                flightImage.getWidth() + 8,
                                flightImage.getHeight() + 8, 4, 4);
                break;
            case 4:
                g.fillRoundRect(((originX + 8 + iconSize + 8)),
                                originY + iconSize + 20 - 2,
                                flightImage.getWidth() + 8,
                                flightImage.getHeight() + 8, 4, 4);
                g.setColor(0x40e0fd);
                g.drawRoundRect(((originX + 8 + iconSize + 8)),
                                originY + iconSize + 20 - 2,
                                flightImage.getWidth() + 8,
                                flightImage.getHeight() + 8, 4, 4);
                break;
        }
        g.drawImage(flightImage, originX, originY, Graphics.LEFT | Graphics.TOP);
        g.drawImage(carImage, originX, originY + iconSize + 20,
                    Graphics.LEFT | Graphics.TOP);
        g.drawImage(busImage, originX + iconSize + 20, originY,
                    Graphics.LEFT | Graphics.TOP);
        g.drawImage(hotelImage, originX + iconSize + 20,
                    originY + iconSize + 20, Graphics.LEFT | Graphics.TOP);
        // White labels matching the codes handled below: Ok at bottom left for confirm, Exit at
        // bottom right.
        g.setColor(0xffffff);
        g.drawString("Exit", Theme2.screenWidth - 2, Theme2.screenHeight - 2,
                            Graphics.RIGHT | Graphics.BOTTOM);
        g.drawString("Ok", 2, Theme2.screenHeight - 2,
                            Graphics.LEFT | Graphics.BOTTOM);
    }

    public final void handleKey(int key) {
        System.out.println(selectedItem);
        // Direction codes move only within the grid; a press that would leave it, such as -3 on
        // cell 1, changes nothing and skips the repaint.
        switch (key) {

            case -3:
                if (selectedItem == 2) {
                    selectedItem = 1;
                    repaint();
                }
                else if (selectedItem == 4) {
                    selectedItem = 3;
                    repaint();
                }
                break;
            case -4:
                if (selectedItem == 1) {
                    selectedItem = 2;
                    repaint();
                }
                else if (selectedItem == 3) {
                    selectedItem = 4;
                    repaint();
                }
                break;
            case -1:
                if (selectedItem == 3) {
                    selectedItem = 1;
                    repaint();
                }
                else if (selectedItem == 4) {
                    selectedItem = 2;
                    repaint();
                }
                break;
            case -2:
                if (selectedItem == 1) {
                    selectedItem = 3;
                    repaint();
                }
                else if (selectedItem == 2) {
                    selectedItem = 4;
                    repaint();
                }
                break;
            case -6:
            // Both -6 and -5 confirm. Any cell but flights loads the message screen with return
            // screen 1 and switches the owner to screen 10; the owner's screen field is set
            // directly, with no slide.
            case -5:
                // only the flights entry is available so far
                if (selectedItem == 1) {
                    owner.screen = 2;
                }
                else {
                    owner.messageScreen.setText("   Coming Soon   ", 1);

                    owner.screen = 10;
                }
                break;
            case -7:
                owner.exitApp();
                break;
        }

    }

    /**
     * Changes here become visible by asking the owner canvas to repaint.
     */
    private void repaint() {
        owner.repaint();
    }
}
