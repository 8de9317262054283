/*
 * Implements a numeric entry field: a label with a red star when required, and a box sized for
 * maxLength digits with a caret that a timer blinks. focus starts the timer, loads the stored
 * value into buffer and sets editing, so the first key press clears the old value instead of
 * appending to it. onKeyPress appends one digit and onUpdate removes the last one, each copying
 * buffer into values[focusIndex], while cursorPos tracks the index of the last character. blur
 * stops the timer and turns an empty unmasked value into "0".
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class EditField implements Component {

    /**
     * Repainted by the blink task on every caret toggle.
     */
    GameCanvas canvas;
    String label;
    String[] labels;
    /**
     * values holds one entry, and labels is its parallel array of captions.
     */
    String[] values;
    /**
     * Left edge of the value box: right-aligned on the label's row, or at the padding on its own
     * row when wrapped.
     */
    int valueX;
    /**
     * Stays 0 with a single entry, because selectPrevious and selectNext only move it within
     * labels.
     */
    int focusIndex = 0;
    boolean active = false;
    int valueWidth;
    int rowHeight;
    /**
     * Index of the last character in buffer; -1 when the buffer is empty.
     */
    int cursorPos;
    StringBuffer buffer;
    boolean caretVisible;
    boolean masked = false;
    boolean labelHidden = false;
    boolean required = false;
    boolean wrapped = false;
    int maxLength = 0;
    Timer blinkTimer;
    CursorBlinkTask blinkTask;
    /**
     * True from focus until the first key press, so the first digit replaces the old value rather
     * than extending it.
     */
    boolean editing = false;

    public EditField(GameCanvas canvas, String label, String value, int screenWidth, int maxLength, boolean required) {

        this.canvas = canvas;
        this.label = label;
        this.required = required;
        this.maxLength = maxLength;

        values = new String[1];
        if (value != null) {
            values[0] = value;
        } else {
            values[0] = "";
        }
        // One caption per value, drawn left of the box when the label sits above it; the label
        // already names the single value, so its caption is empty.
        labels = new String[] {""};
        // Box width fits maxLength wide digits plus 4; e.g. a 6-pixel "9" and maxLength 5 give 34.
        valueWidth = Theme2.smallBoldFont.stringWidth("9") * maxLength + 4;
        rowHeight = Theme.smallFontHeight + 2;

        // The field wraps when the label, the star, the box and a 10-pixel margin are wider than
        // the screen.
        if (Theme2.smallBoldFont.stringWidth(label + "*") + valueWidth + 10 > screenWidth) {
            valueX = Theme2.paddingSmall;
            wrapped = true;
        } else {
            valueX = screenWidth - valueWidth - 15;
        }

        buffer = new StringBuffer(maxLength);
        // An empty buffer gives cursorPos -1.
        cursorPos = buffer.length() - 1;
        caretVisible = true;
    }

    public final String getValue() {
        return values[0];
    }

    /**
     * A wrapped field takes two text rows plus a gap; otherwise one.
     */
    public final int getHeight() {
        if (wrapped) {
            return 2 * Theme.smallFontHeight + 3;
        } else {
            return Theme.smallFontHeight;
        }
    }

    public final void paint(Graphics graphics, int offsetY) {

        int i;

        graphics.setFont(Theme2.smallFont);

        if (label != null) {
            graphics.setColor(Theme2.colorText);
            graphics.drawString(label, Theme2.paddingSmall, offsetY, Graphics.LEFT | Graphics.TOP);
            if (required) {
                graphics.setColor(0xff0000);
                graphics.drawString("*", Theme2.paddingSmall + Theme2.smallFont.stringWidth(label) + 1, offsetY, Graphics.LEFT | Graphics.TOP);
            }
            // Unless masked or labelHidden, the box drops one row below the label, and a wrapped
            // field drops another.
            if (!masked && !labelHidden) {
                offsetY += Theme.smallFontHeight + 3;
            }
            if (wrapped) {
                offsetY += Theme.smallFontHeight + 3;
            }
        }

        for (i = 0; i < values.length; i++) {
            if (active) {
                // Only the focused entry of an active field gets the selection fill, the two-tone
                // edge and the caret.
                if (i == focusIndex) {

                    // Draw a rectangle filled with the background for the value.
                    graphics.setColor(Theme2.colorSelection);
                    graphics.fillRect(valueX, offsetY, valueWidth, rowHeight);
                    graphics.drawLine(valueX, offsetY, valueX + valueWidth, offsetY);
                    graphics.drawLine(valueX, offsetY, valueX, offsetY + rowHeight);
                    graphics.setColor(Theme2.colorBorder);
                    graphics.drawLine(valueX, offsetY + rowHeight, valueX + valueWidth, offsetY + rowHeight);
                    graphics.drawLine(valueX + valueWidth, offsetY, valueX + valueWidth, offsetY + rowHeight);

                    graphics.setColor(Theme2.colorDarkText);

                    if (caretVisible) {
                        if (!masked) {
                            // The caret is placed after the drawn text; when masked, it is
                            // measured against a string of the same number of stars.
                            graphics.drawString("|", valueX + Theme2.smallFont.stringWidth(values[i]) + 1, offsetY + ((rowHeight - Theme.smallFontHeight) / 2), Graphics.LEFT | Graphics.TOP);
                        } else {
                            String temp = "";
                            for (int i1 = 0; i1 < values[i].length(); i1++) {
                                temp = temp + "*";
                            }
                            graphics.drawString("|", valueX + Theme2.smallFont.stringWidth(temp) + 2, offsetY + ((rowHeight - Theme.smallFontHeight) / 2), Graphics.LEFT | Graphics.TOP);
                        }
                    }
                } else {
                    graphics.setColor(0xffffff);
                    graphics.fillRect(valueX, offsetY, valueWidth, rowHeight);
                    // Inactive or unfocused boxes are white with a shadowed border.
                    drawFocusBorder(graphics, valueX, offsetY, valueWidth, rowHeight);
                }
            } else {
                graphics.setColor(0xffffff);
                graphics.fillRect(valueX, offsetY, valueWidth, rowHeight);
                drawFocusBorder(graphics, valueX, offsetY, valueWidth, rowHeight);
            }

            graphics.setFont(Theme2.smallFont);
            graphics.setColor(Theme2.colorDarkText);

            if (!masked) {
                if (!labelHidden) {
                    graphics.drawString(labels[i], Theme2.paddingSmall, offsetY + 2, Graphics.LEFT | Graphics.TOP);
                }
                graphics.drawString(values[i], valueX + 3, offsetY + ((rowHeight - Theme2.smallFontHeight) / 2), Graphics.LEFT | Graphics.TOP);
            } else {
                String temp = "";
                for (int i1 = 0; i1 < values[i].length(); i1++) {
                    temp = temp + "*";
                }
                graphics.drawString(temp, valueX + 3, offsetY + ((rowHeight - Theme2.smallFontHeight) / 2), Graphics.LEFT | Graphics.TOP);
            }

            // Entries are spaced a row and a 3-pixel gap apart, and the last one gets no gap.
            if (i < values.length - 1) {
                offsetY += Theme2.smallFontHeight + 3;
            } else {
                offsetY += Theme2.smallFontHeight;
            }
        }
    }

    /**
     * One-pixel top and left edges, with two-pixel bottom and right edges for a shadow.
     */
    private static void drawFocusBorder(Graphics graphics, int x, int y, int w, int h) {
        graphics.setColor(Theme2.colorBorder);
        graphics.drawLine(x, y, x, y + h);
        graphics.drawLine(x, y, x + w, y);
        for (int i = 0; i < 2; i++) {
            graphics.setColor(Theme2.colorBorder);
            graphics.drawLine(x + w + i, y + i, x + w + i, y + h + i);
            graphics.drawLine(x + i, y + h + i, x + w + i, y + h + i);
        }
    }

    public final void setMasked(boolean masked) {
        this.masked = masked;
    }

    public final void setLabelHidden(boolean labelHidden) {
        this.labelHidden = labelHidden;
    }

    public final void focus() {
        editing = true;
        active = true;

        // Each focus creates a new timer that first toggles the caret after 100 ms and then every
        // 300 ms.
        blinkTimer = new Timer();
        blinkTask = new CursorBlinkTask(this);
        blinkTimer.schedule(blinkTask, 100, 300);

        if (getOriginalValue() != null) {
            cursorPos = -1;
            if (buffer.length() != 0) {
                buffer.delete(0, buffer.length());
            }
            buffer.append(getOriginalValue());
            cursorPos = buffer.length() - 1;
        } else System.out.println("no value found");
        System.out.println("In show Notify Edit:" + editing);
    }

    /**
     * blur must follow focus, since blinkTask and blinkTimer are first set there.
     */
    public final void blur() {
        editing = false;
        active = false;

        blinkTask.cancel();
        blinkTimer.cancel();
        System.out.println("In hide Notify Edit:" + editing);
        System.out.println("initialVal[curr_selected]  Edit:" + values[focusIndex] + ":");
        // An empty unmasked value falls back to "0"
        if (values[focusIndex].equals("") && !masked) {
            values[focusIndex] = "0";
        }
    }

    /**
     * The buffer is always cleared, but it is reloaded only when an earlier entry exists; at entry
     * 0 it stays empty.
     */
    public final void selectPrevious() {
        cursorPos = -1;
        if (buffer.length() != 0) {
            buffer.delete(0, buffer.length());
        }
        if (focusIndex > 0) {
            focusIndex--;
            buffer.append(getOriginalValue());
            cursorPos = buffer.length() - 1;
        }
    }

    public final void selectNext() {
        cursorPos = -1;
        if (buffer.length() != 0) {
            buffer.delete(0, buffer.length());
        }
        if (focusIndex < labels.length - 1) {
            focusIndex++;
            buffer.append(getOriginalValue());
            cursorPos = buffer.length() - 1;
        }
    }

    public final void onHide() {
    }

    public final void onShow() {

    }

    /**
     * Works as a backspace: e.g. "123" becomes "12" and cursorPos goes from 2 to 1. A masked field
     * whose buffer has emptied also clears its stored value.
     */
    public final void onUpdate() {
        System.out.println("Limit:" + cursorPos);
        if (buffer.length() > 0) {
            buffer.deleteCharAt(buffer.length() - 1);
            values[focusIndex] = buffer.toString();
            cursorPos--;
        }
        if (cursorPos == -1 && masked) {
            values[focusIndex] = "";
        }
    }

    public final void onKeyPress(int key) {

        System.out.println("In Num Key Pressed Edit:" + editing);
        if (editing) {
            editing = false;
            buffer.delete(0, buffer.length());
            cursorPos = -1;
            values[focusIndex] = "";
        }
        // Digits beyond maxLength are dropped.
        if (values[focusIndex].length() < maxLength) {
            cursorPos++;
            // key - Canvas.KEY_NUM0 turns a digit key code into 0..9, appended as decimal text; e.g. key 55
            // appends "7".
            buffer.append(key - Canvas.KEY_NUM0);
            values[focusIndex] = buffer.toString();
        }

    }

    /**
     * Toggles the caret of its owning field on each timer tick and asks the canvas to repaint.
     */
    private final class CursorBlinkTask extends TimerTask {

        private final EditField editField;

        private CursorBlinkTask(EditField owner) {
            editField = owner;
        }

        public final void run() {

            if (editField.caretVisible) {
                editField.caretVisible = false;
            } else {
                editField.caretVisible = true;
            }
            editField.canvas.repaint();
        }
    }

    public final String getOriginalValue() {
        return values[0];
    }

    /**
     * Replaces both buffer and the focused value, with cursorPos on the last character; a null
     * data throws on its length.
     */
    public final void setValue(String data) {
        buffer.delete(0, buffer.length());
        cursorPos = data.length() - 1;
        values[focusIndex] = data;
        buffer.append(data);

    }
}
