/*
 * Paints the startup screen: a logo centred on the owning canvas and, below it, a progress bar
 * whose fill follows the canvas's loadStep. Nothing here advances loadStep.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SplashScreen {
	private Image logo;
        GameCanvas owner;
	
	public SplashScreen(Display midp_display, GameCanvas parent) {
		this.owner = parent;
		// If the image fails to load, the exception is dropped and logo stays null.
		try {
                    logo = Image.createImage("/logo1.png");
		} catch (Exception e) {
                    
		}
	}

	public final void paint(Graphics g1) {
		//draw the logo
		g1.drawImage(logo, (this.owner.getWidth() - this.logo.getWidth()) / 2,
                                   (this.owner.getHeight() - this.logo.getHeight()) / 2, 
                                   Graphics.LEFT | Graphics.TOP);
		//draw progress bar
		g1.setColor(0, 0, 255);
		// The 101 by 7 frame starts at the logo's left edge, with its top line one pixel above the
		// logo's bottom edge.
		g1.drawRect((this.owner.getWidth() - this.logo.getWidth()) / 2,
                            (this.owner.getHeight() + this.logo.getHeight()) / 2 - 1, 
                            101, 7);
		g1.setColor(0x32D7E1);
		// The fill grows 10 pixels per loadStep. At 5 it is 48 pixels, and at 10 it is
		// 98 inside the frame.
		g1.fillRect((owner.getWidth() - this.logo.getWidth()) / 2 + 2,
                            (owner.getHeight() + this.logo.getHeight()) / 2 + 1,
                            this.owner.loadStep * 10 - 2, 4);
	}   
        
}
