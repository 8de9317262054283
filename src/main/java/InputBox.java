/*
 * Lets a full-screen text box also be drawn inline in a form, as a label over a bordered field.
 * paint draws an optional title bar, the label and the current text, shortened to fit the screen
 * or shown as asterisks when masked. onKeyPress and refresh switch the display to the text box
 * itself. Its Submit command switches back to the parent canvas, while Clear empties the text and
 * stays. focus and blur only toggle the inner border line.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/*
 * InputBox is a MIDP TextBox wrapper linking in the Component
 * interface. The class is used for handling textbox screens.
 */
public final class InputBox extends TextBox implements CommandListener, Component {

	private Command submitCommand;
	private Command clearCommand;
	Display display;
	int width=0;
	int backgroundColor = 0xFFFFFF;
	boolean focused = false;
	String label;
	GameCanvas parent;
	String title = null;
	boolean masked = false;

	public InputBox(GameCanvas parent, Display display, int size, String label, String value) {
		super(label, value, size,TextField.ANY);

		this.display = display;
		this.label = label;
		this.parent = parent;

		//create commands
		this.submitCommand = new Command("Submit", Command.OK, 1);
		this.clearCommand = new Command("Clear", Command.EXIT, 1);

		//add commands
		this.addCommand(submitCommand);
		this.addCommand(clearCommand);

		//add as commandlistener
		this.setCommandListener(this);
		// The field leaves 15 pixels of screen. paint draws its frame width + 2 wide starting at x
		// 2.
		this.width = Theme2.screenWidth - 15;
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction(Command cmd, Displayable disp) {
		// Submit does not check or change the text; it only hands the display back to the parent.
		if((cmd == submitCommand)) {
			display.setCurrent(parent);
		} else if (cmd == clearCommand) {
			this.setString("");
		}
	}

	public final void paint(Graphics g, int y){
		int height = Theme2.normalFontHeight;
		if (title != null) {
			g.setColor(0, 0, 255);
			g.fillRect(0, y, width + 2, height + 1);
			g.setColor(0xFFFFFF);
			g.setFont(Theme2.boldFont);
			g.drawString(title, 2, y+1, Graphics.LEFT | Graphics.TOP);
			// The blue title bar is one normal-font line + 1 tall, and the rest starts 4 pixels
			// below the font height.
			y += height + 4;
		}

		int height2 = Theme2.smallFontHeight;
		g.setFont(Theme2.smallBoldFont);

		// The label is drawn at y - 3 after this shift, which is 2 pixels below the section top.
		// The field frame starts one small-font height lower.
		y += 5;
		g.setColor(Theme2.colorDarkText);
		g.drawString(this.label, 2, y-3, Graphics.LEFT | Graphics.TOP);
		int y2 = y + height2;

		g.setColor(backgroundColor);
		g.fillRect(2, y2, width + 2, height2 + 4);
		g.setColor(Theme2.colorBorder);
		g.drawRect(2, y2, width + 2, height2 + 4);
		if (focused){
			g.setColor(Theme2.colorBorder);
			g.drawRect(3, y2+1, width, height2 + 2);
		}
		g.setColor(0x000000);
		if (!masked) {
			g.drawString(fitText(), 6, y2+3, Graphics.LEFT | Graphics.TOP);
		} else {
			// The asterisk count follows the fitted text, so a trailing ".." marker is masked too.
			String tmp = "";
			for (int i=0; i<fitText().length(); i++) {
				tmp += "*";
			}
			g.drawString(tmp, 6, y2+3, Graphics.LEFT | Graphics.TOP);
		}
	}

	public final void onShow() {
	}

	public final void onHide() {
	}

	public final void onKeyPress(int key) {
		display.setCurrent(this);
	}

	public final void onUpdate() {
	}

	public final void refresh() {
		display.setCurrent(this);
	}

	public final int getHeight() {
		if (title != null){
			// This gives two small-font lines plus 10 without a title and three lines plus 10 with
			// one. For example, font 12 gives 34 or 46.
			return (Theme2.smallFontHeight * 3) + 10;
		} else {
			return (Theme2.smallFontHeight * 2) + 10;
		}
	}

	public final void focus() {
		focused = true;
	}

	public final void blur() {
		focused = false;
	}

	/**
	 * Removes characters from the inputbox until the text fits on the screen
	 */
	private String fitText(){
		// Fitting measures with Theme's small bold font, even though paint sets Theme2's.
		String tmp = this.getString();
		int origLength = tmp.length();
		int maxWidth = Theme2.screenWidth - 20;
		StringBuffer buf = new StringBuffer(tmp);
		// Characters are dropped from the end one at a time until the width is within screenWidth
		// - 20. ".." is added only if something was cut, and the added marker is not measured.
		// Empty text skips the loop and returns empty.
		for (int i=tmp.length()-1; i>=0; i--) {
			if (Theme.smallBoldFont.stringWidth(new String(buf)) > maxWidth) {
				buf.deleteCharAt(i);
			} else {
				if (buf.length() < origLength) {
					buf.append("..");
				}
				break;
			}
		}
		return buf.toString();
	}
}
