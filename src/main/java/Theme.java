/*
 * Holds shared fonts, cached font heights, and the top and bottom bar images with their sizes as
 * static fields. loadTopBar loads the top bar picture and redraws it onto a screen-wide image 2
 * pixels taller, with a coloured strip along the bottom. loadBottomBar builds the softkey bar from
 * two filled bands. loadTopBar has to run first, because loadBottomBar reads topBarHeight to
 * compute bottomBarY.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Theme {
	
	//custom preset fonts
	static Font smallPlainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	static Font smallBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	//font height caches
	static int smallFontHeight = smallBoldFont.getHeight();
	static int fontHeight = plainFont.getHeight();
	
	//top/toolbar image
	static Image topBar;
	
	//bottom/softkey bar
	static Image bottomBar;

	static int topBarHeight = 0;
	static int bottomBarHeight = 0;
	static int bottomBarY = 0;

	public static void loadTopBar() {
		
		try {
			topBar = Image.createImage("/Canvas.png");
		} catch (IOException ioe) {
		}
		
		// The loaded picture is copied onto a screen-wide image 2 pixels taller and then replaced,
		// so topBarHeight includes the strip.
		Image tmp2 = Image.createImage(Theme2.screenWidth, topBar.getHeight()+2);
		Graphics g = tmp2.getGraphics();
		g.drawImage(topBar, 0, 0, Graphics.LEFT | Graphics.TOP);
		
		//draw extra border across the top to cut off the softkeys
		g.setColor(0xDD7613);
		g.fillRect(0, topBar.getHeight(), Theme2.screenWidth, 2);
		
		topBar = tmp2;
		topBarHeight = topBar.getHeight();
	}

	public static void loadBottomBar() {

		// The bar is a 2-pixel band over a band of font height + 4, for a total of font height +
		// 6. For example, font 12 gives 18.
		bottomBar = Image.createImage(Theme2.screenWidth, smallFontHeight + 6);
		Graphics g = bottomBar.getGraphics();
		g.setColor(0x1F65A1);
		g.fillRect(0, 0, Theme2.screenWidth, 2);
		g.setColor(0x02AFC8);
		g.fillRect(0, 2, Theme2.screenWidth, smallFontHeight + 4);
		// bottomBarY is the screen height minus both bars. For example, 320 - (30 + 18) = 272.
		bottomBarHeight = smallFontHeight + 6;
		//relies on topBarHeight set by loadTopBar
		bottomBarY = Theme2.screenHeight - (topBarHeight+bottomBarHeight);
	}

}
