/*
 * Shows a block of text between the themed top and bottom bars, wrapped word by word to the screen
 * width, with optional labels in the two bottom corners, and turns key codes -6 and -7 into slides
 * to a return screen or a cancel screen. setText resets the text, return screen, state and labels
 * together, so any change to state or the right label has to come after it.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MessageScreen {

  String text = "";

  /**
   * Chooses what key -6 does besides sliding back: 1 forwards the key to the airline screen, 2
   * asks it for the selected summary, and any other value only slides.
   */
  int state = 0;

  int returnScreen;

  /**
   * Target of key -7; setRightLabel sets it together with the right label.
   */
  int cancelScreen = 2;

  GameCanvas owner;

  Font font;

  String leftLabel, rightLabel;

  public MessageScreen(GameCanvas owner, int homeScreen) {
    this.owner = owner;
    this.returnScreen = homeScreen;
    this.leftLabel = "Ok";
    this.rightLabel = null;
    this.font = Theme2.smallFont;
  }

  String currentLine = "";

  String currentWord = "";

  int textY;

  public final void paint(Graphics g) {
    g.drawImage(Theme.topBar, 0, 0, Graphics.LEFT | Graphics.TOP);
    g.drawImage(Theme.bottomBar, 0,
                           Theme.topBarHeight + Theme.bottomBarY,
                           Graphics.LEFT | Graphics.TOP);

    // Text is clipped to the area below the top bar, and the clip is reset to the full screen at
    // the end so later painting is not cut off.
    g.setClip(0, Theme.topBarHeight + 4, Theme2.screenWidth,
                      Theme2.screenHeight);

    g.setFont(Theme2.smallFont);
    drawWrappedText(g);

    g.setColor(0xffffff);
    g.setFont(Theme2.smallBoldFont);

    // Draw text link
    if (leftLabel != null)
      g.drawString(leftLabel, 2, Theme2.screenHeight,
                          Graphics.LEFT | Graphics.BOTTOM);
    if (rightLabel != null)
      g.drawString(rightLabel, Theme2.screenWidth - 2,
                          Theme2.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);

    g.setClip(0, 0, Theme2.screenWidth, Theme2.screenHeight);
  }

  /**
   * Helper function to draw text that flows over multiple lines
   */
  private void drawWrappedText(Graphics g) {
    // Words are gathered up to each space; a word joins the current line while both widths plus 2
    // stay under the screen width less 16, otherwise the line is drawn and the word starts the
    // next one. Joined words get a leading space, so "Hi there" on a wide screen ends as " Hi
    // there", drawn as one line just below the top bar.
    textY = Theme.topBarHeight + 4;

    currentLine = "";
    currentWord = "";

    g.setColor(0x000000);
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) != ' ') {
        currentWord += text.charAt(i);
      } else {
        if (font.stringWidth(currentLine) + font.stringWidth(currentWord) + 2 < Theme2.screenWidth -
            16) {
          currentLine += " " + currentWord;
        } else {
          g.drawString(currentLine, 7, textY, Graphics.LEFT | Graphics.TOP);
          textY += (Theme2.smallFontHeight + 2);
          currentLine = currentWord;
        }
        currentWord = "";
      }
    }

    // The last word has no trailing space, so it is placed here by the same width test before the
    // final line is drawn.
    if ( (font.stringWidth(currentLine) + font.stringWidth(currentWord) + 2 <
          Theme2.screenWidth - 16)) {
      currentLine += " " + currentWord;
    } else {
      g.drawString(currentLine,7, textY, Graphics.LEFT | Graphics.TOP);

      textY += (Theme2.smallFontHeight + 2);
      currentLine = currentWord;
    }

    g.drawString(currentLine,7, textY, Graphics.LEFT | Graphics.TOP);
  }

  /**
   * Process a key press.
   */
  public final void handleKey(int key) {

    if (key == -6) {
      if (state == 1) {
        owner.airlineScreen.handleKeyAction(key);
        owner.slideToScreen(returnScreen, true);
      }
      else if (state == 2) {
        owner.airlineScreen.selectedsummaryInformation();
        owner.slideToScreen(returnScreen, true);
      }
      else {
        owner.slideToScreen(returnScreen, true);
      }
    }
    else if (key == -7) {
      // In state 2 the menu screen backs out first.
      if (state == 2) {
        owner.airlineScreen.handleKeyAction(key);
        owner.slideToScreen(cancelScreen, false);
      }
      else {
        owner.slideToScreen(cancelScreen, false);
      }
    }
  }

  /*
   * Set the right softkey
   */
  public final void setRightLabel(String rightLabel, int cancelScreen) {
    this.rightLabel = rightLabel;
    this.cancelScreen = cancelScreen;
  }

  /*
   * Set the screen's text content, with the plain Ok of a new message
   */
  public final void setText(String text, int returnScreen) {
    this.text = text;
    this.returnScreen = returnScreen;
    this.state = 0;
    this.leftLabel = "Ok";
    this.rightLabel = null;
  }
}
