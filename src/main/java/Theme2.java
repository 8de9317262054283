import javax.microedition.lcdui.Font;

public final class Theme2 {

    static int colorDarkText = 0x01294B;
    static int colorWhite = 0xFFFFFF;
    static int colorBorder = 0x9FB6CA;
    static int colorSelection = 0x02AFC8;
    static int colorText = 0x01203A;

    static int paddingSmall = 2;
    static int paddingLarge = 5;
    /**
     * Arguments are face, style and size: style 1 is bold, size 8 is small and size 0 is medium.
     */
    static Font smallFont = Font.getFont(0, 0, 8);

    static {
        Font.getFont(0, 0, 16);
    }

    static Font normalFont = Font.getFont(0, 0, 0);

    static Font smallBoldFont = Font.getFont(0, 1, 8);
    static Font boldFont = Font.getFont(0, 1, 0);
    static int screenWidth = 176;
    static int screenHeight = 208;

    /**
     * These must stay below the font fields, since static initializers run in textual order.
     */
    static int smallFontHeight = smallFont.getHeight();
    static int normalFontHeight = normalFont.getHeight();
}
