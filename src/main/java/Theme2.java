/*
 * Shared colors, paddings, system fonts and screen size kept as static fields for drawing;
 * DatePicker reads its text, border and selection colors from here.
 */
import javax.microedition.lcdui.Font;

public final class Theme2 {

    static int colorDarkText = 0x01294B;
    static int colorWhite = 0xFFFFFF;
    static int colorBorder = 0x9FB6CA;
    static int colorSelection = 0x02AFC8;
    static int colorText = 0x01203A;

    static int paddingSmall = 2;
    static int paddingLarge = 5;
    static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    static Font normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    static Font smallBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    static int screenWidth = 176;
    static int screenHeight = 208;

    /**
     * Must stay below the font fields it reads, since static fields are initialized in textual
     * order.
     */
    static int smallFontHeight = smallFont.getHeight();
    static int normalFontHeight = normalFont.getHeight();
}
