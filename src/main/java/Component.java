import javax.microedition.lcdui.Graphics;

/**
 * Desc: This interface is implemented by the items that are painted
 *       and focused inside a form screen.
 *
 */
public interface Component {

    /**
     * y is the top edge at which the item starts drawing. getHeight gives the vertical space it
     * takes.
     */
    void paint(Graphics g, int y);

    void onShow();

    void onHide();

    void onKeyPress(int key);

    void onUpdate();

    int getHeight();

    void focus();

    void blur();
}
