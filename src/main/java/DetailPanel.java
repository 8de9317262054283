/*
 * A display-only Component that paints a title followed by label and value rows, with each value
 * under its label, and reports the height it needs; its focus, key and lifecycle hooks are all
 * empty.
 */
import javax.microedition.lcdui.Graphics;

public final class DetailPanel implements Component {
    String[] labels;
    String[] values;
    int rowsHeight = 0;
    String title;
    public DetailPanel(String text,String[] keys, String[] records) {

        labels = keys;
        values = records;
        title = text;
        // Each row takes the 2h + 7 that paint uses. With 3 labels and smallFontHeight 12:
        // (14 * 3) * 2 + 9 + 5 = 98. getHeight adds 14 for the title, giving 112.
        rowsHeight=((Theme.smallFontHeight + 2)*labels.length)*2+3*labels.length+5;
    }

    public final void onShow() {
    }

    public final void onHide() {
    }

    public final void blur() {
    }


    /**
     * The title is drawn in whatever font g already has; the small bold font set after it applies
     * to every row and stays on g after return. values is read by label index, so it needs at
     * least labels.length entries.
     */
    public final void paint(Graphics g, int drawY) {
        g.setColor(0,0,100);
        int y = drawY;
        g.drawString(title, 2, y, g.TOP | g.LEFT);
        y = y + Theme.smallFontHeight +2;
        g.setFont(Theme.smallBoldFont);
        y++;
        for (int i=0;i<labels.length;i++) {
            g.setColor(0,0,128);
            g.drawString(labels[i], 5, y, g.TOP | g.LEFT);

            y = y + Theme.smallFontHeight + 2;
            g.setColor(0,0,255);
            g.drawString(values[i], 5, y, g.TOP | g.LEFT);
            y = y + Theme.smallFontHeight + 5;
        }
    }

    public final void onKeyPress(int keycode) {
    }

    public final void onUpdate() {
    }

    public final int getHeight() {
        return rowsHeight+Theme.smallFontHeight+2;
    }

    public final void focus() {
    }
}
