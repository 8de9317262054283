/*
 * Draws a vertical list of labelled options, each beside an on or off image, and tracks one row
 * with focus and one selected row. With exactly one item it loads checkbox images and the item
 * toggles. With several it loads radio images, and the focused row becomes the selection. A caller
 * moves focus with moveUp and moveDown, commits it with updateSelection and reads getSelectedItem.
 * focus and blur switch the highlight bar, and getHeight reports the space paint uses.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChoiceGroup implements Component {

    String title;
    String[] items;
    /**
     * Running y of the next row during paint: it starts at the y passed in and moves down past the
     * title and each row.
     */
    int drawY;
    /**
     * Row the highlight bar sits on. moveUp and moveDown keep it within 0 to items.length - 1.
     */
    int focusIndex = 0;
    Image onImage = null, offImage = null;
    int width;
    /**
     * Row drawn with onImage; every other row gets offImage. With one item, updateSelection flips
     * this between 0 and 1, and at 1 no row matches, so the box draws unchecked.
     */
    int selectedIndex = 0;
    boolean focused = false;
    /**
     * Half the height gap between image and label, used to centre the shorter of the two in its
     * row. For example, image 14 and font 10 give 2.
     */
    private int labelOffset;
    int imageHeight, labelHeight;

    public ChoiceGroup() {
    }

    public final int getHeight() {

        // Rows are max(font, image) + 4, with one extra row for the title. With font 12, image 10
        // and 3 titled items, the height is 16 * 4 + 4 = 68. Without a title, rows are
        // max(font, image) + 2, the step paint uses.
        if (this.items.length == 1) {
            // A single item never shows the title in paint, so there is no title row: image height
            // + 4, plus 4. An image of 10 gives 18.
            return ((this.onImage.getHeight() + 4) * this.items.length) + 4;
        } else {
            if (this.title != null && this.items.length > 1) {
                if ((Theme2.smallFontHeight + 2) > (this.onImage.getHeight() + 2)) {
                    return ((Theme2.smallFontHeight + 4) * (this.items.length + 1)) + 4;
                } else {
                    return ((this.onImage.getHeight() + 4) * (this.items.length + 1)) + 4;
                }
            } else {
                return ((Math.max(Theme2.smallFontHeight, this.onImage.getHeight()) + 2) * this.items.length) + 4;
            }
        }
    }

    /**
     * Images are chosen by item count. If loading throws, only a message is printed and both
     * images stay null.
     */
    public ChoiceGroup(String title, String[] items, int width) {
        this.title = title;
        this.items = items;
        this.width = width;
        try {
            if (items.length == 1) {
                this.onImage = Image.createImage("/checkbox_on.png");
                this.offImage = Image.createImage("/checkbox_off.png");
            } else {
                this.onImage = Image.createImage("/radio_on.png");
                this.offImage = Image.createImage("/radio_off.png");
            }
        } catch (Exception e) {
            System.out.print("Error in Images");
        }

        /* THIS PIECE OF CODE ALIGNS IMAGE AND TEXT */
        this.imageHeight = this.onImage.getHeight();
        // The label height is measured with the small bold font, while paint draws the text in the
        // small font.
        this.labelHeight = Theme2.smallBoldFont.getHeight();
        if (this.imageHeight > this.labelHeight) {
            this.labelOffset = (this.imageHeight - this.labelHeight) / 2;
        } else {
            this.labelOffset = (this.labelHeight - this.imageHeight) / 2;
        }
    }

    public final void paint(Graphics g, int y) {
        g.setFont(Theme2.smallFont);

        this.drawY = y;
        // The title is drawn only with several items, matching getHeight's extra row, and it
        // pushes the rows down by font height + 4.
        if (this.title != null && this.items.length > 1) {
            // Titles beginning with "Welcome" are drawn in black instead of the theme text colour.
            if (this.title.startsWith("Welcome")) {
                g.setColor(0x000000);
            } else {
                g.setColor(Theme2.colorText);
            }
            g.drawString(this.title, Theme2.paddingSmall, this.drawY, Graphics.LEFT | Graphics.TOP);
            this.drawY += Theme2.smallFontHeight + 4;
        }
        g.setFont(Theme2.smallFont);
        for (int i = 0; i < this.items.length; i++) {

            g.setColor(Theme2.colorDarkText);
            // The bar is drawn only while focused and only on the focus row. Its height is the
            // taller of image and label, and that row's text then draws in white.
            if (this.focused) {
                if (i == this.focusIndex) {
                    g.setColor(Theme2.colorSelection);
                    if (imageHeight < labelHeight) {
                        g.fillRect(2, this.drawY, this.width - 5, labelHeight);
                    } else {
                        g.fillRect(2, this.drawY, this.width - 5, imageHeight);
                    }
                    g.setColor(Theme2.colorWhite);
                }
            }

            // If the label is taller, the text sits 1 pixel down and the image moves down by
            // labelOffset. Otherwise the image sits at the row top and the text moves down by
            // labelOffset.
            if (imageHeight < labelHeight) {
                g.drawString(this.items[i], Theme2.paddingSmall + onImage.getWidth() + 2, this.drawY + 1, Graphics.LEFT | Graphics.TOP);
                if (i == this.selectedIndex) {
                    g.drawImage(this.onImage, Theme2.paddingSmall, this.drawY + labelOffset, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.drawImage(this.offImage, Theme2.paddingSmall, this.drawY + labelOffset, Graphics.LEFT | Graphics.TOP);
                }
            } else {
                g.drawString(this.items[i], Theme2.paddingSmall + onImage.getWidth(), this.drawY + labelOffset, Graphics.LEFT | Graphics.TOP);
                if (i == this.selectedIndex) {
                    g.drawImage(this.onImage, Theme2.paddingSmall, this.drawY, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.drawImage(this.offImage, Theme2.paddingSmall, this.drawY, Graphics.LEFT | Graphics.TOP);
                }
            }

            // Each row advances by the taller of font and image, plus 2. Font 12 and image 10
            // advance 14, the same step getHeight uses for untitled lists.
            if ((Theme2.smallFontHeight + 2) > (this.onImage.getHeight() + 2)) {
                this.drawY += Theme2.smallFontHeight + 2;
            } else {
                this.drawY += this.onImage.getHeight() + 2;
            }
        }

        // Leaves black set for whatever paints next.
        g.setColor(0x000000);
    }

    public final void focus() {
        this.focused = true;
    }

    public final void blur() {
        this.focused = false;
    }

    public final void onUpdate() {
    }

    public final void onShow() {
    }

    public final void onHide() {
    }

    public final void onKeyPress(int key) {
    }

    public final String getSelectedItem() {
        return this.items[this.selectedIndex];
    }

    /**
     * Stops at the first row. isFirst and isLast report when focus is at either end.
     */
    public final void moveUp() {
        if (this.focusIndex > 0) {
            this.focusIndex -= 1;
        }
    }

    public final void moveDown() {
        if (this.focusIndex < this.items.length - 1) {
            this.focusIndex += 1;
        }
    }

    public final boolean isLast() {
        if (this.focusIndex == this.items.length - 1) {
            return true;
        }
        return false;
    }

    public final boolean isFirst() {
        if (this.focusIndex == 0) {
            return true;
        }
        return false;
    }

    /**
     * With one item this toggles 0 to 1 and 1 to 0. With several, the reset to 0 is then
     * overwritten by focusIndex, so the focused row becomes the selection.
     */
    public final void updateSelection() {

        if (items.length == 1 && selectedIndex == 0){
            this.selectedIndex = 1;
        }
        else {
            this.selectedIndex = 0;
        }
        if (items.length != 1) {
            this.selectedIndex = this.focusIndex;
        }
    }
}
