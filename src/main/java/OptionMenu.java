import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The form engine of every form screen: the items one under another between the bars, the focused
 * one taking the keys, and the options on the soft keys. An option of value 2 (Command.BACK) is
 * the right soft key; the others are reached by the left soft key, through an "Options" list when
 * there are several.
 */
public final class OptionMenu {

    static final int TYPE_CHOICE_GROUP = 1;
    static final int TYPE_CHOICE_LIST = 2;
    static final int TYPE_DATE_PICKER = 3;
    static final int TYPE_EDIT_FIELD = 4;
    static final int TYPE_INPUT_BOX = 5;
    /**
     * Items of this type (the DetailPanel of the stored card) are shown but never focused.
     */
    static final int TYPE_DISPLAY = 6;

    Vector items = new Vector();
    Vector types = new Vector();
    Vector options = new Vector();
    OptionListener listener;

    /**
     * The index of the focused item; focusedItem is the one that has had focus() called.
     */
    int selected = 0;
    int focusedItem = -1;
    int scrollY = 0;
    boolean optionsVisible = false;
    int optionIndex = 0;

    public final void addItem(Component item, int type) {
        items.addElement(item);
        types.addElement(new Integer(type));
    }

    public final void addOption(Option option) {
        options.addElement(option);
    }

    public final void setListener(OptionListener listener) {
        this.listener = listener;
    }

    /**
     * Focus back on the first item, scrolled to the top, with the options list closed. The values
     * of the items are kept.
     */
    public final void reset() {
        selected = 0;
        scrollY = 0;
        optionsVisible = false;
        updateFocus();
    }

    private Component itemAt(int index) {
        return (Component) items.elementAt(index);
    }

    private int typeAt(int index) {
        return ((Integer) types.elementAt(index)).intValue();
    }

    /**
     * A date picker that its form has switched off, like the return date of a one way trip, is
     * passed over.
     */
    private boolean isFocusable(int index) {
        if (typeAt(index) == TYPE_DATE_PICKER) {
            return ((DatePicker) itemAt(index)).active;
        }
        return typeAt(index) != TYPE_DISPLAY;
    }

    private void updateFocus() {
        if (focusedItem == selected || selected >= items.size()) {
            return;
        }
        if (focusedItem >= 0) {
            itemAt(focusedItem).blur();
        }
        focusedItem = -1;
        if (isFocusable(selected)) {
            itemAt(selected).focus();
            focusedItem = selected;
        }
    }

    /**
     * The left soft key options, every option whose value is not 2.
     */
    private Vector leftOptions() {
        Vector left = new Vector();
        for (int i = 0; i < options.size(); i++) {
            if (((Option) options.elementAt(i)).value != 2) {
                left.addElement(options.elementAt(i));
            }
        }
        return left;
    }

    private Option rightOption() {
        for (int i = 0; i < options.size(); i++) {
            if (((Option) options.elementAt(i)).value == 2) {
                return (Option) options.elementAt(i);
            }
        }
        return null;
    }

    private void choose(Option option) {
        if (option != null && listener != null) {
            listener.onOptionSelected(option);
        }
    }

    public final void handleKey(int key) {
        updateFocus();
        if (optionsVisible) {
            Vector left = leftOptions();
            if (key == -1 && optionIndex > 0) {
                optionIndex--;
            } else if (key == -2 && optionIndex < left.size() - 1) {
                optionIndex++;
            } else if (key == -5 || key == -6) {
                optionsVisible = false;
                choose((Option) left.elementAt(optionIndex));
            } else if (key == -7) {
                optionsVisible = false;
            }
            return;
        }
        if (key == -6) {
            Vector left = leftOptions();
            if (left.size() == 1) {
                choose((Option) left.elementAt(0));
            } else if (left.size() > 1) {
                optionsVisible = true;
                optionIndex = 0;
            }
            return;
        }
        if (key == -7) {
            choose(rightOption());
            return;
        }
        if (selected >= items.size()) {
            return;
        }
        Component item = itemAt(selected);
        int type = typeAt(selected);
        switch (key) {
            case -1:
                if (type == TYPE_CHOICE_GROUP && ((ChoiceGroup) item).items.length > 1 && !((ChoiceGroup) item).isFirst()) {
                    ((ChoiceGroup) item).moveUp();
                } else if (type == TYPE_CHOICE_LIST && ((ChoiceList) item).expanded) {
                    ((ChoiceList) item).moveUp();
                } else {
                    moveFocus(-1);
                }
                break;
            case -2:
                if (type == TYPE_CHOICE_GROUP && ((ChoiceGroup) item).items.length > 1 && !((ChoiceGroup) item).isLast()) {
                    ((ChoiceGroup) item).moveDown();
                } else if (type == TYPE_CHOICE_LIST && ((ChoiceList) item).expanded) {
                    ((ChoiceList) item).moveDown();
                } else {
                    moveFocus(1);
                }
                break;
            case -5:
                if (type == TYPE_CHOICE_GROUP) {
                    ((ChoiceGroup) item).updateSelection();
                } else if (type == TYPE_CHOICE_LIST) {
                    ((ChoiceList) item).toggleExpanded();
                } else if (type == TYPE_INPUT_BOX) {
                    item.onKeyPress(key);
                }
                break;
            case -3:
                // previous field of the date
                if (type == TYPE_DATE_PICKER) {
                    item.onShow();
                }
                break;
            case -4:
                // next field of the date
                if (type == TYPE_DATE_PICKER) {
                    item.onHide();
                }
                break;
            case -8:
                // removes the last digit
                if (type == TYPE_EDIT_FIELD) {
                    item.onUpdate();
                }
                break;
            default:
                if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9 && (type == TYPE_EDIT_FIELD || type == TYPE_DATE_PICKER || type == TYPE_CHOICE_LIST)) {
                    item.onKeyPress(key);
                }
                break;
        }
    }

    /**
     * Moves the focus to the previous (-1) or next (1) focusable item and scrolls it into view.
     */
    private void moveFocus(int step) {
        int i = selected + step;
        while (i >= 0 && i < items.size() && !isFocusable(i)) {
            i += step;
        }
        if (i < 0 || i >= items.size()) {
            return;
        }
        selected = i;
        updateFocus();
        int top = 0;
        for (int j = 0; j < selected; j++) {
            top += itemAt(j).getHeight() + 4;
        }
        int bottom = top + itemAt(selected).getHeight() + 4;
        if (bottom - scrollY > Theme.bottomBarY - 2) {
            scrollY = bottom - (Theme.bottomBarY - 2);
        }
        if (top < scrollY) {
            scrollY = top;
        }
    }

    public final void paint(Graphics g) {
        updateFocus();
        int top = Theme.topBarHeight + 2;
        int focusY = 0;
        g.setClip(0, Theme.topBarHeight, Theme2.screenWidth, Theme.bottomBarY);
        int y = top - scrollY;
        for (int i = 0; i < items.size(); i++) {
            if (i == selected) {
                focusY = y;
            } else {
                itemAt(i).paint(g, y);
            }
            y += itemAt(i).getHeight() + 4;
        }
        // The focused item comes last, so an open list is drawn over the items below it.
        if (selected < items.size()) {
            itemAt(selected).paint(g, focusY);
        }
        g.setClip(0, 0, Theme2.screenWidth, Theme2.screenHeight);
        g.drawImage(Theme.topBar, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(Theme.bottomBar, 0, Theme2.screenHeight, Graphics.LEFT | Graphics.BOTTOM);

        Vector left = leftOptions();
        String leftLabel = null;
        String rightLabel = null;
        if (optionsVisible) {
            paintOptions(g, left);
            leftLabel = "Select";
            rightLabel = "Close";
        } else {
            if (left.size() == 1) {
                leftLabel = ((Option) left.elementAt(0)).label;
            } else if (left.size() > 1) {
                leftLabel = "Options";
            }
            Option right = rightOption();
            if (right != null) {
                rightLabel = right.label;
            }
        }
        g.setColor(0xffffff);
        g.setFont(Theme2.smallBoldFont);
        if (leftLabel != null) {
            g.drawString(leftLabel, 2, Theme2.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (rightLabel != null) {
            g.drawString(rightLabel, Theme2.screenWidth - 2, Theme2.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    /**
     * The options list, above the left soft key.
     */
    private void paintOptions(Graphics g, Vector left) {
        g.setFont(Theme2.smallFont);
        int width = Theme2.screenWidth / 2;
        for (int i = 0; i < left.size(); i++) {
            int w = Theme2.smallFont.stringWidth(((Option) left.elementAt(i)).label) + 12;
            if (w > width) {
                width = w;
            }
        }
        int rowHeight = Theme2.smallFontHeight + 2;
        int height = rowHeight * left.size() + 6;
        int y = Theme2.screenHeight - Theme.bottomBarHeight - height;
        g.setColor(Theme2.colorDarkText);
        g.fillRect(0, y, width, height);
        g.setColor(0xF0F0E0);
        g.fillRect(1, y + 1, width - 2, height - 2);
        y += 3;
        for (int i = 0; i < left.size(); i++) {
            if (i == optionIndex) {
                g.setColor(Theme2.colorSelection);
                g.fillRect(2, y, width - 4, rowHeight);
            }
            g.setColor(Theme2.colorDarkText);
            g.drawString(((Option) left.elementAt(i)).label, 6, y + 1, Graphics.LEFT | Graphics.TOP);
            y += rowHeight;
        }
    }
}
