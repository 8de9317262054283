/*
 * Provides a drop-down choice component: a title, a box showing the selected item with an arrow
 * button, and, when expanded, a four-row scrolling list with a scrollbar. The selection state is
 * selectedIndex, the visible window firstVisible..lastVisible, and scrollOffset, the highlighted
 * row inside that window. moveUp, moveDown, onKeyPress and toggleExpanded change this state, and
 * paint reads it. When the list is expanded, paint calls buildDropdown to redraw the list into an
 * offscreen image. rowHeight is shared and reassigned by the constructor, toggleExpanded,
 * buildDropdown and paint, so its value depends on whichever of these ran last.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ChoiceList implements Component {

    String title = null;
    /**
     * Index into items of the current choice; getSelectedItem and paint index items with it
     * directly.
     */
    int selectedIndex = 0;
    String[] items = null;
    Image buffer = null;
    Graphics bufferGraphics = null;
    int rowHeight = 0;
    /**
     * firstVisible and lastVisible are inclusive item indexes bounding the list window;
     * lastVisible can run past the end after a number-key jump.
     */
    int firstVisible = 0;
    int lastVisible = 3;
    /**
     * Row of the highlight inside the window, normally 0..3; the highlighted item is firstVisible
     * + scrollOffset.
     */
    int scrollOffset = 0;
    boolean focused = false;
    boolean expanded = false;
    int scrollStep = 0;
    /**
     * Pixel offset of the scrollbar thumb, recomputed by buildDropdown from selectedIndex.
     */
    int thumbPos = 0;
    /**
     * paint sizes the arrow glyph from arrowWidth and arrowHeight, and buildDropdown reuses
     * arrowHeight as the running y of each list row.
     */
    int arrowWidth = rowHeight - 6;
    int arrowHeight = rowHeight - 8;
    /**
     * Number-key jump targets, filled in by the constructor.
     */
    int keyIndexes[] = null;
    /**
     * Optional banner text drawn above the title; when it is non-null, getHeight adds a third row.
     */
    public String header = null;
    /**
     * When false, onKeyPress ignores the number keys.
     */
    boolean keysEnabled = true;
    /**
     * Screen width captured at construction; all drawing widths derive from it.
     */
    int screenWidth = Theme2.screenWidth;

    public ChoiceList(String title, String[] items, int selectedIndex) {
        this.title = title;
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.rowHeight = Theme2.smallFontHeight + 8;
        // A selection from the fifth item on that is among the last four pins the window to the
        // final four rows; e.g. 10 items and index 7 give rows 6..9. Another from the fifth item on
        // tops the window, as collapsing does; the first four keep rows 0..3. scrollOffset then
        // puts the highlight on the selection.
        if ((selectedIndex >= 4 || selectedIndex <= -1) && (selectedIndex <= items.length - 1)
                && (selectedIndex > items.length - 5)) {
            firstVisible = items.length - 4;
            lastVisible = items.length - 1;
        } else if (selectedIndex >= 4) {
            firstVisible = selectedIndex;
            lastVisible = selectedIndex + 3;
        } else {
            firstVisible = 0;
            lastVisible = 3;
        }
        scrollOffset = selectedIndex - firstVisible;
        // Pixels per item for the scrollbar; e.g. a small font of 10 and 7 items give (4*12+4)/7 =
        // 52/7 = 7, and more than 52 items divide to 0, which the next check raises to 1.
        this.scrollStep = (4 * (Theme.smallFontHeight + 2) + 4) / items.length;
        if (this.scrollStep == 0) {
            this.scrollStep = 1;
        }
        // Targets for keys 2..8, indexed by keyCode - KEY_NUM2; a key whose entry lies past the end of
        // items does nothing.
        this.keyIndexes = new int[7];
        keyIndexes[0] = 0;
        keyIndexes[1] = 21;
        keyIndexes[2] = 27;
        keyIndexes[3] = 34;
        keyIndexes[4] = 49;
        keyIndexes[5] = 55;
        keyIndexes[6] = 68;
    }

    public final int getHeight() {
        if (header == null) {
            // Each row is the small font height plus 4: the title and the box, plus the header row
            // when there is one.
            return 2 * (Theme2.smallFontHeight + 4);
        } else {
            return 3 * (Theme2.smallFontHeight + 4);
        }
    }

    /**
     * The highlight moves inside the window first; only at the window top does the window scroll,
     * snapping back to rows 0..3 once firstVisible is 3 or less, with the highlight kept on the
     * selection.
     */
    public final void moveUp() {
        if (selectedIndex > 0) {
            if (scrollOffset > 0) {
                --scrollOffset;
            } else if (firstVisible > 3) {
                --firstVisible;
                --lastVisible;
            } else {
                firstVisible = 0;
                lastVisible = 3;
                // The highlight moves up one row as the window snaps home; e.g. window 3..6 with
                // selection 3 and offset 0 becomes window 0..3, offset 2, selection 2.
                scrollOffset = selectedIndex - 1;
            }
            --selectedIndex;
        }
    }

    /**
     * Mirrors moveUp: the highlight moves down within the window until row 3, then the window
     * slides; once the window already ends at the last item, it is pinned to the final four rows.
     */
    public final void moveDown() {
        if (selectedIndex < items.length - 1) {
            if (scrollOffset < 3) {
                ++scrollOffset;
            } else if (lastVisible < items.length - 1) {
                ++firstVisible;
                ++lastVisible;
            } else {
                firstVisible = items.length - 4;
                lastVisible = items.length - 1;
            }
            ++selectedIndex;
        }
    }

    /**
     * Collapsing restores the closed-box row height. When the selection lies before the last four
     * items, the window is moved to start at the selection; e.g. 10 items with selection 5 give
     * window 5..8 and offset 0.
     */
    public final void toggleExpanded() {
        this.expanded = !this.expanded;
        if (!expanded) {
            this.rowHeight = Theme.smallFontHeight + 4;
            if ((selectedIndex) > -1 && (selectedIndex) < (items.length - 4)) {
                firstVisible = selectedIndex;
                lastVisible = selectedIndex + 3;
                scrollOffset = 0;
            }
        }
    }

    public final String getSelectedItem() {
        return items[selectedIndex];
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final void focus() {
        focused = true;
    }

    /**
     * Losing focus also collapses the list, so the next paint draws only the closed box.
     */
    public final void blur() {
        focused = false;
        expanded = false;
    }

    public final void onKeyPress(int keyCode) {
        // Number keys 2..8 jump to preset positions in the list
        if (keysEnabled && keyCode >= Canvas.KEY_NUM2 && keyCode <= Canvas.KEY_NUM8 && keyIndexes[keyCode - Canvas.KEY_NUM2] < items.length) {
            // The keys '2'..'8' give keyCode - KEY_NUM2 from 0 to 6.
            selectedIndex = keyIndexes[keyCode - Canvas.KEY_NUM2];
            // The jump puts the selection in the top row; with 30 items, key 4 (index 27) gives
            // window 27..30, one past the end, which the row loop in buildDropdown tolerates.
            scrollOffset = 0;
            firstVisible = selectedIndex;
            lastVisible = selectedIndex + 3;
        }
    }

    /**
     * No work on update, hide or show; all drawing state is rebuilt on each paint.
     */
    public final void onUpdate() {
    }

    public final void onHide() {
    }

    public final void onShow() {
    }

    /**
     * Creates the offscreen image once at a fixed size and redraws it on every call: the border,
     * the background, the scrollbar track, the thumb, and then up to four rows.
     */
    private void buildDropdown() {
        int i;

        if (buffer == null) {
            buffer = Image.createImage(screenWidth - 15, 4 * (Theme.smallFontHeight + 2) + 8);
            bufferGraphics = buffer.getGraphics();
        }

        // Here rowHeight holds the whole drop-down height; paint sets it back to a single row
        // before drawing the box.
        rowHeight = 4 * (Theme.smallFontHeight + 2) + 8;

        bufferGraphics.setColor(Theme2.colorBorder);
        bufferGraphics.fillRect(0, 0, screenWidth - 15, rowHeight);
        bufferGraphics.setColor(0xf0f0f0);
        bufferGraphics.fillRect(2, 2, screenWidth - 19, rowHeight - 4);
        bufferGraphics.setColor(Theme2.colorBorder);
        // The scrollbar track sits at the right edge and is rowHeight / 8 wide.
        bufferGraphics.fillRect(screenWidth - 19 - rowHeight / 8 + 4, 3, rowHeight / 8 - 3, rowHeight - 6);

        // Thumb offset is selectedIndex times the font height times 4, divided by the item count;
        // e.g. font 10, 20 items and index 10 give (100 << 2) / 20 = 20 pixels.
        thumbPos = (selectedIndex * Theme.smallFontHeight << 2) / items.length;

        bufferGraphics.setColor(0xffffff);
        bufferGraphics.fillRect(screenWidth - 19 - rowHeight / 8 + 5, 4, rowHeight / 8 - 5, rowHeight - 8);

        bufferGraphics.setColor(Theme2.colorDarkText);
        // The thumb is a dark rectangle with a border-coloured one inset by a pixel, both shifted
        // down by thumbPos.
        bufferGraphics.fillRect(screenWidth - 19 - rowHeight / 8 + 6, 6 + thumbPos, rowHeight / 8 - 7, rowHeight / 4 - 8);
        bufferGraphics.setColor(Theme2.colorBorder);
        bufferGraphics.fillRect(screenWidth - 19 - rowHeight / 8 + 7, 7 + thumbPos, rowHeight / 8 - 8, rowHeight / 4 - 9);

        // Draw the items
        arrowHeight = 3;
        bufferGraphics.setFont(Theme2.smallFont);
        // A list of fewer than four items, or a window run past its end, stops at the last item.
        for (i = firstVisible; i <= lastVisible && i < items.length; i++) {
            bufferGraphics.setColor(Theme2.colorDarkText);

            // Only the row at firstVisible + scrollOffset gets the selection fill, the outline and
            // white text shifted one pixel.
            if (i == firstVisible + scrollOffset) {

                bufferGraphics.setColor(Theme2.colorSelection);
                bufferGraphics.fillRect(3, arrowHeight, screenWidth - 32, Theme.smallFontHeight + 1);
                bufferGraphics.setColor(0, 140, 170);
                bufferGraphics.drawRect(3, arrowHeight, screenWidth - 32, Theme.smallFontHeight + 1);
                bufferGraphics.drawLine(3, arrowHeight + Theme.smallFontHeight, screenWidth - 32, arrowHeight + Theme.smallFontHeight);
                bufferGraphics.drawLine(screenWidth - 30, arrowHeight, screenWidth - 30, arrowHeight + Theme.smallFontHeight);
                bufferGraphics.setColor(0xffffff);
                bufferGraphics.drawString(items[i], 7, arrowHeight + 1, Graphics.LEFT | Graphics.TOP);

            } else {
                bufferGraphics.drawString(items[i], 6, arrowHeight, Graphics.LEFT | Graphics.TOP);
            }
            arrowHeight += Theme.smallFontHeight + 2;
        }
    }

    /**
     * Draws the header banner if there is one, then the title, the closed box with its arrow
     * button and the selected text, and finally the drop-down image when expanded.
     */
    public final void paint(Graphics graphics, int offsetY) {

        // Resets rowHeight to one closed-box row, since buildDropdown may have enlarged it.
        rowHeight = Theme2.smallFontHeight + 4;
        if (header != null) {
            graphics.setFont(Theme2.smallBoldFont);
            graphics.setColor(115, 180, 193);
            graphics.fillRect(1, offsetY + 2, Theme2.screenWidth - 10, Theme2.smallBoldFont.getHeight() + 2);
            graphics.setColor(255, 255, 255);
            graphics.drawString(header, Theme2.screenWidth / 2, offsetY + 3, Graphics.HCENTER | Graphics.TOP);
            // Moves the rest of the component below the header banner.
            offsetY += Theme2.smallBoldFont.getHeight() + 4;
        }
        graphics.setColor(Theme2.colorText);
        graphics.setFont(Theme.smallPlainFont);
        graphics.drawString(title, 2, offsetY + 5, Graphics.LEFT | Graphics.TOP);
        // Draw the choice


        int tempy = offsetY + (rowHeight + 2);
        // The box is drawn one row below the title, at the y held in tempy.
        graphics.setColor(Theme2.colorBorder);
        graphics.fillRect(1, tempy + 1, screenWidth - 15, rowHeight);
        graphics.setColor(0xffffff);
        graphics.fillRect(3, tempy + 2, screenWidth - 19, rowHeight - 2);

        if (focused) {
            if (!expanded) {
                graphics.setColor(Theme2.colorSelection);
            } else {
                graphics.setColor(0xffffff);
            }
            // The focus fill is the selection colour when collapsed and white when expanded, and
            // it stops short of the arrow button.
            graphics.fillRect(4, tempy + 3, screenWidth - 17 - rowHeight, rowHeight - 4);

        }

        graphics.setColor(Theme2.colorBorder);
        graphics.fillRect(screenWidth - 12 - rowHeight, tempy + 3, rowHeight - 5, rowHeight - 4);// drop down arrow button
        graphics.setColor(145, 182, 200);
        graphics.drawRect(screenWidth - 12 - rowHeight, tempy + 3, rowHeight - 6, rowHeight - 5);// drop down border


        graphics.setColor(74, 124, 149);
        // The four lines form a two-pixel-wide V: two run from the left quarter of the button down
        // to its middle, and two from the right quarter.
        arrowWidth = rowHeight - 6;
        arrowHeight = rowHeight - 8;

        graphics.drawLine(screenWidth - 19 - rowHeight + 7 + arrowWidth / 4, tempy + 5 + arrowHeight / 4, screenWidth - 19 - rowHeight + 7 + arrowWidth / 2, tempy + 5 + 3 * arrowHeight / 4);
        graphics.drawLine(screenWidth - 19 - rowHeight + 8 + arrowWidth / 4, tempy + 5 + arrowHeight / 4, screenWidth - 19 - rowHeight + 8 + arrowWidth / 2, tempy + 5 + 3 * arrowHeight / 4);
        graphics.drawLine(screenWidth - 19 - rowHeight + 7 + 3 * arrowWidth / 4, tempy + 5 + arrowHeight / 4, screenWidth - 19 - rowHeight + 7 + arrowWidth / 2, tempy + 5 + 3 * arrowHeight / 4);
        graphics.drawLine(screenWidth - 19 - rowHeight + 8 + 3 * arrowWidth / 4, tempy + 5 + arrowHeight / 4, screenWidth - 19 - rowHeight + 8 + arrowWidth / 2, tempy + 5 + 3 * arrowHeight / 4);

        // The text colour contrasts with the fill: white on the selection fill, dark otherwise.
        if (focused) {
            if (!expanded) {
                graphics.setColor(0xffffff);
            } else {
                graphics.setColor(Theme2.colorDarkText);
            }
        } else {
            graphics.setColor(Theme2.colorDarkText);
        }
        graphics.drawString(items[selectedIndex], 7, tempy + 4, Graphics.LEFT | Graphics.TOP);

        if (expanded) {
            buildDropdown();
            // If the list would extend below the screen area under the top bar, it is anchored by
            // its bottom edge above the box; otherwise it hangs below the box.
            if (((tempy + (4 * (Theme.smallFontHeight + 2)) + 15) > ((Theme2.screenHeight - Theme.topBarHeight)))) {
                graphics.drawImage(buffer, 1, tempy + 2, Graphics.LEFT | Graphics.BOTTOM);
            } else
                graphics.drawImage(buffer, 1, tempy + (Theme2.smallFontHeight + 2) + 2, Graphics.LEFT | Graphics.TOP);
        }
        graphics.setColor(0x000000);
    }
}
