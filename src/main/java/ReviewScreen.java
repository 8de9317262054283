/*
 * Draws a scrollable flight booking review on a MIDP canvas and turns soft-key presses into
 * scrolling or screen changes. setData stores the route, the per-leg field arrays, the passenger
 * counts and the optional stoppage arrays, and resets the scroll. paint then lays everything out
 * top to bottom in one pass, advancing drawY from scrollY, so setData must have run first. The
 * page is a summary block, a three-column grid (labels, depart, return), an optional stoppage
 * grid, per-leg pricing and a grand total, with a scrollbar and the top and bottom bars painted
 * over the content. The first paint after setData records the content height, which both the
 * scrollbar and handleKey's scroll-down bound rely on. wrapText returns its two lines through
 * shared fields, which each caller reads at once.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Keeps its layout state in fields rather than locals, so column widths and wrap flags survive
 * from one paint to the next; only paint changes those after construction.
 */
final class ReviewScreen{

	/**
	 * Vertical offset of the content: 0 at the top and negative once scrolled. setData resets it
	 * and handleKey moves it in steps of 20, so it stays a multiple of 20 and never goes above 0.
	 */
	int scrollY;
	/**
	 * Running y position while painting. It starts at scrollY so every element moves with the
	 * scroll, and its final value on the first paint becomes the content height.
	 */
	int drawY;
	/**
	 * Set by setData and cleared by the first paint, which records contentHeight and baseHeight at
	 * that moment.
	 */
	boolean firstDraw = true;
	/**
	 * Bottom of the laid-out content at scroll 0, from which handleKey derives its scroll-down
	 * limit.
	 */
	int contentHeight = 0;
	/**
	 * Counts parsed from the strings in setData. paint shows a pricing row only for a count above
	 * 0, and Book Now passes on all three.
	 */
	int adults = 1, children, infants;
	/**
	 * Y where the current grid starts; paint draws that grid's vertical lines from here down to
	 * drawY.
	 */
	int sectionTop = 0;
	
	/**
	 * Color for values and plain text in the grids and pricing rows.
	 */
	private int textColor = 0x4F4F4F;
    /**
     * Fill of the label cells in the left column.
     */
    private int labelColor = 0xE9F1F7;
	/**
	 * Screen width less 8, set in setData. Horizontal rules span 0 to this value and the inner
	 * grid lines sit at its thirds, so on a 232 px content width they fall at x 77 and 154.
	 */
	int contentWidth = 0;
	/**
	 * Content height at scroll 0 from the first paint. The scrollbar divides by it, and it is set
	 * on that same paint before the scrollbar math runs.
	 */
	int baseHeight = 0;
	/**
	 * Stoppage strings for the depart leg, or null when it has none. Entry 0 fills the main grid's
	 * last row and the stoppage grid's first row, 1 and 2 are the two times, and 3 is the flight
	 * number.
	 */
	String[] departStoppages;
	/**
	 * Same layout for the return leg; read only when hasReturn is set.
	 */
	String[] returnStoppages;
	// left block width
	int labelWidth = Theme2.smallFont.stringWidth(" Departure ");
    // right column width calculated dynamically
    int returnColumnWidth;
    // flag for wrapping
    boolean wrapDepart;
    /**
     * Set when the return column's text in the current row took two lines. A row's label cell is
     * two rows high when either flag is set.
     */
    boolean wrapReturn;

	/**
	 * Index 0 is shown after From and index 1 after To. The grids also use route[1] as the depart
	 * leg's end point and route[0] as the return leg's.
	 */
	String[] route;
	/**
	 * At least 13 strings. 0 is the price (also parsed as an integer for the total), 1 the flight
	 * number, 2 and 3 the departure and arrival times, 4 the Airline row, and 5 the value beside
	 * Depart :. 6 to 8 are the unit prices and 9 to 11 the totals for adults, children and
	 * infants, and 12 is tax and service charges.
	 */
	String[] departFields;
	/**
	 * Same index layout as departFields for the return leg; read only when hasReturn is set.
	 */
	String[] returnFields;
	/**
	 * Raw count strings, kept because the pricing rows print them as they are.
	 */
	String[] passengerCounts;
	/**
	 * Chooses the one- or two-leg layout. When it is unset, the return cells, the return pricing
	 * block and the return price in the total are all skipped.
	 */
	boolean hasReturn;
	GameCanvas canvas;
	/**
	 * Width of the depart column; paint leaves it at a third of the screen.
	 */
	int valueWidth;

	/**
	 * Keeps the canvas for repaints and screen changes. The data arrives later through setData,
	 * and paint needs it.
	 */
	public ReviewScreen(GameCanvas cvs){
		canvas = cvs;
		scrollY = 0;
	}

	/**
	 * Preconditions for paint: routeInfo has at least 2 entries, dFields has at least 13 (index 12
	 * is read), rFields has the same when withReturn is set, and counts has 3 numeric strings. A
	 * null stoppage array means that leg has no stoppage. A non-null one must hold at least 4
	 * entries (0 to 3 are read).
	 */
	public final void setData(String[] routeInfo,
	String[] dFields,
	String[] rFields,
	String[] counts,
	String[] depStoppages,
	String[] retStoppages,
	boolean withReturn){
		// Must be set before paint, since every rule and grid line is sized from it.
		contentWidth=Theme2.screenWidth - 8;
		departStoppages=depStoppages;
		returnStoppages=retStoppages;
		System.out.println("  dep  stopage  "+departStoppages);
		System.out.println("  return stopage  "+returnStoppages);
		route = routeInfo;
		departFields = dFields;
		returnFields = rFields;
		passengerCounts = counts;
		hasReturn = withReturn;
		// a new review starts at its top and is measured again on its next paint
		scrollY = 0;
		firstDraw = true;
		// Integer.parseInt throws NumberFormatException on a non-numeric count, and by then the
		// other fields have already been replaced.
		adults = Integer.parseInt(passengerCounts[0]);
		children = Integer.parseInt(passengerCounts[1]);
		infants = Integer.parseInt(passengerCounts[2]);
	}

	/**
	 * handleKey calls this after changing scrollY so the shifted content is painted.
	 */
	private void redraw(){
		canvas.repaint();
	}
	
	/**
	 * Lays out the whole review in one pass. Each block draws relative to drawY and then advances
	 * it, so a new row must advance drawY by its own height or the blocks after it overlap. route,
	 * the field arrays and contentWidth all come from setData.
	 */
	public final void paint(Graphics g){
        // dynamic column widths
        valueWidth = Theme2.smallFont.stringWidth(route[0]) + 6;  // 6 px padding for FROM
        if (valueWidth < Theme2.smallFont.stringWidth(route[1])) {
            valueWidth = Theme2.smallFont.stringWidth(route[1]) + 6; // 6 px padding for TO
        }
        // cap each value column to maximum of screen half
        if (valueWidth > Theme2.screenWidth / 2) {
            valueWidth = Theme2.screenWidth / 2;
        }
        // return column takes remaining width
        returnColumnWidth = Theme2.screenWidth - labelWidth - valueWidth;
        // if both columns fit but are narrow, split the screen into thirds
        if (valueWidth * 2 + labelWidth < Theme2.screenWidth && valueWidth < Theme2.screenWidth / 3) {
            valueWidth = Theme2.screenWidth / 3;
            returnColumnWidth = valueWidth;
            labelWidth = valueWidth;
        }
        // columns always end up as equal thirds of the screen
        valueWidth = Theme2.screenWidth / 3;
        returnColumnWidth = valueWidth;
        labelWidth = valueWidth;
        // Starting at scrollY, which is 0 or negative, shifts everything up by the scrolled
        // amount. The background and every section are redrawn in full on each call.
        drawY  = scrollY;
        sectionTop= 0;
        g.setColor(0xDBE3EA);
        g.fillRect(0,0,canvas.getWidth(),canvas.getHeight());
        // Leaves room for the top bar image, which is drawn last and covers any content scrolled
        // under it.
        drawY += Theme.topBarHeight + 1;
        // One row step; two-line cells take twice this.
        int rowH = Theme.smallFontHeight;
        // ---------- Header bar ----------
        g.setFont(Theme2.smallBoldFont);
        g.setColor(57,193,213);
        g.fillRect(0,drawY,Theme2.screenWidth,Theme2.normalFontHeight);
        g.setColor(0xFFFFFF);
        String title= "Review Details";
        // Centered by subtracting the title's width from the screen width and halving the result.
        g.drawString(title,(Theme2.screenWidth-Theme2.smallBoldFont.stringWidth(title))/2,drawY+1,g.TOP|g.LEFT);
        drawY += Theme2.normalFontHeight;

        g.setFont(Theme.smallPlainFont);
        g.setColor(79,79,79);
        // Each summary row draws a gray plain label and then the bold value just after it, offset
        // by the label's width in the plain font.
        g.drawString("From: ",2,drawY,g.TOP|g.LEFT);
        g.setColor(0);
        g.setFont(Theme.smallBoldFont);
        g.drawString(route[0],2+Theme.smallPlainFont.stringWidth("From: "),drawY,Graphics.TOP | Graphics.LEFT);
        drawY += rowH + 1;

        g.setFont(Theme.smallPlainFont);
        g.setColor(79,79,79);
        g.drawString("To: ",2,drawY,Graphics.TOP | Graphics.LEFT);
        g.setColor(0);
        g.setFont(Theme.smallBoldFont);
        g.drawString(route[1],2+Theme.smallPlainFont.stringWidth("To: "),drawY,Graphics.TOP | Graphics.LEFT);
        drawY += rowH + 1;

        g.setFont(Theme.smallPlainFont);
        g.setColor(79,79,79);
        g.drawString("Depart : ",2,drawY,Graphics.TOP | Graphics.LEFT);
        g.setFont(Theme.smallBoldFont);
        g.setColor(0);
        g.drawString(departFields[5],2+Theme.smallPlainFont.stringWidth("Depart : "),drawY,Graphics.TOP | Graphics.LEFT);
        drawY += rowH + 1;

        // The return row advances by 3 instead of 1, leaving a larger gap before the column
        // header.
        if(hasReturn){
            g.setFont(Theme.smallPlainFont);
            g.setColor(79,79,79);
            g.drawString("Return : ",2,drawY,Graphics.TOP | Graphics.LEFT);
            g.setFont(Theme.smallBoldFont);
            g.setColor(0);
            g.drawString(returnFields[5],2+Theme.smallPlainFont.stringWidth("Return : "),drawY,Graphics.TOP | Graphics.LEFT);
            drawY += rowH + 3;
        }
        g.setFont(Theme.smallPlainFont);

        // ---------- Column header ----------
        sectionTop = drawY;
        g.setColor(57,193,213);
        // The fill starts 2 px above drawY and is 4 px taller than the font, which pads the header
        // text above and below.
        g.fillRect(0,drawY-2,Theme2.screenWidth,Theme2.smallFontHeight+4);
        g.setColor(255,255,255);
        g.drawString("Depart",labelWidth+2,drawY,Graphics.TOP | Graphics.LEFT);
        g.drawString("Return",labelWidth+valueWidth+2,drawY,Graphics.TOP | Graphics.LEFT);
        drawY += rowH + 3;
        g.setColor(textColor);

        // The first grid row shows each leg's starting point: route[0] under Depart and, for a
        // return trip, route[1] under Return. When a return column is present, the depart text is
        // wrapped at its column width less 8 instead of less 4.
        if(!hasReturn){
            wrapDepart = wrapText(route[0], valueWidth - 4);
            if(wrapDepart){
                g.drawString(wrapFirstLine,labelWidth+2,drawY,Graphics.TOP | Graphics.LEFT);
                g.drawString(wrapSecondLine,labelWidth+2,drawY+rowH,Graphics.TOP | Graphics.LEFT);
            }else{
                g.drawString(route[0],labelWidth+2,drawY,Graphics.TOP | Graphics.LEFT);
            }
        }else{
            wrapDepart = wrapText(route[0], valueWidth - 8);
            if(wrapDepart){
                g.drawString(wrapFirstLine,labelWidth+2,drawY,Graphics.TOP | Graphics.LEFT);
                g.drawString(wrapSecondLine,labelWidth+2,drawY+rowH,Graphics.TOP | Graphics.LEFT);
            }else{
                g.drawString(route[0],labelWidth+2,drawY,Graphics.TOP | Graphics.LEFT);
            }
            wrapReturn = wrapText(route[1], returnColumnWidth - 4);
            if(wrapReturn){
                g.drawString(wrapFirstLine,labelWidth+valueWidth,drawY,Graphics.TOP | Graphics.LEFT);
                g.drawString(wrapSecondLine,labelWidth+valueWidth,drawY+rowH,Graphics.TOP | Graphics.LEFT);
            }else{
                g.drawString(route[1],labelWidth+valueWidth+2,drawY,Graphics.TOP | Graphics.LEFT);
            }
        }
        // The label cell is one row or two rows high depending on whether either column wrapped,
        // so the label and both columns stay aligned.
        if(!wrapDepart && !wrapReturn){
            g.setColor(labelColor);
            g.fillRect(1,drawY,labelWidth-2,rowH);
            g.setColor(53,137,176);
            g.drawString("Departure",4,drawY,Graphics.TOP | Graphics.LEFT);
            drawY += rowH;
        }else{
            g.setColor(labelColor);
            g.fillRect(1,drawY,labelWidth-2,2*rowH);
            g.setColor(53,137,176);
            g.drawString("Departure",4,drawY,Graphics.TOP | Graphics.LEFT);
            drawY += 2*rowH;
        }
        g.setColor(57,193,213);
        // The pre-increment draws the rule one pixel below the row, and the drawY++ after it keeps
        // the next row's text off the rule.
        g.drawLine(0,++drawY,contentWidth,drawY);
        g.setColor(textColor);
        drawY++;
        if(!hasReturn){
            // Price row for Depart only
            g.drawString(departFields[0],labelWidth + 2,drawY,Graphics.TOP | Graphics.LEFT);
        }else{
            // Price row with two columns
            g.drawString(departFields[0],labelWidth + 2,drawY,Graphics.TOP | Graphics.LEFT);
            g.drawString(returnFields[0],labelWidth + valueWidth + 2,drawY,Graphics.TOP | Graphics.LEFT);
        }
        
        // Price label
        g.setColor(labelColor);
        g.fillRect(1,drawY,labelWidth-2,rowH);
        g.setColor(53,137,176);
        g.drawString("Price",4,drawY+2,Graphics.TOP | Graphics.LEFT);
        drawY += rowH;
        g.setColor(57,193,213);
        g.drawLine(0,++drawY,contentWidth,drawY);
        drawY += 2;
        g.setColor(labelColor);
        g.fillRect(1,drawY,labelWidth-2,rowH);
        g.setColor(53,137,176);
        g.drawString("Flight No.",4,drawY+1,Graphics.TOP | Graphics.LEFT);
        g.setColor(textColor);
        g.drawString(departFields[1],labelWidth + 2,drawY+1,Graphics.TOP | Graphics.LEFT);
        if(hasReturn){
            g.drawString(returnFields[1],labelWidth + valueWidth + 2,drawY+1,Graphics.TOP | Graphics.LEFT);
        }
        drawY += rowH + 1;
        g.setColor(57,193,213);
        g.drawLine(0,drawY,contentWidth,drawY);
        drawY += 2;
                // Departure Time
        g.setColor(labelColor);
        g.fillRect(1,drawY,labelWidth-2,rowH);
        g.setColor(53,137,176);
        g.drawString("Departure",4,drawY,Graphics.TOP | Graphics.LEFT);
        g.setColor(textColor);
        // Times are drawn once, 5 px below the row top, beside a label cell split into two rows:
        // Departure over Time.
        if(hasReturn){
            g.drawString(returnFields[2],labelWidth + valueWidth + 2,drawY+5,Graphics.TOP | Graphics.LEFT);
        }
        g.drawString(departFields[2],labelWidth + 2,drawY+5,Graphics.TOP | Graphics.LEFT);
        drawY += rowH;
        g.setColor(labelColor);
        g.fillRect(1,drawY,labelWidth-2,rowH);
        g.setColor(53,137,176);
        g.drawString("Time",4,drawY,Graphics.TOP | Graphics.LEFT);
        g.setColor(textColor);
        drawY += rowH + 1;
        g.setColor(57,193,213);
        g.drawLine(0,drawY,contentWidth,drawY);
        drawY += 2;
        // Arrival Time
        g.setColor(0,0,128);
        g.setColor(labelColor);
        g.fillRect(1,drawY,labelWidth-2,rowH);
        g.setColor(53,137,176);
        g.drawString("Arrival",4,drawY,Graphics.TOP | Graphics.LEFT);
        g.setColor(textColor);
        if(hasReturn){
            g.drawString(returnFields[3],labelWidth + valueWidth + 2,drawY+5,Graphics.TOP | Graphics.LEFT);
        }
        g.drawString(departFields[3],labelWidth + 2,drawY+5,Graphics.TOP | Graphics.LEFT);
        drawY += rowH;
        g.setColor(labelColor);
        g.fillRect(1,drawY,labelWidth-2,rowH);
        g.setColor(53,137,176);
        g.drawString("Time",4,drawY,Graphics.TOP | Graphics.LEFT);
        g.setColor(textColor);
        drawY += rowH + 1;
        g.setColor(57,193,213);
        g.drawLine(0,drawY,contentWidth,drawY);
        drawY += 2;
        g.setColor(textColor);
        // Airline row: either column may wrap, and the flags set here decide the height of the
        // label cell just below.
        if(hasReturn){
            wrapReturn = wrapText(returnFields[4], returnColumnWidth - 4);
            if(wrapReturn){
                g.drawString(wrapFirstLine,labelWidth + valueWidth + 2,drawY,Graphics.TOP | Graphics.LEFT);
                g.drawString(wrapSecondLine,labelWidth + valueWidth + 2,drawY+rowH,Graphics.TOP | Graphics.LEFT);
            }else{
                g.drawString(returnFields[4],labelWidth + valueWidth + 2,drawY,Graphics.TOP | Graphics.LEFT);
            }
        }
        wrapDepart = wrapText(departFields[4], valueWidth - 4);
        if(wrapDepart){
            g.drawString(wrapFirstLine,labelWidth + 2,drawY,Graphics.TOP | Graphics.LEFT);
            g.drawString(wrapSecondLine,labelWidth + 2,drawY+rowH,Graphics.TOP | Graphics.LEFT);
        }else{
            g.drawString(departFields[4],labelWidth + 2,drawY,Graphics.TOP | Graphics.LEFT);
        }
        if(!wrapDepart && !wrapReturn){
            g.setColor(labelColor);
            g.fillRect(1,drawY,labelWidth-2,rowH);
            g.setColor(53,137,176);
            g.drawString("Airline",4,drawY,Graphics.TOP | Graphics.LEFT);
            g.setColor(textColor);
            drawY += rowH + 1;
        }else{
            g.setColor(labelColor);
            g.fillRect(1,drawY,labelWidth-2,2*rowH);
            g.setColor(53,137,176);
            g.drawString("Airline",4,drawY,Graphics.TOP | Graphics.LEFT);
            g.setColor(textColor);
            drawY += 2*rowH;
        }
        g.setColor(57,193,213);
        g.drawLine(0,drawY,contentWidth,drawY);
        drawY += 3;
        g.setColor(textColor);
        // Last row of the main grid, labeled Arrival. A leg with stoppages shows stoppage entry 0
        // here; otherwise it shows its end point, route[1] for depart and route[0] for return.
        if(departStoppages != null){
            wrapDepart = wrapText(departStoppages[0], valueWidth - 4);
            if(wrapDepart){
                g.drawString(wrapFirstLine,labelWidth+2,drawY,Graphics.TOP | Graphics.LEFT);
                g.drawString(wrapSecondLine,labelWidth+2,drawY+rowH,Graphics.TOP | Graphics.LEFT);
            }else{
                g.drawString(departStoppages[0],labelWidth+2,drawY,Graphics.TOP | Graphics.LEFT);
            }
        }else{
            wrapDepart = wrapText(route[1], valueWidth - 4);
            if(wrapDepart){
                g.drawString(wrapFirstLine,labelWidth+2,drawY,Graphics.TOP | Graphics.LEFT);
                g.drawString(wrapSecondLine,labelWidth+2,drawY+rowH,Graphics.TOP | Graphics.LEFT);
            }else{
                g.drawString(route[1],labelWidth+2,drawY,Graphics.TOP | Graphics.LEFT);
            }
        }
        if(hasReturn){
            if(returnStoppages!=null){
                wrapReturn = wrapText(returnStoppages[0], returnColumnWidth - 4);
                if(wrapReturn){
                    g.drawString(wrapFirstLine,labelWidth+valueWidth+2,drawY,Graphics.TOP | Graphics.LEFT);
                    g.drawString(wrapSecondLine,labelWidth+valueWidth+2,drawY+rowH,Graphics.TOP | Graphics.LEFT);
                }else{
                    g.drawString(returnStoppages[0],labelWidth+valueWidth+2,drawY,Graphics.TOP | Graphics.LEFT);
                }
            }else{
                wrapReturn = wrapText(route[0], returnColumnWidth - 4);
                if(wrapReturn){
                    g.drawString(wrapFirstLine,labelWidth+valueWidth+2,drawY,Graphics.TOP | Graphics.LEFT);
                    g.drawString(wrapSecondLine,labelWidth+valueWidth+2,drawY+rowH,Graphics.TOP | Graphics.LEFT);
                }else{
                    g.drawString(route[0],labelWidth+valueWidth+2,drawY,Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        if(!wrapDepart && !wrapReturn){
            g.setColor(labelColor);
            g.fillRect(1,drawY-1,labelWidth-2,rowH);
            g.setColor(53,137,176);
            g.drawString("Arrival",4,drawY,Graphics.TOP | Graphics.LEFT);
            g.setColor(textColor);
            drawY += rowH + 1;
        }else{
            g.setColor(labelColor);
            g.fillRect(1,drawY-1,labelWidth-2,2*rowH);
            g.setColor(53,137,176);
            g.drawString("Arrival",4,drawY,Graphics.TOP | Graphics.LEFT);
            g.setColor(textColor);
            drawY += 2*rowH;
        }
        // Closes the grid: a bottom rule, then vertical lines at the left edge, at both thirds of
        // contentWidth and at the right edge, each running from sectionTop down.
        g.setColor(57,193,213);
        g.drawLine(0,drawY,contentWidth,drawY);
        g.drawLine(contentWidth/3,sectionTop,contentWidth/3,drawY);
        g.drawLine(0,sectionTop,0,drawY);
        g.drawLine(contentWidth-1,sectionTop,contentWidth-1,drawY);
        g.drawLine((contentWidth/3)*2,sectionTop,(contentWidth/3)*2,drawY);
        // These steps leave 15 px in all below the grid before the next section.
        drawY += 5;
        g.setColor(57,193,213);
        if(hasReturn){
            g.drawLine((contentWidth/3)*2,sectionTop,(contentWidth/3)*2,sectionTop);
        }
        drawY += 5;
        sectionTop = drawY;
        drawY += 5;
        g.setColor(textColor);
        // The stoppage grid appears only when at least one leg has a stoppage array. Its rows use
        // entries 0, 3, 1 and 2 of those arrays, then the leg's airline and its end point.
        if(departStoppages!=null || returnStoppages!=null){
            g.setColor(57,193,213);
            g.fillRect(0,drawY,Theme2.screenWidth,Theme2.smallFontHeight+2);
            g.setColor(0xFFFFFF);
            g.setFont(Theme2.smallBoldFont);
            g.drawString("Stoppage Details",(Theme2.screenWidth-Theme2.smallBoldFont.stringWidth("Stoppage Details"))/2,drawY+1,Graphics.TOP | Graphics.LEFT);
            drawY += Theme2.smallFontHeight+2;
            // This section's grid lines start below its title bar.
            sectionTop = drawY;
            g.setFont(Theme2.smallFont);
            g.setColor(textColor);
            // a leg without stoppages keeps one-line rows, not the main grid's last wrap
            wrapDepart = wrapReturn = false;
            // In the one-leg layout only the depart column is filled.
            if(!hasReturn){
                wrapDepart = wrapText(departStoppages[0], valueWidth - 4);
                if(wrapDepart){
                    g.drawString(wrapFirstLine,labelWidth + 2,drawY,Graphics.TOP | Graphics.LEFT);
                    g.drawString(wrapSecondLine,labelWidth + 2,drawY+rowH,Graphics.TOP | Graphics.LEFT);
                }else{
                    g.drawString(departStoppages[0],labelWidth + 2,drawY,Graphics.TOP | Graphics.LEFT);
                }
            }else{
                if(departStoppages != null){
                    wrapDepart = wrapText(departStoppages[0], valueWidth - 4);
                    if(wrapDepart){
                        g.drawString(wrapFirstLine,labelWidth + 2,drawY,Graphics.TOP | Graphics.LEFT);
                        g.drawString(wrapSecondLine,labelWidth + 2,drawY+rowH,Graphics.TOP | Graphics.LEFT);
                    }else{
                        g.drawString(departStoppages[0],labelWidth + 2,drawY,Graphics.TOP | Graphics.LEFT);
                    }
                }
                if(hasReturn && returnStoppages!=null){
                    wrapReturn = wrapText(returnStoppages[0], returnColumnWidth - 8);
                    if(wrapReturn){
                        g.drawString(wrapFirstLine,labelWidth + valueWidth,drawY,Graphics.TOP | Graphics.LEFT);
                        g.drawString(wrapSecondLine,labelWidth + valueWidth,drawY+rowH,Graphics.TOP | Graphics.LEFT);
                    }else{
                        g.drawString(returnStoppages[0],labelWidth + valueWidth + 2,drawY,Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            if(!wrapDepart && !wrapReturn){
                g.setColor(labelColor);
                g.fillRect(1,drawY,labelWidth-2,rowH);
                g.setColor(53,137,176);
                g.drawString("Departure",4,drawY,Graphics.TOP | Graphics.LEFT);
                drawY += rowH + 1;
            }else{
                g.setColor(labelColor);
                g.fillRect(1,drawY,labelWidth-2,2*rowH);
                g.setColor(53,137,176);
                g.drawString("Departure",4,drawY,Graphics.TOP | Graphics.LEFT);
                drawY += 2*rowH;
            }
            g.setColor(57,193,213);
            g.drawLine(0,++drawY,contentWidth,drawY);
            drawY += 2;
            g.setColor(labelColor);
            // This label cell is 2 px taller than a row, and the values below it are drawn 2 px
            // lower to sit inside it.
            g.fillRect(1,drawY,labelWidth-2,rowH+2);
            g.setColor(53,137,176);
            g.drawString("Flight No.",4,drawY,Graphics.TOP | Graphics.LEFT);
            g.setColor(textColor);
            drawY += 2;
            // Each column is filled only for a leg that has stoppages, so a leg without them
            // leaves its cells empty.
            if(hasReturn && returnStoppages!=null){
                g.drawString(returnStoppages[3],labelWidth+valueWidth+2,drawY,Graphics.TOP | Graphics.LEFT);
            }
            if(departStoppages!=null){
                g.drawString(departStoppages[3],labelWidth+2,drawY,Graphics.TOP | Graphics.LEFT);
            }
            drawY += rowH + 1;
            g.setColor(57,193,213);
            g.drawLine(0,drawY,contentWidth,drawY);
            g.setColor(0,0,128);
            drawY += 2;
            g.setColor(labelColor);
            g.fillRect(1,drawY,labelWidth-2,rowH);
            g.setColor(53,137,176);
            g.drawString("Departure",4,drawY,Graphics.TOP | Graphics.LEFT);
            g.setColor(textColor);
            if(hasReturn && returnStoppages!=null){
                g.drawString(returnStoppages[1],labelWidth+valueWidth+2,drawY+5,Graphics.TOP | Graphics.LEFT);
            }
            if(departStoppages!=null){
                g.drawString(departStoppages[1],labelWidth+2,drawY+5,Graphics.TOP | Graphics.LEFT);
            }
            drawY += rowH;
            g.setColor(labelColor);
            g.fillRect(1,drawY,labelWidth-2,rowH);
            g.setColor(53,137,176);
            g.drawString("Time",4,drawY,Graphics.TOP | Graphics.LEFT);
            g.setColor(textColor);
            drawY += rowH + 1;
            g.setColor(57,193,213);
            g.drawLine(0,drawY,contentWidth,drawY);
            drawY += 2;
            g.setColor(labelColor);
            g.fillRect(1,drawY,labelWidth-2,rowH);
            g.setColor(53,137,176);
            g.drawString("Arrival",4,drawY,Graphics.TOP | Graphics.LEFT);
            g.setColor(textColor);
            if(hasReturn && returnStoppages!=null){
                g.drawString(returnStoppages[2],labelWidth+valueWidth+2,drawY+5,Graphics.TOP | Graphics.LEFT);
            }
            if(departStoppages!=null){
                g.drawString(departStoppages[2],labelWidth+2,drawY+5,Graphics.TOP | Graphics.LEFT);
            }
            drawY += rowH;
            g.setColor(labelColor);
            g.fillRect(1,drawY,labelWidth-2,rowH);
            g.setColor(53,137,176);
            g.drawString("Time",4,drawY,Graphics.TOP | Graphics.LEFT);
            g.setColor(textColor);
            drawY += rowH + 1;
            g.setColor(57,193,213);
            g.drawLine(0,drawY,contentWidth,drawY);
            drawY += 2;
            g.setColor(textColor);
            // The Airline row repeats field 4 of the main fields for each leg that has stoppages.
            if(hasReturn){
                if(returnStoppages!=null){
                    wrapReturn = wrapText(returnFields[4], returnColumnWidth - 4);
                    if(wrapReturn){
                        g.drawString(wrapFirstLine,labelWidth + valueWidth + 2,drawY,Graphics.TOP | Graphics.LEFT);
                        g.drawString(wrapSecondLine,labelWidth + valueWidth + 2,drawY+rowH,Graphics.TOP | Graphics.LEFT);
                    }else{
                        g.drawString(returnFields[4],labelWidth + valueWidth + 2,drawY,Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            if(departStoppages!=null){
                wrapDepart = wrapText(departFields[4], valueWidth - 4);
                if(wrapDepart){
                    g.drawString(wrapFirstLine,labelWidth + 2,drawY,Graphics.TOP | Graphics.LEFT);
                    g.drawString(wrapSecondLine,labelWidth + 2,drawY+rowH,Graphics.TOP | Graphics.LEFT);
                }else{
                    g.drawString(departFields[4],labelWidth + 2,drawY,Graphics.TOP | Graphics.LEFT);
                }
            }
            if(!wrapDepart && !wrapReturn){
                g.setColor(labelColor);
                g.fillRect(1,drawY,labelWidth-2,rowH);
                g.setColor(53,137,176);
                g.drawString("Airline",4,drawY,Graphics.TOP | Graphics.LEFT);
                drawY += rowH + 1;
            }else{
                g.setColor(labelColor);
                g.fillRect(1,drawY,labelWidth-2,2*rowH);
                g.setColor(53,137,176);
                g.drawString("Airline",4,drawY,Graphics.TOP | Graphics.LEFT);
                drawY += 2*rowH;
            }
            g.setColor(57,193,213);
            g.drawLine(0,drawY,contentWidth,drawY);
            drawY += 3;
            g.setColor(textColor);
            // The final row shows the leg's end point again: route[0] for return and route[1] for
            // depart.
            if(hasReturn && returnStoppages!=null){
                wrapReturn = wrapText(route[0], returnColumnWidth - 4);
                if(wrapReturn){
                    g.drawString(wrapFirstLine,labelWidth+valueWidth+2,drawY,Graphics.TOP | Graphics.LEFT);
                    g.drawString(wrapSecondLine,labelWidth+valueWidth+2,drawY+rowH,Graphics.TOP | Graphics.LEFT);
                }else{
                    g.drawString(route[0],labelWidth+valueWidth+2,drawY,Graphics.TOP | Graphics.LEFT);
                }
            }
            if(departStoppages!=null){
                wrapDepart = wrapText(route[1], valueWidth - 4);
                if(wrapDepart){
                    g.drawString(wrapFirstLine,labelWidth+2,drawY,Graphics.TOP | Graphics.LEFT);
                    g.drawString(wrapSecondLine,labelWidth+2,drawY+rowH,Graphics.TOP | Graphics.LEFT);
                }else{
                    g.drawString(route[1],labelWidth+2,drawY,Graphics.TOP | Graphics.LEFT);
                }
            }
            if(!wrapDepart && !wrapReturn){
                g.setColor(labelColor);
                g.fillRect(1,drawY-1,labelWidth-4,rowH+1);
                g.setColor(53,137,176);
                g.drawString("Arrival",4,drawY,Graphics.TOP | Graphics.LEFT);
                drawY += rowH + 1;
            }else{
                g.setColor(labelColor);
                g.fillRect(1,drawY-1,labelWidth-4,2*rowH+1);
                g.setColor(53,137,176);
                g.drawString("Arrival",4,drawY,Graphics.TOP | Graphics.LEFT);
                drawY += 2*rowH;
            }
            g.setColor(57,193,213);
            g.drawLine(0,drawY,contentWidth,drawY);
            g.drawLine(contentWidth/3,sectionTop,contentWidth/3,drawY);
            g.drawLine(0,sectionTop,0,drawY);
            g.drawLine(contentWidth-1,sectionTop,contentWidth-1,drawY);
            // Unlike the main grid, this section draws the second inner line only for a return
            // trip.
            if(hasReturn){
                g.drawLine((contentWidth/3)*2,sectionTop,(contentWidth/3)*2,drawY);
            }
            drawY += 5;
            wrapDepart = false;
        }
        drawY += rowH;
        g.setColor(57,193,213);
        g.fillRect(0,drawY,Theme2.screenWidth,Theme2.smallFontHeight+2);
        g.setColor(0xFFFFFF);
        g.setFont(Theme2.smallBoldFont);
        // Pricing header for the depart leg. A row follows for each passenger type whose count is
        // above 0, then a tax row that always appears.
        g.drawString("Pricing Detail:Departure",2,drawY+1,Graphics.TOP | Graphics.LEFT);
        drawY += rowH + 2;
        g.setColor(textColor);
        g.drawString("Passenger",2,drawY,Graphics.TOP | Graphics.LEFT);
        // The Price heading and the unit prices are right-aligned at the same x, the width of
        // Totals plus 4 left of contentWidth, and the totals at contentWidth less 2, so each forms
        // a right-aligned column.
        g.drawString("Price",contentWidth-(Theme.smallBoldFont.stringWidth("Totals")+4),drawY,Graphics.TOP | Graphics.RIGHT);
        g.drawString("Total",contentWidth-2,drawY,Graphics.TOP | Graphics.RIGHT);
        drawY += rowH + 2;
        g.drawString("Type",2,drawY,Graphics.TOP | Graphics.LEFT);
        drawY += rowH + 2;
        g.setColor(57,193,213);
        g.drawLine(0,drawY,contentWidth,drawY);
        g.drawLine(0,++drawY,contentWidth,drawY);
        drawY += 2;
        g.setColor(textColor);
        // Fields 6 and 9 hold the adult unit price and total; children use 7 and 10, and infants 8
        // and 11.
        if(adults>0){
            g.drawString("Adult "+passengerCounts[0],2,drawY,Graphics.TOP | Graphics.LEFT);
            g.drawString(departFields[9],contentWidth-2,drawY,Graphics.TOP | Graphics.RIGHT);
            g.drawString(departFields[6],contentWidth-(Theme.smallBoldFont.stringWidth("Totals")+4),drawY,Graphics.TOP | Graphics.RIGHT);
            drawY += rowH + 3;
        }
        if(children>0){
            g.drawString("Children "+passengerCounts[1],2,drawY,Graphics.TOP | Graphics.LEFT);
            g.drawString(departFields[7],contentWidth-(Theme.smallBoldFont.stringWidth("Totals")+4),drawY,Graphics.TOP | Graphics.RIGHT);
            g.drawString(departFields[10],contentWidth-2,drawY,Graphics.TOP | Graphics.RIGHT);
            drawY += rowH + 3;
        }
        if(infants>0){
            g.drawString("Infants "+passengerCounts[2],2,drawY,Graphics.TOP | Graphics.LEFT);
            g.drawString(departFields[8],contentWidth-(Theme.smallBoldFont.stringWidth("Totals")+4),drawY,Graphics.TOP | Graphics.RIGHT);
            g.drawString(departFields[11],contentWidth-2,drawY,Graphics.TOP | Graphics.RIGHT);
            drawY += rowH + 3;
        }
        g.drawString("Tax & Serv. chgs",2,drawY,Graphics.TOP | Graphics.LEFT);
        g.drawString(departFields[12],contentWidth-2,drawY,Graphics.TOP | Graphics.RIGHT);
        drawY += rowH + 3;
        // The return pricing block uses the same columns and index layout with returnFields, but
        // it has no Passenger and Type heading rows.
        if(hasReturn){
            g.setColor(57,193,213);
            g.drawLine(0,drawY,contentWidth,drawY);
            g.setColor(57,193,213);
            g.fillRect(0,drawY,Theme2.screenWidth,Theme2.smallFontHeight+2);
            g.setColor(0xFFFFFF);
            g.setFont(Theme2.smallBoldFont);
            g.drawString("Pricing Detail:Return",2,drawY+1,Graphics.TOP | Graphics.LEFT);
            g.setColor(textColor);
            drawY += rowH + 2;
            if(adults>0){
                g.drawString("Adult "+passengerCounts[0],2,drawY,Graphics.TOP | Graphics.LEFT);
                g.drawString(returnFields[9],contentWidth-2,drawY,Graphics.TOP | Graphics.RIGHT);
                g.drawString(returnFields[6],contentWidth-(Theme.smallBoldFont.stringWidth("Totals")+4),drawY,Graphics.TOP | Graphics.RIGHT);
                drawY += rowH + 3;
            }
            if(children>0){
                g.drawString("Children "+passengerCounts[1],2,drawY,Graphics.TOP | Graphics.LEFT);
                g.drawString(returnFields[7],contentWidth-(Theme.smallBoldFont.stringWidth("Totals")+4),drawY,Graphics.TOP | Graphics.RIGHT);
                g.drawString(returnFields[10],contentWidth-2,drawY,Graphics.TOP | Graphics.RIGHT);
                drawY += rowH + 3;
            }
            if(infants>0){
                g.drawString("Infants "+passengerCounts[2],2,drawY,Graphics.TOP | Graphics.LEFT);
                g.drawString(returnFields[8],contentWidth-(Theme.smallBoldFont.stringWidth("Totals")+4),drawY,Graphics.TOP | Graphics.RIGHT);
                g.drawString(returnFields[11],contentWidth-2,drawY,Graphics.TOP | Graphics.RIGHT);
                drawY += rowH + 3;
            }
            g.drawString("Tax & Serv. chgs",2,drawY,Graphics.TOP | Graphics.LEFT);
            g.drawString(returnFields[12],contentWidth-2,drawY,Graphics.TOP | Graphics.RIGHT);
            drawY += rowH + 3;
        }
        g.setColor(57,193,213);
        g.drawLine(0,drawY,contentWidth,drawY);
        drawY += 2;
        g.setColor(0,0,128);
        // The grand total adds only field 0 of each leg, so that field must be a plain integer
        // string or Integer.parseInt throws. For 4500 and 3800 it shows Rs. 8300.
        int total=0;
        if(hasReturn){
            total=Integer.parseInt(departFields[0])+Integer.parseInt(returnFields[0]);
        }else{
            total=Integer.parseInt(departFields[0]);
        }
        g.setFont(Theme2.smallBoldFont);
        g.setColor(0x000000);
        g.drawString("Total Cost :",2,drawY,Graphics.TOP | Graphics.LEFT);
        g.setColor(textColor);
        g.drawString("Rs. " + total,Theme2.screenWidth-10,drawY,Graphics.TOP | Graphics.RIGHT);
        g.setFont(Theme2.smallFont);
        drawY += rowH + 2;
        g.setColor(57,193,213);
        g.drawLine(0,drawY,contentWidth,drawY);
        // The content height is measured on the first paint after setData, when scrollY is still 0.
        if(firstDraw){
            contentHeight=drawY;
            firstDraw=false;
            baseHeight=drawY;
        }
        // scrollbar on the right edge
        int sbThickness=8;
        int sbX=Theme2.screenWidth-sbThickness;
        int sbTop=Theme.topBarHeight;
        int sbBottom=Theme2.screenHeight-Theme.bottomBarHeight;
        int sbHeight=sbBottom-sbTop;
        // Thumb height is bottomBarY squared divided by the measured content height, plus 5. With
        // bottomBarY 300 and a 900 px content height it is 100 + 5 = 105.
        int thumbH=Theme.bottomBarY*Theme.bottomBarY/baseHeight+5;
        int trackColor=0xA4A4A4;
        int trackBg=0xC5D7ED;
        g.setColor(trackColor);
        g.fillRect(sbX,sbTop,sbThickness,sbHeight);
        g.setColor(trackBg);
        g.fillRect(sbX+1,sbTop,sbThickness-2,sbHeight);
        // The thumb moves down by -scrollY scaled by thumbH over bottomBarY. With thumbH 105 and
        // bottomBarY 300, a scrollY of -300 puts the thumb 105 px below sbTop, and the clamp keeps
        // its bottom at or above sbBottom.
        int thumbTop = (0 - scrollY) * thumbH / Theme.bottomBarY + sbTop;
        if(thumbTop + thumbH > sbBottom){
            thumbTop = sbBottom - thumbH;
        }
        g.setColor(Theme2.colorBorder);
        g.fillRect(sbX+1,thumbTop,sbThickness-2,thumbH);
        // The bars are painted after the content so scrolled content never shows over them, and
        // the soft-key labels go on top of the bottom bar.
        g.drawImage(Theme.topBar,0,0,g.TOP|g.LEFT);
        drawY += rowH;
        g.drawImage(Theme.bottomBar,0,Theme2.screenHeight,g.BOTTOM|g.LEFT);
        g.setColor(0xFFFFFF);
        // Back goes in the bottom right corner and Book Now in the bottom left, matching the
        // actions in handleKey.
        g.drawString("Back",Theme2.screenWidth-2,Theme2.screenHeight,g.BOTTOM|g.RIGHT);
        g.drawString("Book Now",2,Theme2.screenHeight,g.BOTTOM|g.LEFT);
    }

    /**
     * Outputs of wrapText, overwritten on every call that wraps; each caller draws them before its
     * next wrapText call.
     */
    String wrapFirstLine = "";
    String wrapSecondLine = "";
    // splits text that is too wide into two lines joined by a hyphen
    private boolean wrapText(String text, int maxWidth){
        if(Theme2.smallFont.stringWidth(text) < maxWidth){
            return false;
        }
        // The loop breaks at the latest when ii equals the length, since the whole text was
        // already found to be at least maxWidth wide.
        for(int ii=0; ii<=text.length(); ii++){
            if(Theme2.smallFont.substringWidth(text,0,ii) >= maxWidth){
                // Cutting two characters back from the first overflow leaves room for the hyphen.
                wrapFirstLine = text.substring(0, ii-2) + "-";
                wrapSecondLine = text.substring(ii-2);
                break;
            }
        }
        return true;
    }

	/**
	 * Reacts only to the key codes tested here. -5, -3 and -4 return with no action, and any other
	 * code is ignored.
	 */
	public final void handleKey(int key){
		if(key==-5){
			return;
		}else if(key==-3){
			return;
		}else if(key==-4){
			return;
		}else if(key==-1){
			// scroll up
			if(scrollY < 0) scrollY += 20;
			redraw();
		}else if(key==-2){
			// scroll down
            if((190 - contentHeight) < scrollY)scrollY -= 20;
            // Depends on contentHeight from the first paint after setData. Before it, it is 0, so this
            // bound is 190, which is above 0, and down does not move.
            redraw();
        }else if(key==-6){
			// Book Now
			canvas.setupPassengers(adults,children,infants);
			canvas.slideToScreen(7, true);
		}else if(key==-7){
			// Back
			canvas.slideToScreen(5,false);
		}
	}
}
