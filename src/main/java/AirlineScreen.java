/*
 * Shows the flights of a search as a scrollable table on a GameCanvas, one leg at a time, and
 * drives the booking of a chosen flight. setinitialvalues stores the departure columns and, for a
 * round trip, parses the return flights out of a result string; selectleg then sorts a leg by
 * price into ammapline, which maps each visible position to a record index in the per-leg column
 * arrays. handleKeyAction moves the cursor and the menus. Booking a round trip first records the
 * departure position and switches to the return leg, and only then does startfareprofile fetch the
 * fare on a background thread. FareResponse parses that answer back into the same arrays and asks
 * the user to confirm a changed price, and selectedsummaryInformation hands the chosen flights to
 * the canvas, while paint reads all this state on every repaint.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 Lists the departure and return flights of a search and lets the user
 sort them, view their details and book one.
 */
final class AirlineScreen
{
    /**
     * Cursor row counted from the first visible row, from 0 to m_rows - 1. The flight under it is
     * at list position m_currrow + scrollfactor, which ammapline turns into a record index.
     */
    private int m_currrow = 0;
    /**
     * Shown leg, 0 for departures and 1 for returns. It picks the row of every [leg][record] array
     * and of ammapline that paint, sorting and the popup read.
     */
    private int m_currleg = 0;
    private int m_rows; //visible rows on screen
    /**
     * Number of flights in the shown leg, set by selectleg from manyflightscount. It bounds
     * scrolling and sizes the scroll bar.
     */
    private int m_numrows = 0;

    /**
     * List position of the first visible row. kcdown keeps it at most m_numrows - m_rows, so the
     * last page stays full.
     */
    int scrollfactor = 0;

    /**
     * Set before the two fetch threads start and cleared by the fetch thread when it is done. The
     * animation thread repaints for as long as it stays true.
     */
    boolean m_fare_fetching = true;

    /**
     * Popup image, built again by detailpopup on every paint while the detail view is open.
     */
    Image alldetailimage;

    /**
     * Only entries 0 and 1 are read; they are copied into the airports pair handed to showChoices.
     */
    String[] m_airportsarr;
    /**
     * Entry 0 is the departure date and entry 1 the return date in the flight summaries.
     */
    String[] m_datesarr;
    /**
     * Summary arrays of 13 entries for the chosen departure and return flight, laid out as the
     * javadoc of selectedsummaryInformation lists. They are allocated in setinitialvalues and
     * refilled on each booking.
     */
    String[] sflightarr;
    String[] rflightarr;
    String[] m_passengercount; // 0- ADT 1- CHD 2- INF

    /**
     * Column arrays indexed [leg][record]. Row 0 holds the departure records as passed in, and row
     * 1 the return records parsed from the result string. Records keep their given order and only
     * ammapline changes on sorting, so every lookup goes through ammapline[leg][position].
     */
    String[][] m_traveldurationarr;
    String[][] m_arrtimearr;
    String[][] m_flightnumberarr;
    String[][] m_stoppagesarr;
    String[][] m_arlinearr;
    /**
     * Row 0 is the same array object as departuresummary[7], so sorting by price, the list and the
     * summary all read the same values.
     */
    String[][] m_priceinrecord;
    String[][] m_departuretimearr;

    /**
     * List position of the departure chosen on a round trip, recorded before switching to the
     * return leg; on one way it is set to the cursor position before each use. It is a position in
     * the ammapline[0] order, which stays fixed while the return leg is shown because sorting only
     * touches the row of m_currleg.
     */
    int mainbuttonselectedindex = 0;
    /**
     * Flight counts per leg, 0 for departures and 1 for returns. Sorting, selectleg and the list
     * bounds read these counts, not the array lengths, which can be larger on a round trip.
     */
    int[] manyflightscount = null;

    /**
     * True while the detail popup replaces the option menu at the bottom of the screen.
     */
    boolean detailvisible = false;
    /**
     * Raw return results text; null marks a one way search.
     */
    String searchResults;
    boolean onewayflight = false;

    /**
     * Width of the table, ten pixels short of the screen, so the eight pixel wide scroll bar at
     * the right edge does not cover it.
     */
    int m_widthofpopup = Theme2.screenWidth - 10;
    /**
     * Height the whole list would need, never less than the scroll track. The thumb is drawn only
     * when this exceeds the track.
     */
    int m_listheight = 0;

    /**
     * Arrow drawn next to Sort By and tick drawn next to the active sort order. Both stay null if
     * loading fails in the constructor.
     */
    Image upimage;
    Image rightimage;
    /**
     * Graphics of alldetailimage, replaced whenever detailpopup creates a new image.
     */
    Graphics g2;
    GameCanvas m_canvas;

    /**
     * Flight counts used only for logging; the logic reads manyflightscount instead.
     */
    int departcount = 0;
    int returncount = 0;
    /**
     * Length of the name handed to truncateToWidth, kept so it can tell afterwards whether any
     * characters were removed.
     */
    int textLength;

    /**
     * Option menu entries. Their indexes are the case numbers in handleKeyAction, and index 2
     * opens the sort submenu.
     */
    String[] detailoptionarr = {"Book this Flight", "View Detail", "Sort By", "Back"};
    /**
     * Sort submenu entries; the index chosen is the argument passed to sortbydata.
     */
    String[] sortbyarr = {"Price", "Duration", "Departure time", "Arrival time"};

    /**
     * Highlighted entry of the option menu and of the sort submenu. Each wraps between 0 and 3 on
     * up and down.
     */
    int m_mainlistiterator = 0;
    int m_subseliterator = 0;

    /**
     * Menu visibility flags. Both the right soft key and a choice in the submenu close the two
     * menus together.
     */
    boolean optionsvisible = false;
    boolean subsvisible = false;

    /**
     * Per-leg display order: ammapline[leg][position] is the record index drawn at that list
     * position. sortbydata rebuilds it, and setinitialvalues or fillReturnFlights allocate it.
     */
    int[][] ammapline;
    /**
     * Index of the sort order applied to the shown leg, reset to price whenever selectleg switches
     * leg.
     */
    int m_activesort = 0;

    /**
     * departuresummary holds the departure summary rows 0 to 7 and returnsummary holds the
     * return ones. Row 7 is the price in both.
     */
    String[][] departuresummary;
    String[][] returnsummary;

    /**
     * Column widths come from the small bold font. The name column starts after the width of the
     * sample Depart9, the time column fits 99:99, and the airline text gets what is left after a
     * further 20 pixels.
     */
    int widthofcolumnwithname;
    int widthofcolumnwithtime;
    int widthofcolumnwithoperation;

    /**
     * Whether the selected row's airline name wraps to two lines on this paint. It is set for the
     * selected row and cleared after each drawn row.
     */
    boolean m_expanddepartureflightline;

    private int m_textcolor = 0x4F4F4F;
    private int m_labelcolor = 0xE9F1F7;

    /**
     * The two halves of a wrapped airline name, filled by splitairlinename and emptied once drawn.
     */
    String wrapline1 = "";
    String wrapline2 = "";

    /**
    * Initialize class fields
    */
    public AirlineScreen(Display display, GameCanvas canvas)
    {
        m_canvas = canvas;
        // One count for each leg.
        manyflightscount = new int[2];

        // Visible rows are the screen height left after the top and bottom bars, two header font
        // heights and 10 pixels, divided by a row height of fontHeight + 3, which is what paint
        // advances per row. For example, a 320 pixel screen with 40 pixel bars and a 14 pixel font
        // leaves 320 - 118 = 202, and 202 / 17 gives 11 rows.
        m_rows = (Theme2.screenHeight - (Theme.topBarHeight + Theme.bottomBarHeight + Theme.fontHeight * 2 + 10)) / (Theme.fontHeight + 3);

        try
        {
            // A failed load is ignored, leaving the images null.
            upimage = Image.createImage("/arr.png");
            rightimage = Image.createImage("/right.png");
        }
        catch (IOException e)
        {
        }
        widthofcolumnwithname = Theme2.smallBoldFont.stringWidth("Depart9") + 1;

        widthofcolumnwithtime = Theme2.smallBoldFont.stringWidth("99:99") + 1;
        // For example, on a 240 pixel screen with a name width of 50 and a time width of 35, the
        // airline text may use 240 - 50 - 35 - 20 = 135 pixels before it is cut or wrapped.
        widthofcolumnwithoperation = Theme2.screenWidth - widthofcolumnwithname - widthofcolumnwithtime - 20;
    }

    /**
     * Loads a new search and shows its departure leg. The departure columns are taken by
     * reference, not copied, so later writes by FareResponse land in the caller's arrays.
     * valuepricefields must hold at least eight rows, since row 7 becomes the price column;
     * results carries the return flights, and null makes the search one way.
     */
    public void setinitialvalues(String[] dates, String[] passengercount, String[] airports, String[] airlinenames,
            String[][] valuepricefields, String[] departureTimen, String[] traveldurationlist, String[] arrtimelist,
            String[] depforflightlist, String[] stoppageslist, String results)
    {
        searchResults = results;
        m_passengercount = passengercount;
        detailvisible = false;
        // The departure count comes from the airline name column, so every other departure column
        // must be at least this long.
        manyflightscount[0] = airlinenames.length;
        departuresummary = valuepricefields;
        searchResults = results;

        // without return results this is a one way search
        if (results == null)
        {
            // One way needs only row 0. Every column allocated here except ammapline is replaced
            // by a passed-in array below, and selectleg fills ammapline.
            onewayflight = true;
            int length = airlinenames.length;
            m_traveldurationarr = new String[1][length];
            m_arrtimearr = new String[1][length];
            m_flightnumberarr = new String[1][length];
            m_stoppagesarr = new String[1][length];
            m_arlinearr = new String[1][length];
            m_priceinrecord = new String[1][length];
            m_departuretimearr = new String[1][length];
            ammapline = new int[1][length];
        }
        else
        {
            // The round-trip arrays come out as [2][max(departures, returns)]. Row 0 is replaced
            // below, so the departure rows end up exactly airlinenames.length long.
            onewayflight = false;
            fillReturnFlights();
        }

        // Recomputed with an 8 pixel margin instead of 10, replacing any value fillReturnFlights
        // narrowed. selectleg then fits it to the leg's flight count.
        m_rows = (Theme2.screenHeight - (Theme.topBarHeight + Theme.bottomBarHeight + Theme.fontHeight * 2 + 8)) / (Theme.fontHeight + 3);

        // first index is for departure
        m_arlinearr[0] = airlinenames;
        // The price column used for sorting and the list is summary row 7 itself.
        m_priceinrecord[0] = valuepricefields[7];
        m_departuretimearr[0] = departureTimen;
        m_arrtimearr[0] = arrtimelist;
        m_traveldurationarr[0] = traveldurationlist;
        m_flightnumberarr[0] = depforflightlist;
        m_stoppagesarr[0] = stoppageslist;
        departcount = airlinenames.length;
        System.out.println("Number Of Depart Flight: " + departcount);

        m_datesarr = dates;

        sflightarr = null;
        rflightarr = null;

        m_airportsarr = airports;
        // Fresh 13-entry summaries for this search, which selectedsummaryInformation fills when a
        // flight is booked.
        sflightarr = new String[13];
        rflightarr = new String[13];

        // Must come last, since it sorts the departures by price using the counts and row 0
        // columns set above.
        selectleg(0);
    }

    /**
     * Handles the fare answer on the fetch thread. It saves the prices shown before and parses the
     * answer record by record into the chosen flights' slots. It then compares the new prices with
     * the saved ones: a change asks the user to confirm, and no change goes straight to
     * selectedsummaryInformation. Any exception while parsing or updating shows the fare
     * unavailable message with the exception text appended.
     */
    public void FareResponse(String fareanswer)
    {
        try
        {
            System.out.println("response is ... .. .. " + fareanswer);

            if (onewayflight)
            {
                // One way booking never set mainbuttonselectedindex, so it takes the cursor's list
                // position here.
                mainbuttonselectedindex = m_currrow + scrollfactor;
            }

            // Old prices are kept as strings for the comparison after parsing. On one way the
            // return backup stays empty and is never compared.
            String backupreturnfaredetails = "";
            String backupdeparturefaredetails = m_priceinrecord[0][ammapline[0][mainbuttonselectedindex]];

            if (!onewayflight)
            {
                backupreturnfaredetails = m_priceinrecord[1][ammapline[1][m_currrow + scrollfactor]];
            }

            // Error or error marks a failed fetch; the fetch thread passes on Error after its last
            // retry.
            if (fareanswer.equals("Error") || fareanswer.equals("error"))
            {
                m_canvas.messageScreen.setText("Unfortunately due to high demand, the fare chosen by you is no longer available." +
                                      "Please choose a different fare or airline to book your flight.", 5);
                // Reuses the right soft key handling. With menus and popup closed, a round trip
                // falls back to the departure leg and a one way search slides to screen 2, before
                // message screen 10 slides in.
                handleKeyAction(-7);
                m_canvas.slideToScreen(10, true);
            }
            else
            {
                // leg selects the record row being written: 0 for the first record, and 1 after
                // the first ']'.
                int leg = 0;
                // chosen position of the leg parsed: departure, then the return under the cursor
                int pos = mainbuttonselectedindex;
                StringBuffer temp = new StringBuffer("");
                int count = 1;

                // legcount is the number of legs expected in the answer, 1 or 2, and sizes the columns
                // of fillingextrainfo.
                int legcount = 1;
                if (!onewayflight)
                {
                    legcount = 2;
                }

                // Eight summary values per leg, rows 0 to 6 plus the price in row 7, with one
                // column per leg.
                String[][] fillingextrainfo = new String[8][legcount];

                // Uses the same record layout that fillReturnFlights reads: field 1 is the
                // duration, fields 2 to 9 are summary rows 0 to 7, fields 10 to 13 are departure
                // time, arrival time, flight number and airline, and the stoppages end with ']'.
                // The characters '[', '{' and '}' are dropped without clearing the buffer. For
                // example, [d,a,b,c,e,f,g,h,p,t1,t2,n,al,st] stores d as the duration, p as the
                // price and st as the stoppages.
                for (int i = 0; i < fareanswer.length(); i++)
                {

                    if (fareanswer.charAt(i) == '[' || fareanswer.charAt(i) == ']' ||
                        fareanswer.charAt(i) == '{' || fareanswer.charAt(i) == '}' || fareanswer.charAt(i) == ',')
                    {

                        if (fareanswer.charAt(i) == ',')
                        {

                            if (count == 1)
                            {
                                // Fields outside the summary go straight into the column arrays at
                                // the chosen flight's record index, overwriting the search values.
                                m_traveldurationarr[leg][ammapline[leg][pos]] = temp.toString();
                                temp.delete(0, temp.length());
                            }
                            else if (count == 2)
                            {
                                fillingextrainfo[0][leg] = temp.toString();
                                temp.delete(0, temp.length());
                            }
                            else if (count == 3)
                            {
                                fillingextrainfo[1][leg] = temp.toString();
                                temp.delete(0, temp.length());
                            }
                            else if (count == 4)
                            {
                                fillingextrainfo[2][leg] = temp.toString();
                                temp.delete(0, temp.length());
                            }
                            else if (count == 5)
                            {
                                fillingextrainfo[3][leg] = temp.toString();
                                temp.delete(0, temp.length());
                            }
                            else if (count == 6)
                            {
                                fillingextrainfo[4][leg] = temp.toString();
                                temp.delete(0, temp.length());
                            }
                            else if (count == 7)
                            {
                                fillingextrainfo[5][leg] = temp.toString();
                                temp.delete(0, temp.length());
                            }
                            else if (count == 8)
                            {
                                fillingextrainfo[6][leg] = temp.toString();
                                temp.delete(0, temp.length());
                            }
                            else if (count == 9)
                            {
                                // price
                                fillingextrainfo[7][leg] = temp.toString();
                                temp.delete(0, temp.length());
                            }
                            else if (count == 10)
                            {
                                m_departuretimearr[leg][ammapline[leg][pos]] = temp.toString();
                                temp.delete(0, temp.length());
                            }
                            else if (count == 11)
                            {
                                m_arrtimearr[leg][ammapline[leg][pos]] = temp.toString();
                                temp.delete(0, temp.length());
                            }
                            else if (count == 12)
                            {
                                m_flightnumberarr[leg][ammapline[leg][pos]] = temp.toString();
                                temp.delete(0, temp.length());
                            }
                            else if (count == 13)
                            {
                                m_arlinearr[leg][ammapline[leg][pos]] = temp.toString();
                                temp.delete(0, temp.length());
                            }

                            count++;
                        }
                        else if (fareanswer.charAt(i) == ']')
                        {
                            // the stoppages close the record of one leg
                            m_stoppagesarr[leg][ammapline[leg][pos]] = temp.toString();
                            temp.delete(0, temp.length());

                            leg++; // for return (i.e., return fare)
                            // The second record is the return flight, taken at the cursor position
                            // of the return list being shown. A further record would index past
                            // the leg rows on its first field, and the catch then shows the
                            // unavailable message.
                            pos = m_currrow + scrollfactor;

                            count = 1;
                        }

                    }
                    else   // not the terminating character
                    {
                        temp.append(fareanswer.charAt(i));
                    }

                }
                System.out.println("}}}}}}}}}}}}}}}}}}}}}}}}} ");
                System.out.println("}56565656}}}}}}}}}}} " + fillingextrainfo.length);

                // departuresummary[7] and m_priceinrecord[0] are the same array, so this write and
                // the one below store the same price.
                departuresummary[7][ammapline[0][mainbuttonselectedindex]] = fillingextrainfo[7][0];
                System.out.println("}56565656}}}}}}}}}}} ");

                // Summary rows 0 to 6 of the chosen departure are replaced in place, so the list
                // and later summaries show the fetched values.
                departuresummary[0][ammapline[0][mainbuttonselectedindex]] = fillingextrainfo[0][0];
                departuresummary[2][ammapline[0][mainbuttonselectedindex]] = fillingextrainfo[2][0];
                departuresummary[4][ammapline[0][mainbuttonselectedindex]] = fillingextrainfo[4][0];
                departuresummary[1][ammapline[0][mainbuttonselectedindex]] = fillingextrainfo[1][0];
                departuresummary[3][ammapline[0][mainbuttonselectedindex]] = fillingextrainfo[3][0];
                departuresummary[5][ammapline[0][mainbuttonselectedindex]] = fillingextrainfo[5][0];
                departuresummary[6][ammapline[0][mainbuttonselectedindex]] = fillingextrainfo[6][0];

                m_priceinrecord[0][ammapline[0][mainbuttonselectedindex]] = fillingextrainfo[7][0];

                System.out.println("()()()()()()()()()()()()()()()()()()");

                if (!onewayflight)
                {
                    // The return flight is looked up at the cursor, since booking a round trip
                    // ends on the return leg with the chosen row still under it.
                    returnsummary[7][ammapline[1][m_currrow + scrollfactor]] = fillingextrainfo[7][1];
                    returnsummary[0][ammapline[1][m_currrow + scrollfactor]] = fillingextrainfo[0][1];
                    returnsummary[2][ammapline[1][m_currrow + scrollfactor]] = fillingextrainfo[2][1];
                    returnsummary[4][ammapline[1][m_currrow + scrollfactor]] = fillingextrainfo[4][1];
                    returnsummary[1][ammapline[1][m_currrow + scrollfactor]] = fillingextrainfo[1][1];
                    returnsummary[3][ammapline[1][m_currrow + scrollfactor]] = fillingextrainfo[3][1];
                    returnsummary[5][ammapline[1][m_currrow + scrollfactor]] = fillingextrainfo[5][1];
                    returnsummary[6][ammapline[1][m_currrow + scrollfactor]] = fillingextrainfo[6][1];

                    m_priceinrecord[1][ammapline[1][m_currrow + scrollfactor]] = fillingextrainfo[7][1];
                }

                System.out.println("Data successfully parsed..old dep ...." + backupdeparturefaredetails);
                String priceinformation = "";

                // This is a string comparison, so a price that reads differently, such as 4500
                // against 4500.00, counts as changed. A departure price missing from the answer
                // leaves null here, and the call throws into the catch.
                if (!m_priceinrecord[0][ammapline[0][mainbuttonselectedindex]].equals(backupdeparturefaredetails))
                {
                    // For example, an old price of 4500 and a new one of 4700 give Old departure
                    // Price: 4500 & New departure Price:4700.
                    priceinformation += "Old departure Price: " + backupdeparturefaredetails + " & New departure Price:" + m_priceinrecord[0][ammapline[0][mainbuttonselectedindex]];
                }

                // Set to 2 only when the return price changed, so the test below also catches a
                // change on the return leg alone.
                int toreduce = 1;

                if (!onewayflight)
                {
                    if (!m_priceinrecord[1][ammapline[1][m_currrow + scrollfactor]].equals(backupreturnfaredetails))
                    {
                        toreduce = 2;

                        priceinformation += " Old Return price : " + backupreturnfaredetails + " & New Return price :" + m_priceinrecord[1][ammapline[1][m_currrow + scrollfactor]];
                    }
                }

                System.out.println("===================");

                if (!m_priceinrecord[0][ammapline[0][mainbuttonselectedindex]].equals(backupdeparturefaredetails) || toreduce == 2)
                {
                    // the price has changed, let the user confirm it
                    System.out.println("Data has changed hteri valie......");

                    // The message screen is put in state 2 with Continue and Back labels, so the
                    // user can accept the new price or go back.
                    m_canvas.messageScreen.setText("Price of the flights you have selected has changed " + priceinformation + ".Do you wish to continue with this price or want to change Flight?", 6);
                    m_canvas.messageScreen.leftLabel = "Continue";
                    m_canvas.messageScreen.setRightLabel("Back", 5);
                    m_canvas.messageScreen.state = 2;

                    m_canvas.slideToScreen(10, true);
                }
                else
                {
                    // Unchanged prices skip the confirmation and pass the chosen flights on at
                    // once.
                    selectedsummaryInformation();
                }
            }
        }
        catch (Exception e)
        {
            // The exception text is appended to the message.
            m_canvas.messageScreen.setText("Unfortunately due to high demand, the fare chosen by you is no longer available." +
                                  "Please choose a different fare or airline to book your flight." + e, 5);

            m_canvas.slideToScreen(10, true);
        }
    }

    /**
     * Takes the key codes noted on each branch and updates the cursor, scrolling, menus and popup,
     * then requests a repaint. The fire key acts only while a menu is open. The left soft key also
     * opens the option menu or books from the detail popup. On the sort submenu the fire key
     * applies the highlighted order, and left and right close and open that submenu while Sort By
     * is highlighted.
     */
    public void handleKeyAction(int keyaction)
    {
        if (keyaction == -5)     // fire key
        {
            if (!subsvisible)
            {
                if (optionsvisible)
                {
                    // Sort By leaves the option menu open so its submenu can show next to it;
                    // every other entry closes the menu.
                    if (m_mainlistiterator != 2)
                    {
                        optionsvisible = false;
                    }
                    switch (m_mainlistiterator)
                    {
                        case 0: // Book this Flight
                            // On a round trip's departure leg, the first booking step only records
                            // the departure position and shows the return flights. The fare is
                            // fetched once a return flight is booked.
                            if (!onewayflight && m_currleg == 0)
                            {
                                // departure chosen, continue with the return flights
                                mainbuttonselectedindex = m_currrow + scrollfactor;
                                selectleg(1);
                                // serviceRepaints waits for the pending repaint to finish, so the
                                // return list is painted before slideToScreen is called.
                                m_canvas.repaint();
                                m_canvas.serviceRepaints();
                                m_canvas.slideToScreen(5, true);
                                break;
                            }
                            // For one way, or for a round trip on the return leg, this fetches the
                            // fare for the chosen flight or pair.
                            startfareprofile();
                            break;

                        case 1: // flight details
                            if (!detailvisible)
                            {
                                detailvisible = true;
                                break;
                            }
                            detailvisible = false;
                            break;

                        case 2: // sort press
                            // Always true inside this case, so choosing Sort By opens the submenu.
                            if (m_mainlistiterator == 2)
                            {
                                subsvisible = true;
                            }
                            break;

                        case 3: // Back
                            // Back first closes the popup, then steps from returns to departures,
                            // and only leaves to screen 2 from the departure leg.
                            if (detailvisible)
                            {
                                detailvisible = false;
                                break;
                            }
                            if (m_currleg == 1)
                            {
                                selectleg(0); //to go back -- initiz for depart
                                m_canvas.slideToScreen(5, false);
                                break;
                            }
                            m_canvas.slideToScreen(2, false);
                            break;
                    }

                    // The iterator stays on Sort By while its submenu is open, so the highlight
                    // comes back there.
                    if (m_mainlistiterator != 2)
                    {
                        m_mainlistiterator = 0;
                    }
                }
            }
            else
            {
                // The list is re-sorted only when a different order is chosen. m_activesort records
                // the applied order, which also gets the tick in the submenu.
                if (m_activesort != m_subseliterator)
                {
                    sortbydata(m_subseliterator);
                    m_activesort = m_subseliterator;
                }

                // Sorting keeps m_currrow and scrollfactor, so the cursor stays at its position
                // and now points at whichever flight the new order puts there.
                optionsvisible = false;
                subsvisible = false;
                m_mainlistiterator = 0;
                m_subseliterator = 0;
            }
        }
        else if (keyaction == -1)    // up
        {
            if (subsvisible)
            {
                // Up and down wrap around the four entries: up from 0 goes to 3, and down from 3
                // goes to 0.
                if (m_subseliterator > 0)
                {
                    m_subseliterator--;
                }
                else
                {
                    m_subseliterator = 3;
                }
            }
            else if (optionsvisible)
            {
                if (m_mainlistiterator > 0)
                {
                    m_mainlistiterator--;
                }
                else
                {
                    m_mainlistiterator = 3;
                }
            }
            else if (m_currrow != 0)
            {
                m_currrow--;
            }
            else if (scrollfactor != 0)
            {
                // At the top visible row the list scrolls up by one instead, while it is scrolled.
                kcup();
            }
        }
        else if (keyaction == -2)         // down
        {
            if (subsvisible)
            {
                if (m_subseliterator < 3)
                {
                    m_subseliterator++;
                }
                else
                {
                    m_subseliterator = 0;
                }
            }
            else if (optionsvisible)
            {
                if (m_mainlistiterator < 3)
                {
                    m_mainlistiterator++;
                }
                else
                {
                    m_mainlistiterator = 0;
                }
            }
            else if (m_currrow < m_rows - 1)
            {
                m_currrow++;
            }
            else if ((m_currrow + scrollfactor) < (m_numrows - 1))
            {
                // At the bottom visible row the list scrolls by one while flights remain below.
                // For example, with 5 visible rows out of 8, the cursor stops at row 4 and
                // scrollfactor then rises to 3, reaching list position 7.
                kcdown();
            }
        }
        else if (keyaction == -3)      // left, closes the sort menu
        {
            // Left and right only act while Sort By is highlighted, closing or opening its
            // submenu.
            if (m_mainlistiterator == 2)
            {
                subsvisible = false;
                m_subseliterator = 0;
            }
        }
        else if (keyaction == -4)        // right, opens the sort menu
        {
            if (m_mainlistiterator == 2)
            {
                subsvisible = true;
            }
        }
        else if (keyaction == -6)              // left soft key
        {
            // On the option menu, the left soft key does what the fire key does on the selected
            // entry.
            if (optionsvisible)
            {
                // As with fire, "Sort By" keeps the options menu open for the sort submenu.
                if (m_mainlistiterator != 2)
                {
                    optionsvisible = false;
                }
                switch (m_mainlistiterator)
                {
                    case 0: // Book this Flight
                        if (!onewayflight && m_currleg == 0)
                        {
                            mainbuttonselectedindex = m_currrow + scrollfactor;
                            selectleg(1);
                            m_canvas.repaint();
                            m_canvas.serviceRepaints();
                            m_canvas.slideToScreen(5, true);
                            break;
                        }
                        startfareprofile();
                        break;

                    case 1: // flight details
                        if (!detailvisible)
                        {
                            detailvisible = true;
                            break;
                        }
                        detailvisible = false;
                        break;

                    case 2: // sort press
                        if (m_mainlistiterator == 2)
                        {
                            subsvisible = true;
                        }
                        break;

                    case 3: // Back
                        if (detailvisible)
                        {
                            detailvisible = false;
                            break;
                        }
                        if (m_currleg == 1)
                        {
                            selectleg(0);
                            m_canvas.slideToScreen(5, false);
                            break;
                        }
                        m_canvas.slideToScreen(2, false);
                        break;
                }

                if (m_mainlistiterator != 2)
                {
                    m_mainlistiterator = 0;
                }
            }
            else if (!detailvisible)
            {
                // With nothing open, the left soft key opens the option menu, matching its Options
                // label.
                optionsvisible = true;
            }
            else
            {
                // "Book Now" on the detail popup
                if (!onewayflight && m_currleg == 0)
                {
                    // Book Now takes the same two step path as Book this Flight, closing the popup
                    // first.
                    mainbuttonselectedindex = m_currrow + scrollfactor;
                    detailvisible = false;
                    selectleg(1);
                    m_canvas.repaint();
                    m_canvas.serviceRepaints();
                    m_canvas.slideToScreen(5, true);
                }
                else
                {
                    detailvisible = false;
                    startfareprofile();
                }
                m_mainlistiterator = 0;
            }
        }
        else if (keyaction == -7)     // right soft key
        {
            // The right soft key undoes one level at a time: first the option menu with its
            // submenu, then the popup, then the return leg back to departures, and finally it
            // leaves to screen 2.
            if (optionsvisible)
            {
                optionsvisible = false;
                subsvisible = false;
            }
            else if (detailvisible)
            {
                detailvisible = false;
            }
            else if (m_currleg == 1)
            {
                selectleg(0);
                m_canvas.slideToScreen(5, false);
            }
            else
            {
                m_canvas.slideToScreen(2, false);
            }
            // Both highlights are reset so the next opened menu starts at its first entry.
            m_mainlistiterator = 0;
            m_subseliterator = 0;
        }

        // Every key leads to a repaint, even one that changed nothing.
        m_canvas.repaint();
    }

    /**
     * Starts the fare request for the chosen flight or pair. Control leaves the list for the
     * progress screen at once, and two threads run. One repaints the animation; the other fetches
     * the fare, passes the answer to FareResponse, then stops the progress screen and clears
     * m_fare_fetching.
     */
    private void startfareprofile()
    {
        String returnflight = "";
        // Trip type sent with the request: O for one way, or R for a round trip, with the return
        // flight number as flight2. On one way, flight2 stays empty.
        String type = "O";

        if (!onewayflight)  // extract data from return flight
        {
            // The return flight is the one under the cursor, since a round trip books from the
            // return leg.
            returnflight = m_flightnumberarr[1][ammapline[1][m_currrow + scrollfactor]];
            type = "R";
        }
        if (onewayflight)
        {
            mainbuttonselectedindex = m_currrow + scrollfactor;
        }

        // The fetcher is created on first use and kept on the canvas, and its session id goes into
        // the query.
        if (m_canvas.downloader == null)
        {
            m_canvas.downloader = new HttpFetcher(m_canvas.connection, m_canvas.inputStream);
        }

        // The query carries the session id, the departure flight number looked up through
        // ammapline[0], and the adult, child and infant counts. It is final so the fetch thread's
        // anonymous class can read it.
        final String fareprofilequery = "http://www.fares.example/fareprice/pricingfileindex.aspx?type=" +
                                  type + "&sid=" + m_canvas.downloader.sessionId +
                                  "&flight1=" + m_flightnumberarr[0][ammapline[0][mainbuttonselectedindex]] +
                                  "&adt=" + m_passengercount[0] + "&chd=" + m_passengercount[1] +
                                  "&inf=" + m_passengercount[2] + "&flight2=" + returnflight;

        // Progress stage 5 and canvas screen 9 switch the display to the waiting screen while the
        // fetch runs.
        ProgressScreen progress = new ProgressScreen(m_canvas);
        m_canvas.progressScreen = progress;
        progress.stage = 5;
        m_canvas.screen = 9;
        // Set before either thread starts, so the animation loop does not end at once.
        m_fare_fetching = true;

        // keeps the waiting animation moving while the fare is fetched
        new Thread(new Runnable()
        {
            public void run()
            {
                // Repaints about twice a second until the fetch thread sets m_fare_fetching to
                // false.
                while (m_fare_fetching)
                {
                    try
                    {
                        // The thread sleeps before each repaint, so it can run one more repaint
                        // after the flag clears.
                        Thread.sleep(550L);
                        m_canvas.repaint();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }).start();

        new Thread(new Runnable()
        {
            public void run()
            {
                String response;
                // Fetches once; only the exact answer Error triggers the retries below.
                if ((response = m_canvas.downloader.fetch(fareprofilequery, true)).equals("Error"))
                {
                    // retry up to three more times
                    int retries = 0;
                    // Retries come 3 seconds apart, at most three of them, so there are up to four
                    // fetches in all. If the last one is still Error, that string goes to
                    // FareResponse, which shows the unavailable message.
                    do
                    {
                        if (retries == 3)
                        {
                            break;
                        }
                        retries++;
                        try
                        {
                            Thread.sleep(3000L);
                        }
                        catch (Exception e)
                        {
                        }
                    } while ((response = m_canvas.downloader.fetch(fareprofilequery, true)).equals("Error"));
                }
                // FareResponse runs on this thread, before the progress screen is stopped.
                FareResponse(response);
                m_canvas.progressScreen.stop();
                m_canvas.progressScreen = null;
                m_canvas.repaint();
                // Cleared last, which ends the animation thread's loop.
                m_fare_fetching = false;
            }
        }).start();
    }

    /**
     * Fills the summary arrays of the chosen flight or flights and hands them to the canvas. Each
     * array holds 13 entries: 0 price, 1 flight number, 2 departure, 3 arrival, 4 airline, 5 date,
     * and 6 to 12 the summary rows 0, 2, 4, 1, 3, 5, 6 in that order.
     */
    public void selectedsummaryInformation()
    {
        // These stay null unless the flight has stoppages, and showChoices then receives null.
        String[] availablestops = null;
        String[] availablestops2 = null;

        String[] airports = new String[2];
        airports[0] = m_airportsarr[0];
        airports[1] = m_airportsarr[1];

        if (onewayflight)
        {
            mainbuttonselectedindex = m_currrow + scrollfactor;
        }

        // Departure values for the position chosen earlier, looked up through ammapline[0].
        sflightarr[0] = departuresummary[7][ammapline[0][mainbuttonselectedindex]];
        // price

        sflightarr[1] = m_flightnumberarr[0][ammapline[0][mainbuttonselectedindex]];
        // flight number

        sflightarr[2] = m_departuretimearr[0][ammapline[0][mainbuttonselectedindex]];
        // departure time

        sflightarr[3] = m_arrtimearr[0][ammapline[0][mainbuttonselectedindex]];
        // arrival time

        sflightarr[4] = m_arlinearr[0][ammapline[0][mainbuttonselectedindex]];
        // AirlineName

        sflightarr[5] = m_datesarr[0]; // date

        sflightarr[6] = departuresummary[0][ammapline[0][mainbuttonselectedindex]];
        sflightarr[7] = departuresummary[2][ammapline[0][mainbuttonselectedindex]];
        sflightarr[8] = departuresummary[4][ammapline[0][mainbuttonselectedindex]];
        sflightarr[9] = departuresummary[1][ammapline[0][mainbuttonselectedindex]];
        sflightarr[10] = departuresummary[3][ammapline[0][mainbuttonselectedindex]];
        sflightarr[11] = departuresummary[5][ammapline[0][mainbuttonselectedindex]];
        sflightarr[12] = departuresummary[6][ammapline[0][mainbuttonselectedindex]];

        // Stoppages are the text no for a direct flight. Anything else is split at each '(', '*'
        // or ')' into up to four pieces: for example, a(b*c) gives a, b and c, and text after the
        // last delimiter is dropped. A fifth delimiter would index past the four slots.
        String stopage = m_stoppagesarr[0][ammapline[0][mainbuttonselectedindex]];
        int start = 0;
        if (!stopage.equals("no"))
        {
            availablestops = new String[4];
            StringBuffer temp = new StringBuffer("");
            for (int i = 0; i < stopage.length(); i++)
            {
                if (stopage.charAt(i) == '(' || stopage.charAt(i) == '*' || stopage.charAt(i) == ')')
                {

                    if (stopage.charAt(i) == '(')
                    {
                        availablestops[start++] = temp.toString();
                        // delete with an end past the buffer length clears the whole buffer, so
                        // each piece starts empty.
                        temp.delete(0, stopage.length());
                    }
                    else if (stopage.charAt(i) == '*')
                    {
                        availablestops[start++] = temp.toString();
                        temp.delete(0, stopage.length());
                    }
                    else if (stopage.charAt(i) == ')')
                    {
                        availablestops[start++] = temp.toString();
                        temp.delete(0, stopage.length());
                    }

                }
                else
                {
                    temp.append(stopage.charAt(i));
                }
            }
        }

        int start1 = 0;

        // The return values use the cursor row of the shown leg, which is the return leg when
        // booking reaches this point.
        if (!onewayflight)
        {
            rflightarr[0] = returnsummary[7][ammapline[m_currleg][m_currrow + scrollfactor]];
            // price

            rflightarr[1] = m_flightnumberarr[1][ammapline[m_currleg][m_currrow + scrollfactor]];
            // flight number

            rflightarr[2] = m_departuretimearr[1][ammapline[m_currleg][m_currrow + scrollfactor]];
            // departure time  of return flight

            rflightarr[3] = m_arrtimearr[1][ammapline[m_currleg][m_currrow + scrollfactor]];
            // arrival time

            rflightarr[4] = m_arlinearr[1][ammapline[m_currleg][m_currrow + scrollfactor]];
            // Airlinename

            rflightarr[5] = m_datesarr[1]; // date

            rflightarr[6] = returnsummary[0][ammapline[m_currleg][m_currrow + scrollfactor]];
            rflightarr[7] = returnsummary[2][ammapline[m_currleg][m_currrow + scrollfactor]];
            rflightarr[8] = returnsummary[4][ammapline[m_currleg][m_currrow + scrollfactor]];
            rflightarr[9] = returnsummary[1][ammapline[m_currleg][m_currrow + scrollfactor]];
            rflightarr[10] = returnsummary[3][ammapline[m_currleg][m_currrow + scrollfactor]];
            rflightarr[11] = returnsummary[5][ammapline[m_currleg][m_currrow + scrollfactor]];
            rflightarr[12] = returnsummary[6][ammapline[m_currleg][m_currrow + scrollfactor]];

            // for return flight
            String stopage2 = m_stoppagesarr[1][ammapline[1][m_currrow + scrollfactor]];

            if (!stopage2.equals("no"))
            {
                availablestops2 = new String[4];
                StringBuffer temp1 = new StringBuffer("");
                for (int i = 0; i < stopage2.length(); i++)
                {
                    if (stopage2.charAt(i) == '(' || stopage2.charAt(i) == '*' || stopage2.charAt(i) == ')')
                    {

                        if (stopage2.charAt(i) == '(')
                        {
                            availablestops2[start1++] = temp1.toString();
                            temp1.delete(0, stopage2.length());
                        }
                        else if (stopage2.charAt(i) == '*')
                        {
                            availablestops2[start1++] = temp1.toString();
                            temp1.delete(0, stopage2.length());
                        }
                        else if (stopage2.charAt(i) == ')')
                        {
                            availablestops2[start1++] = temp1.toString();
                            temp1.delete(0, stopage2.length());
                        }

                    }
                    else
                    {
                        temp1.append(stopage2.charAt(i));
                    }
                }
            }

            // The final flag tells showChoices whether a return summary is included.
            m_canvas.showChoices(airports, sflightarr, rflightarr, m_passengercount, availablestops, availablestops2, true);

            m_canvas.repaint();
            m_canvas.serviceRepaints();
        }
        else
        {
            m_canvas.showChoices(airports, sflightarr, null, m_passengercount, availablestops, null, false);

            m_canvas.repaint();
            m_canvas.serviceRepaints();
        }
    }

    /**
     * Parses the return flights out of the search results
     */
    private void fillReturnFlights()
    {
        // The number of return records is the count of ']' characters, one per record. For
        // example, three records give returncount 3 and manyflightscount[1] 3.
        String results = new String(searchResults);
        int count = 0;
        for (int i = 0; i < searchResults.length(); i++)
        {
            if (searchResults.charAt(i) == ']')
            {
                count++;
            }
        }
        returncount = count;
        System.out.println("Number Of Return Flight: " + returncount);
        // Narrows the visible rows to the return count. setinitialvalues recomputes m_rows right
        // after this call, and selectleg then fits it per leg.
        if (count < m_rows)
        {
            m_rows = count;
        }

        // Columns are sized to the larger leg so both rows fit: with 5 departures and 8 returns,
        // each array is [2][8].
        int size = manyflightscount[0];
        manyflightscount[1] = count;
        if (size < manyflightscount[1])
        {
            size = manyflightscount[1];
        }

        m_traveldurationarr = new String[2][size];
        m_arrtimearr = new String[2][size];
        m_flightnumberarr = new String[2][size];
        m_stoppagesarr = new String[2][size];
        m_arlinearr = new String[2][size];
        m_priceinrecord = new String[2][size];
        m_departuretimearr = new String[2][size];
        ammapline = new int[2][size];
        // Return summary rows 0 to 7 for every return record, matching the layout of
        // departuresummary.
        returnsummary = new String[8][size];

        try
        {
            int record = 0;
            StringBuffer temp = new StringBuffer("");
            int field = 1;
            // Each record holds 14 values: 13 ending in ',' and then the stoppages ending in ']'.
            // Field 1 is the duration. Fields 2 to 9 go to returnsummary rows 0 to 7, and
            // field 9 is the price, also kept in m_priceinrecord[1]. Fields 10 to 13 are the
            // departure time, arrival time, flight number and airline. The characters '[', '{' and
            // '}' are dropped.
            for (int i = 0; i < results.length(); i++)
            {
                if (results.charAt(i) != '[' && results.charAt(i) != ']' && results.charAt(i) != '{'
                        && results.charAt(i) != '}' && results.charAt(i) != ',')
                {
                    temp.append(results.charAt(i));
                }
                else if (results.charAt(i) == ',')
                {
                    if (field == 1)
                    {
                        m_traveldurationarr[1][record] = temp.toString();
                        temp.delete(0, temp.length());
                    }
                    else if (field == 2)
                    {
                        returnsummary[0][record] = temp.toString();
                        temp.delete(0, temp.length());
                    }
                    else if (field == 3)
                    {
                        returnsummary[1][record] = temp.toString();
                        temp.delete(0, temp.length());
                    }
                    else if (field == 4)
                    {
                        returnsummary[2][record] = temp.toString();
                        temp.delete(0, temp.length());
                    }
                    else if (field == 5)
                    {
                        returnsummary[3][record] = temp.toString();
                        temp.delete(0, temp.length());
                    }
                    else if (field == 6)
                    {
                        returnsummary[4][record] = temp.toString();
                        temp.delete(0, temp.length());
                    }
                    else if (field == 7)
                    {
                        returnsummary[5][record] = temp.toString();
                        temp.delete(0, temp.length());
                    }
                    else if (field == 8)
                    {
                        returnsummary[6][record] = temp.toString();
                        temp.delete(0, temp.length());
                    }
                    else if (field == 9)
                    {
                        returnsummary[7][record] = temp.toString();
                        temp.delete(0, temp.length());
                        // The price is kept twice, so sorting and the list read m_priceinrecord on
                        // the return leg just as on the departure leg.
                        m_priceinrecord[1][record] = returnsummary[7][record];
                    }
                    else if (field == 10)
                    {
                        m_departuretimearr[1][record] = temp.toString();
                        temp.delete(0, temp.length());
                    }
                    else if (field == 11)
                    {
                        m_arrtimearr[1][record] = temp.toString();
                        temp.delete(0, temp.length());
                    }
                    else if (field == 12)
                    {
                        m_flightnumberarr[1][record] = temp.toString();
                        temp.delete(0, temp.length());
                    }
                    else if (field == 13)
                    {
                        m_arlinearr[1][record] = temp.toString();
                        temp.delete(0, temp.length());
                    }
                    field++;
                }
                else if (results.charAt(i) == ']')
                {
                    m_stoppagesarr[1][record] = temp.toString();
                    temp.delete(0, temp.length());
                    // A ']' ends the record: the buffered stoppages are stored and the next record
                    // starts at field 1.
                    record++;
                    field = 1;
                }
            }
        }
        catch (Exception e)
        {
            // Any exception stops parsing, and records not yet reached keep null values.
            System.out.println("Exception occured here " + e.getMessage());
        }
    }

    /**
     * To select one of the legs of search request
     */
    private void selectleg(int leg)
    {
        // Rows the screen can hold, using the same 10 pixel margin as the constructor.
        int m_tempnumrows = (Theme2.screenHeight - (Theme.topBarHeight + Theme.bottomBarHeight + Theme.fontHeight * 2 + 10)) / (Theme.fontHeight + 3);

        // Fits the visible rows to this leg. Fewer flights than rows shrink m_rows to the count.
        // More flights grow it up to the screen capacity, but only if m_rows is below that
        // capacity. For example, with a capacity of 7, 3 departures give m_rows 3, and then 10
        // returns give min(10, 7) = 7.
        if (manyflightscount[leg] < m_rows)
        {
            m_rows = manyflightscount[leg];
        }
        else if (manyflightscount[leg] > m_rows)
        {
            if (m_tempnumrows > m_rows)
            {
                m_rows = manyflightscount[leg];
                if (m_rows > m_tempnumrows)
                {
                    m_rows = m_tempnumrows;
                }
            }
        }

        m_numrows = manyflightscount[leg];

        // Switching leg always starts at the top of the list with the cursor on the first row.
        scrollfactor = 0;
        m_currrow = 0;
        // m_currleg must be set before sortbydata, which sorts the row of the current leg.
        m_currleg = leg;
        sortbydata(0); // by Default, Show by price

        m_activesort = 0;
    }

    /**
     * paints the screen
     */
    public void paint(Graphics g)
    {
        // Draws the top bar, the leg title, the column headers, the visible rows with the selected
        // one highlighted, the column separators and the scroll bar. Either the option menu or the
        // detail popup is then drawn on top.
        int currheight = Theme.topBarHeight + 2;
        // end is the list position after the last fully visible row, capped at the flight count.
        int end = scrollfactor + m_rows;

        end = end < m_numrows ? end : m_numrows;

        int rowheight = Theme.fontHeight;
        g.drawImage(Theme.topBar, 0, 0, Graphics.TOP | Graphics.LEFT);

        g.setColor(0, 0, 100);
        g.setFont(Theme2.smallBoldFont);

        g.setColor(m_labelcolor);
        g.fillRect(0, currheight, Theme2.screenWidth, Theme2.normalFontHeight); // label
        g.setColor(m_textcolor);
        if (!onewayflight)
        {
            if (m_currleg == 0)
            {
                g.drawString("Departure Airlines",
                             (Theme2.screenWidth - Theme2.smallBoldFont.stringWidth("Departure Airlines")) / 2, currheight + 1, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                g.drawString("Return Airlines",
                             (Theme2.screenWidth - Theme2.smallBoldFont.stringWidth("Return Airlines")) / 2, currheight + 1, Graphics.TOP | Graphics.LEFT);
            }
        }
        else
        {
            g.drawString("Airlines :-",
                         2, currheight, Graphics.TOP | Graphics.LEFT);
        }

        // Two orange lines go under the title, followed by the header band.
        currheight = currheight + (rowheight + 2);
        g.setColor(0xDD7613);
        g.drawLine(0, currheight, Theme2.screenWidth, currheight);
        g.drawLine(0, currheight + 1, Theme2.screenWidth, currheight + 1);
        currheight += 2;

        g.setColor(57, 193, 213);
        g.fillRect(0, currheight, Theme2.screenWidth, rowheight + 2);

        g.setColor(220, 255, 255);
        currheight = currheight + 2;

        g.drawString("Price",
                     3,
                     currheight,
                     Graphics.TOP | Graphics.LEFT);
        g.drawString("Airline",
                     m_widthofpopup / 2,
                     currheight,
                     Graphics.TOP | Graphics.HCENTER);

        g.drawString("Depart",
                     m_widthofpopup - 1,
                     currheight,
                     Graphics.TOP | Graphics.RIGHT);

        currheight = currheight + rowheight;

        // to draw the line just below the table headers
        int starth = currheight;
        int currowstartheightOfList = starth;
        g.setColor(155, 190, 255);
        g.fillRect(0, currheight, m_widthofpopup, 2);

        int drawnrow = 0;

        // scroll bar geometry
        int trackheight = Theme2.screenHeight - (Theme.bottomBarHeight + currowstartheightOfList);
        // Only compared with the track below, to decide whether a thumb is drawn.
        m_listheight = starth + m_numrows * (Theme.fontHeight + 2);
        if (m_listheight < trackheight)
        {
            m_listheight = trackheight;
        }
        // The thumb's length is the visible share of the track. Its top moves in scrollfactor
        // steps of fontHeight + 6, scaled by the thumb to track ratio. For example, a 200 pixel
        // track with 5 of 10 rows visible gives a 100 pixel thumb, and with fontHeight 14 and
        // scrollfactor 2 its top is 2 * 20 * 100 / 200 = 20 pixels below the list start.
        int thumbheight = m_rows * trackheight / m_numrows;
        int thumbtop = (scrollfactor * (Theme.fontHeight + 6) + 0) * thumbheight / trackheight + currowstartheightOfList;

        g.setColor(0xDBE3EA);
        // Clears the list area before the rows are drawn over it.
        g.fillRect(0, starth, Theme2.screenWidth, Theme2.screenHeight);

        // One more row is drawn past the visible count while flights remain. For example, with 5
        // rows shown out of 8 from the top, positions 0 to 5 are drawn.
        if (end < m_numrows)
        {
            end++;
        }

        for (int i = scrollfactor; i < end; i++)
        {

            g.setColor(57, 193, 213);
            // drawnrow counts drawn rows from 0, so it matches the cursor, which is relative to the
            // first visible row.
            if (m_currrow == drawnrow)
            {
                // The selected row checks whether its airline name needs two lines. That call sets
                // wrapline1 and wrapline2, and the highlight height doubles.
                m_expanddepartureflightline = splitairlinename(m_arlinearr[m_currleg][ammapline[m_currleg][i]], widthofcolumnwithoperation);

                g.setColor(255, 255, 255);
                if (m_expanddepartureflightline)
                {
                    g.fillRect(0, starth + 1, m_widthofpopup, 2 * Theme.fontHeight + 1);
                }
                else
                {
                    g.fillRect(0, starth + 1, m_widthofpopup, Theme.fontHeight + 1);
                }
            }

            g.setColor(m_textcolor);

            // Each row advances 1 + 2 + fontHeight pixels, or fontHeight more when wrapped, which
            // matches the fontHeight + 3 row height used for m_rows.
            starth = starth + 1;

            // Every value is read through ammapline, so rows appear in the current sort order.
            g.drawString(m_priceinrecord[m_currleg][ammapline[m_currleg][i]],
                         1,
                         starth + 3,
                         Graphics.TOP | Graphics.LEFT);

            if (m_currrow == drawnrow && m_expanddepartureflightline)
            {
                // a long airline name of the selected row takes two lines
                g.drawString(wrapline1, widthofcolumnwithname, starth + 3, Graphics.TOP | Graphics.LEFT);
                g.drawString(wrapline2, widthofcolumnwithname, starth + rowheight + 3, Graphics.TOP | Graphics.LEFT);
                // The split lines are cleared after drawing. splitairlinename sets them
                // again on the next paint.
                wrapline1 = "";
                wrapline2 = "";
            }
            else
            {
                // Unselected rows, and selected ones whose name fits, show the name cut to the
                // column width.
                g.drawString(truncateToWidth(m_arlinearr[m_currleg][ammapline[m_currleg][i]]),
                             widthofcolumnwithname,
                             starth + 2,
                             Graphics.TOP | Graphics.LEFT);
            }

            g.drawString(m_departuretimearr[m_currleg][ammapline[m_currleg][i]],
                         m_widthofpopup - 1,
                         starth + 2,
                         Graphics.TOP | Graphics.RIGHT);

            starth += 2;

            if (m_currrow == drawnrow && m_expanddepartureflightline)
            {
                starth += 2 * Theme.fontHeight;
            }
            else
            {
                starth += Theme.fontHeight;
            }

            g.drawLine(0, starth, m_widthofpopup, starth);

            drawnrow++;
            // Reset so that only the selected row is drawn wrapped.
            m_expanddepartureflightline = false;

        }

        // column separators
        g.setColor(57, 193, 213);
        // Separators run from the header line down to the bottom of the last drawn row.
        g.drawLine(widthofcolumnwithname - 3,
                   currowstartheightOfList,
                   widthofcolumnwithname - 3,
                   starth);

        g.drawLine(m_widthofpopup - Theme2.smallBoldFont.stringWidth("99:99 ") - 1,
                   currowstartheightOfList,
                   m_widthofpopup - Theme2.smallBoldFont.stringWidth("99:99 ") - 1,
                   starth);

        // scroll bar background
        g.setColor(164, 164, 164);
        g.fillRect(Theme2.screenWidth - 8,
                   currowstartheightOfList,
                   8,
                   trackheight);

        g.setColor(197, 215, 237);
        g.fillRect(Theme2.screenWidth - 7,
                   currowstartheightOfList,
                   6,
                   trackheight);

        // The thumb is drawn only when the list is taller than the track, and it is pulled up so
        // it ends at the bottom bar.
        if (m_listheight > trackheight)
        {
            if ((thumbtop + thumbheight) > (Theme2.screenHeight - Theme.bottomBarHeight))
            {
                thumbtop = (Theme2.screenHeight - Theme.bottomBarHeight) - thumbheight;
            }
            g.setColor(Theme2.colorBorder);
            g.fillRect(Theme2.screenWidth - 7,
                       thumbtop,
                       6,
                       thumbheight);
        }

        // The popup replaces the option menu: it brings its own Book Now and Cancel labels and is
        // anchored to the bottom of the screen.
        if (!detailvisible)
        {
            paintOptionMenu(g);
            return;
        }
        g.drawImage(detailpopup(), 0, Theme2.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Returns whether the name is at least as wide as the column. If so, the name is split where
     * the first prefix reaches the width. wrapline1 ends two characters earlier with
     * '-', and wrapline2 holds the rest. For example, if the first 12 characters reach
     * the width, line 1 is the first 10 characters plus '-'.
     */
    private boolean splitairlinename(String apname, int widthofthecolumn)
    {
        wrapline1 = "";
        wrapline2 = "";
        // Narrower names return false with both wrap lines emptied.
        if (Theme2.smallBoldFont.stringWidth(apname) < widthofthecolumn)
        {
            return false;

        }
        // The loop always finds a prefix, since the full name already reaches the width.
        for (int j = 0; j <= apname.length(); j++)
        {
            if (Theme2.smallBoldFont.substringWidth(apname, 0, j) >= widthofthecolumn)
            {
                wrapline1 = apname.substring(0, j - 2) + "-";
                wrapline2 = apname.substring(j - 2);
                break;
            }
        }
        return true;
    }

    /**
     * Does the action to perform on pressing the up key
     */
    private void kcup()
    {
        if (scrollfactor > 0)
        {
            scrollfactor--;
        }
    }

    /**
     * Does the action to perform on pressing the down key
     */
    private void kcdown()
    {
        // For example, 8 flights and 5 rows allow scrollfactor to range from 0 to 3.
        if (scrollfactor < m_numrows - m_rows)
        {
            scrollfactor++;
        }
    }

    /**
     * Draws the detail popup of the selected flight
     */
    private Image detailpopup()
    {
        // Builds a new image each time, where eight lines of fontHeight + 3 hold seven label rows
        // and the bottom bar labels. Every value is read for the row under the cursor, through
        // ammapline of the shown leg.
        int linelncr = Theme.fontHeight;
        int popupwidth = m_widthofpopup;
        int popupheight = (linelncr + 3) * 8;

        alldetailimage = Image.createImage(popupwidth, popupheight);
        g2 = alldetailimage.getGraphics();
        g2.setFont(Theme.smallBoldFont);

        g2.setColor(64, 64, 64);
        g2.fillRect(0, 0, popupwidth, popupheight);
        g2.setColor(0);
        g2.drawLine(0, 0, 176, 0);

        g2.setColor(255, 255, 255);

        g2.drawString("Airline :", 3, 4, Graphics.TOP | Graphics.LEFT);
        g2.drawString(truncateToWidth(m_arlinearr[m_currleg][ammapline[m_currleg][m_currrow + scrollfactor]]),
                      m_widthofpopup - 3, 4, Graphics.TOP | Graphics.RIGHT);
        // Label rows start 4 pixels down and advance by fontHeight + 1.
        int ct0 = 4 + (linelncr + 1);

        g2.drawString("Number :", 3, ct0, Graphics.TOP | Graphics.LEFT);
        g2.drawString(m_flightnumberarr[m_currleg][ammapline[m_currleg][m_currrow + scrollfactor]], m_widthofpopup - 3, ct0, Graphics.TOP | Graphics.RIGHT);
        ct0 = ct0 + (linelncr + 1);

        g2.drawString("Fare :", 3, ct0, Graphics.TOP | Graphics.LEFT);
        g2.drawString(m_priceinrecord[m_currleg][ammapline[m_currleg][m_currrow + scrollfactor]], m_widthofpopup - 3, ct0, Graphics.TOP | Graphics.RIGHT);
        ct0 = ct0 + (linelncr + 1);

        g2.drawString("Departure :", 3, ct0, Graphics.TOP | Graphics.LEFT);
        g2.drawString(m_departuretimearr[m_currleg][ammapline[m_currleg][m_currrow + scrollfactor]], m_widthofpopup - 3, ct0, Graphics.TOP | Graphics.RIGHT);
        ct0 = ct0 + (linelncr + 1);

        g2.drawString("Arrival :", 3, ct0, Graphics.TOP | Graphics.LEFT);
        g2.drawString(m_arrtimearr[m_currleg][ammapline[m_currleg][m_currrow + scrollfactor]], m_widthofpopup - 3, ct0, Graphics.TOP | Graphics.RIGHT);
        ct0 = ct0 + (linelncr + 1);

        g2.drawString("Duration :", 3, ct0, Graphics.TOP | Graphics.LEFT);
        g2.drawString(m_traveldurationarr[m_currleg][ammapline[m_currleg][m_currrow + scrollfactor]], m_widthofpopup - 3, ct0, Graphics.TOP | Graphics.RIGHT);
        ct0 = ct0 + (linelncr + 1);

        g2.drawString("Stoppage :", 3, ct0, Graphics.TOP | Graphics.LEFT);
        // The text no is shown as 0 stops; otherwise the text before the first '(' is shown.
        if (m_stoppagesarr[m_currleg][ammapline[m_currleg][m_currrow + scrollfactor]].equals("no"))
        {
            g2.drawString("0", m_widthofpopup - 3, ct0, Graphics.TOP | Graphics.RIGHT);
        }
        else
        {
            g2.drawString(m_stoppagesarr[m_currleg][ammapline[m_currleg][m_currrow + scrollfactor]].substring(0, m_stoppagesarr[m_currleg][ammapline[m_currleg][m_currrow + scrollfactor]].indexOf("(")), m_widthofpopup - 3, ct0, Graphics.TOP | Graphics.RIGHT);
        }

        g2.drawRect(0, 0, alldetailimage.getWidth() - 1, alldetailimage.getHeight() - 1);
        g2.drawRect(1, 1, alldetailimage.getWidth() - 2, alldetailimage.getHeight() - 2);

        // The bottom bar is anchored at the popup's bottom edge, under the Book Now and Cancel
        // labels that handleKeyAction maps to the left and right soft keys.
        g2.drawImage(Theme.bottomBar, 0, popupheight, Graphics.BOTTOM | Graphics.LEFT);

        g2.setColor(255, 255, 255);
        g2.drawString("Book Now", 4, (popupheight - 2), Graphics.BOTTOM | Graphics.LEFT);
        g2.drawString("Cancel", popupwidth - 2, (popupheight - 2), Graphics.BOTTOM | Graphics.RIGHT);

        return alldetailimage;
    }

    /**
     * Cuts the text to the airline column width, marking a cut with ".."
     */
    private String truncateToWidth(String apname)
    {
        // Drops characters from the end one at a time until the text fits
        // widthofcolumnwithoperation, then appends .. if anything was cut. For example, a name
        // that fits after losing its last three characters comes back as the rest plus .., a name
        // that already fits is returned whole, and an empty one comes back empty.
        textLength = apname.length();
        StringBuffer sb = new StringBuffer(apname);
        for (int j = textLength - 1; j >= 0; j--)
        {
            if (Theme.smallBoldFont.stringWidth(new String(sb)) > widthofcolumnwithoperation)
            {
                sb.deleteCharAt(j);
            }
            else
            {
                if (sb.length() < textLength)
                {
                    sb.append("..");
                }
                // Setting j to -1 ends the loop once the text fits.
                j = -1;
            }
        }

        return sb.toString();
    }

    /**
     * Draws the bottom bar, then either the Options and Back labels or the open option menu above
     * the bottom bar, with the sort submenu beside it when that is open. Highlight positions come
     * from m_mainlistiterator and m_subseliterator, so both must stay between 0 and 3.
     */
    private void paintOptionMenu(Graphics g)
    {
        g.drawImage(Theme.bottomBar, 0, Theme2.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        if (!optionsvisible)
        {
            g.setColor(255, 255, 255);
            g.setFont(Theme2.normalFont);
            g.drawString("Options", 1, Theme2.screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("Back", Theme2.screenWidth - 1, Theme2.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
            return;
        }

        g.setFont(Theme2.smallFont);

        // The menu width fits the longest entry plus margins and is at least half the table width.
        int textwidth = 6 + Theme2.smallFont.stringWidth("Book this Flight ");
        int menuheight = (Theme2.smallFontHeight + 2) * detailoptionarr.length + 6;
        int menuwidth = textwidth + 5;
        // Entries start 2 pixels below the menu's top edge and step down by smallFontHeight + 2.
        int itemy = Theme2.screenHeight - menuheight - (Theme.bottomBarHeight - 2);

        if (menuwidth < m_widthofpopup / 2)
        {
            menuwidth = m_widthofpopup / 2;
        }

        g.setColor(Theme2.colorDarkText);
        g.fillRect(0, Theme2.screenHeight - menuheight - Theme.bottomBarHeight, menuwidth, menuheight);
        g.setColor(0xF0F0E0);
        g.fillRect(1, Theme2.screenHeight - menuheight - (Theme.bottomBarHeight - 2), menuwidth - 2, menuheight - 4);
        g.setColor(Theme2.colorDarkText);

        for (int i = 0; i < detailoptionarr.length; i++)
        {
            if (i == m_mainlistiterator)
            {
                g.setColor(Theme2.colorSelection);
                g.fillRect(2, itemy + 1, menuwidth - 4, Theme2.smallFontHeight + 2);
                g.setColor(0xF0F0E0);
            }

            // arrow marks the entry that opens the sort menu
            if (i == 2)
            {
                // The arrow is right aligned 8 pixels inside the menu's right edge, on the Sort By
                // row.
                g.drawImage(upimage, menuwidth - 8, itemy + 2, Graphics.TOP | Graphics.RIGHT);
            }

            g.setColor(Theme2.colorDarkText);
            g.drawString(detailoptionarr[i], 6, itemy + 2, Graphics.TOP | Graphics.LEFT);
            itemy += Theme2.smallFontHeight + 2;
        }

        if (subsvisible)
        {
            // for submenu
            int sub_xaxis = menuwidth - 10;
            g.setFont(Theme2.smallFont);

            // The submenu width fits Departure time, its longest entry, plus room for the tick.
            int subtextwidth = 6 + Theme2.smallFont.stringWidth("Departure time");
            int submenuheight = (Theme2.smallFontHeight + 2) * sortbyarr.length + 6;
            int subwidth = subtextwidth + 10;
            // Submenu rows start 2 pixels below its top, which sits 8 pixels above the bottom bar.
            int ct0 = Theme2.screenHeight - submenuheight - (Theme.bottomBarHeight + 6);

            // The submenu opens 10 pixels left of the menu's right edge, and moves further left
            // when it would come closer than 10 pixels to the screen's right edge.
            if (sub_xaxis + subwidth > Theme2.screenWidth - 10)
            {
                sub_xaxis = (Theme2.screenWidth - 10) - subwidth;
            }

            g.setColor(Theme2.colorDarkText);
            g.fillRect(sub_xaxis, Theme2.screenHeight - submenuheight - Theme.bottomBarHeight - 8, subwidth, submenuheight);
            g.setColor(0xF0F0E0);
            g.fillRect(sub_xaxis + 1, Theme2.screenHeight - submenuheight - (Theme.bottomBarHeight + 6), subwidth - 2, submenuheight - 4);
            g.setColor(Theme2.colorDarkText);

            for (int i = 0; i < sortbyarr.length; i++)
            {
                if (i == m_subseliterator)
                {
                    g.setColor(Theme2.colorSelection);
                    g.fillRect(sub_xaxis + 2, ct0 + 1, subwidth - 4, Theme2.smallFontHeight + 2);
                    g.setColor(0xF0F0E0);
                }

                // tick marks the active sort order
                if (i == m_activesort)
                {
                    g.drawImage(rightimage, sub_xaxis + 2, ct0 + 3, Graphics.TOP | Graphics.LEFT);
                }

                g.setColor(Theme2.colorDarkText);
                g.drawString(sortbyarr[i], sub_xaxis + 12, ct0 + 2, Graphics.TOP | Graphics.LEFT);
                ct0 += Theme2.smallFontHeight + 2;
            }
        }
        // Soft key labels for the open menu, matching the left soft key choosing and the right
        // soft key closing.
        g.setColor(255, 255, 255);
        g.setFont(Theme2.normalFont);
        g.drawString("Select", 1, Theme2.screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("Cancel", Theme2.screenWidth - 1, Theme2.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Reorders ammapline for the shown leg by the chosen column, leaving the column arrays
     * untouched. Prices are compared as whole integers; the other columns compare the hours before
     * the first ':' and, on equal hours, the minutes after it. A bubble sort makes length passes
     * over neighbouring pairs, swapping the parsed keys and the mapping together. It swaps only on
     * a strictly smaller key, so equal entries keep their record order.
     */
    private void sortbydata(int rowselection_sort) // 0 price, 1 duration, 2 departure time, 3 arrival time
    {
        String[] ordvals = null;

        switch (rowselection_sort)
        {
            case 0:
                ordvals = m_priceinrecord[m_currleg];
                break;
            case 1:
                ordvals = m_traveldurationarr[m_currleg];
                break;
            case 2:
                ordvals = m_departuretimearr[m_currleg];
                break;
            case 3:
                ordvals = m_arrtimearr[m_currleg];
                break;
        }
        // Parsed sort keys by list position, sized to the leg's flight count rather than to the
        // column length.
        int[] values = new int[manyflightscount[m_currleg]];

        try
        {
            for (int i = 0; i < manyflightscount[m_currleg]; i++)
            {
                // the price is compared as it is, times by their hours
                ammapline[m_currleg][i] = i;
                if (rowselection_sort == 0)
                {
                    // A price that is not a plain integer throws here, and the catch prints it.
                    values[i] = Integer.parseInt(ordvals[i]);
                }
                else
                {
                    // For example, 09:45 gives the key 9.
                    values[i] = Integer.parseInt(ordvals[i].substring(0, ordvals[i].indexOf(":")));
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("initialzing excpeitn " + e);
        }

        try
        {
            int j                  = 0;
            int itemp              = 0;
            int length             = manyflightscount[m_currleg];
            for (int i = 0; i < length; i++)
            {
                for (j = 0; j < length - 1; j++)
                {
                    if (values[j + 1] < values[j])
                    {
                        itemp = values[j];
                        values[j] = values[j + 1];
                        values[j + 1] = itemp;
                        // swapping
                        itemp = ammapline[m_currleg][j];
                        ammapline[m_currleg][j] = ammapline[m_currleg][j + 1];
                        ammapline[m_currleg][j + 1] = itemp;
                    }
                    else if (values[j + 1] == values[j])
                    {
                        // equal hours, compare the minutes
                        if (rowselection_sort != 0)
                        {
                            // ordvals is in record order, so the minutes are read through the
                            // mapping. For example, 09:45 and 09:10 tie on 9, and since 10 < 45
                            // the swap puts 09:10 in front.
                            int colon1 = ordvals[ammapline[m_currleg][j + 1]].indexOf(":");
                            int colon2 = ordvals[ammapline[m_currleg][j]].indexOf(":");
                            int length1 = ordvals[ammapline[m_currleg][j + 1]].length();
                            int length2 = ordvals[ammapline[m_currleg][j]].length();
                            if (Integer.parseInt(ordvals[ammapline[m_currleg][j + 1]].substring(colon1 + 1, length1))
                                    < Integer.parseInt(ordvals[ammapline[m_currleg][j]].substring(colon2 + 1, length2)))
                            {
                                itemp = values[j];
                                values[j] = values[j + 1];
                                values[j + 1] = itemp;
                                // swapping
                                itemp = ammapline[m_currleg][j];
                                ammapline[m_currleg][j] = ammapline[m_currleg][j + 1];
                                ammapline[m_currleg][j + 1] = itemp;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("Exception sorting " + e);
        }
    }

}
