/*
 * Checks the app's rules directly against one MIDlet shared by every test, which Phone starts once
 * in the headless emulator before the class runs. Widget tests build their own DatePicker,
 * EditField, ChoiceList, ChoiceGroup and OptionMenu objects and feed key codes straight into them,
 * with no event queue. Search, fare and paint tests drive the shared canvas's searchForm and
 * airlineScreen, then poll for screen numbers and alerts through Phone. JUnit fixes no test order,
 * so each such test first sets what it relies on, such as returnTrip, the shown canvas and a
 * freshly built search URL. Fetcher, cipher and store tests work against Phone's local server, the
 * JCE and the emulator's in-memory record stores.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of the form items and engine, the search and fare answers, the fetcher, ciphers and stores. */
public class RulesTest {

    /**
     * A one-way query for one adult in class E. The fetcher test expects the server to record its
     * path part twice, once bare and once with &sid= and the session id appended.
     */
    static final String SEARCH = "http://search.example/voyagofinal/voyagosearch.aspx?type=O&origin=DEL"
        + "&destination=BOM&ddate=22/12/2026&rdate=22/12/2026&ADT=1&CHD=0&INF=0&class=E&flightairline=ALL";
    /** One-way records in the server layout; the dearer comes first. */
    static final String AI101 = "[2:10,3500,3500,2600,0,900,0,450,3950,07:00,09:10,AI101,Air India,no]";
    /**
     * As the assertions read these records, the first field is the duration, the ninth the total
     * fare, then come departure, arrival, flight number and airline name. This total, 3650, is
     * below AI101's 3950, so price order puts it first.
     */
    static final String W301 = "[2:05,3200,3200,2400,0,800,0,450,3650,06:00,08:05,9W301,Jet Airways,no]";

    /**
     * Phone.fresh starts the server and the output capture only on the first call in the JVM, then
     * launches a new MIDlet with memory record stores and waits for screen 1.
     */
    @BeforeClass
    public static void up() throws Exception {
        Phone.fresh();
    }

    static void type(Component c, String digits) {
        // Each char goes in as its int code, so '7' arrives as key code 55, the code of the
        // phone's 7 key.
        digits.chars().forEach(c::onKeyPress);
    }

    static void keys(OptionMenu m, int... codes) {
        // The calls skip the canvas. As these tests use them, -1 and -2 move up and down, -5
        // fires, and -6 and -7 are the soft keys.
        Arrays.stream(codes).forEach(m::handleKey);
    }

    static void keys(AirlineScreen a, int... codes) {
        // Same codes as for OptionMenu, sent to the results screen's own key handler.
        Arrays.stream(codes).forEach(a::handleKeyAction);
    }

    static void window(ChoiceList c, int selected, int first, int offset) {
        // Every call in this file passes an offset equal to selected minus first, the selection's
        // row inside a window that lastVisible fixes at four rows.
        assertEquals("selected", selected, c.selectedIndex);
        assertEquals("first visible", first, c.firstVisible);
        assertEquals("last visible", first + 3, c.lastVisible);
        assertEquals("offset", offset, c.scrollOffset);
    }

    static String[] names(String prefix, int n) {
        // Labels prefix0 to prefix(n-1), so lists of any length can be built without text that
        // matters.
        String[] s = new String[n];
        for (int i = 0; i < n; i++) {
            s[i] = prefix + i;
        }
        return s;
    }

    /** Waits until the canvas is shown and every queued display change has run. */
    static void noAlert() throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local variable.
        boolean[] drained = {false};
        if (Phone.current() != Phone.canvas) {
            // Puts back the canvas in place of any alert an earlier test left, so a stale alert
            // cannot be read as this test's answer.
            Phone.midlet.display.setCurrent(Phone.canvas);
        }
        // callSerially runs the lambda after the serial events queued before it. Once the flag is
        // set, earlier display changes have run, and the wait then checks that none of them
        // replaced the canvas.
        Phone.midlet.display.callSerially(() -> drained[0] = true);
        Phone.waitFor("the canvas", () -> drained[0] && Phone.current() == Phone.canvas);
    }

    /** A one-way results answer on the canvas: screen 5 with the menu screen filled. */
    static AirlineScreen showResults() throws Exception {
        FlightSearchForm f = Phone.canvas.searchForm;
        // False makes the search one-way, and the answer below has no $, which matches a one-way
        // answer.
        f.returnTrip = false;
        // The URL is built first, as a real search would, and must not carry the error prefix. The
        // search test later expects the form's passengerCounts and airports to reach the results.
        assertFalse(f.buildSearchUrl().startsWith("ERRORR"));
        f.handleResponse("{" + AI101 + W301 + "}");
        // waitScreen also waits until the transition is over, so the airlineScreen read next is
        // the one being shown.
        Phone.waitScreen(5);
        return Phone.canvas.airlineScreen;
    }

    @Test
    public void datePickerEntryCapsFieldMovesAndClamp() {
        DatePicker d = new DatePicker("D");
        // Focus starts editing at field 1, the day.
        d.focus();
        assertEquals(1, d.editField);
        // Typing caps the day at 31 as the keys arrive, so 3 then 2 gives 31, not 32.
        type(d, "32");
        assertEquals(31, d.day);
        type(d, "12"); // a key after a two-digit day starts over
        assertEquals(12, d.day);
        // onHide moves to the next field. The fields are bounded at 1 and 3 and do not wrap: two
        // onShow from 2 stop at 1, three onHide from 1 stop at 3.
        d.onHide();
        // The month caps at 12 the same way the day caps at 31.
        type(d, "13");
        assertEquals(12, d.month);
        d.onHide();
        type(d, "2024");
        assertEquals(2024, d.year);
        type(d, "26"); // the fifth key starts a new year
        assertEquals(26, d.year);
        // Leaving the year with two digits typed completes it, so 26 becomes 2026.
        d.onShow();
        assertEquals(2, d.editField);
        assertEquals(2026, d.year);
        type(d, "3"); // moving clears the typed state: the key replaces the month
        assertEquals(3, d.month);
        d.onShow(); d.onShow();
        assertEquals(1, d.editField);
        d.onHide(); d.onHide(); d.onHide();
        assertEquals(3, d.editField);
        assertEquals("12/03/2026", d.getDateString());

        d.focus();
        // Typing does not clamp a day to its month: 31 is kept until blur, which ends editing
        // (field 0) and cuts April's 31 to 30.
        type(d, "31"); d.onHide(); type(d, "04"); d.onHide(); type(d, "2026");
        d.blur();
        assertEquals(0, d.editField);
        assertEquals("30/04/2026", d.getDateString());
        // Pairs of year and expected February length, following the Gregorian rule: 2100 is
        // divisible by 100 but not 400, so 28; 2000 is divisible by 400, so 29.
        int[][] february = {{2027, 28}, {2028, 29}, {2100, 28}, {2000, 29}};
        for (int[] c : february) {
            d.day = 30; d.month = 2; d.year = c[0];
            d.blur();
            assertEquals("30 February in " + c[0], c[1], d.day);
        }
        // On blur, a month of 00 and a day of 0 both become 1, and years are held to the range
        // 1900 to 2100.
        d.focus(); d.onHide(); type(d, "00"); d.blur();
        assertEquals(1, d.month);
        d.focus(); type(d, "0"); d.blur();
        assertEquals(1, d.day);
        d.year = 1850; d.blur();
        assertEquals(1900, d.year);
        d.year = 2300; d.blur();
        assertEquals(2100, d.year);
        // getDateString reads the fields as they stand, without a blur, and pads day and month to
        // two digits in dd/mm/yyyy order.
        d.day = 5; d.month = 11; d.year = 2024;
        assertEquals("05/11/2024", d.getDateString());
        d.month = 3;
        assertEquals("05/03/2024", d.getDateString());
        d.day = 15;
        assertEquals("15/03/2024", d.getDateString());
    }

    @Test
    public void editFieldReplacesAppendsDeletesAndBlursEmptyToZero() {
        // The field is loaded with "1" and takes at most 2 characters.
        EditField e = new EditField(Phone.canvas, "Label", "1", Theme2.screenWidth, 2, false);
        e.focus();
        // The first key after focus replaces the loaded "1" instead of appending.
        type(e, "7");
        assertEquals("7", e.getValue());
        // Only the 3 is kept: the 5 would pass the two-character limit.
        type(e, "35");
        assertEquals("73", e.getValue());
        // onUpdate deletes the last character, one per call.
        e.onUpdate();
        assertEquals("7", e.getValue());
        e.onUpdate(); e.onUpdate();
        assertEquals("", e.getValue());
        // An empty unmasked field becomes "0" on blur.
        e.blur();
        assertEquals("0", e.getValue());
        e.focus(); type(e, "98"); e.blur();
        e.focus(); e.onUpdate(); e.blur(); // deletes from the loaded value too
        assertEquals("9", e.getValue());
        e.paint(Image.createImage(Theme2.screenWidth, 60).getGraphics(), 0); // label shown, not masked

        // A masked field loaded empty with room for four characters. Deleting all it holds leaves
        // "" after blur, where the first field became "0".
        EditField pin = new EditField(Phone.canvas, "PIN", "", Theme2.screenWidth, 4, false);
        pin.setMasked(true);
        pin.focus(); type(pin, "12");
        pin.onUpdate(); pin.onUpdate(); pin.blur();
        assertEquals("", pin.getValue());
        pin.focus(); type(pin, "34"); pin.blur();
        pin.focus(); pin.onUpdate(); pin.blur(); // one digit off a loaded value
        assertEquals("3", pin.getValue());
    }

    @Test
    public void choiceListAndGroupMoves() {
        // Ten items with the selection at 0. The window shows four rows and scrolls only when the
        // selection leaves it.
        ChoiceList c = new ChoiceList("T", names("c", 10), 0);
        c.moveUp(); // nothing above the first
        window(c, 0, 0, 0);
        for (int i = 0; i < 3; i++) {
            c.moveDown();
        }
        window(c, 3, 0, 3);
        // The fourth move down passes the window's last row, so the window slides by one and the
        // selection stays on the bottom row.
        c.moveDown();
        window(c, 4, 1, 3);
        for (int i = 0; i < 6; i++) {
            c.moveDown();
        }
        window(c, 9, 6, 3);
        c.moveUp();
        window(c, 8, 6, 2);
        // From 8 the first two ups stay in the window. The rest pull the window up with the
        // selection, leaving it on the top row at 3.
        for (int i = 0; i < 5; i++) {
            c.moveUp();
        }
        window(c, 3, 3, 0);
        // Expanding keeps the window where it is.
        c.moveDown();
        c.toggleExpanded();
        assertTrue(c.expanded);
        window(c, 4, 3, 1);
        c.toggleExpanded();
        assertFalse(c.expanded);
        window(c, 4, 4, 0); // collapsing puts the selection at the top
        for (int i = 0; i < 4; i++) {
            c.moveDown();
        }
        c.toggleExpanded(); c.toggleExpanded();
        window(c, 8, 5, 3); // among the last four: the window stays
        c.toggleExpanded();
        c.blur();
        assertFalse(c.expanded);
        // A list built with its selection in the first four rows starts with the window at the
        // top. The next checks show a selection among the last four starting in the last window,
        // and any other starting on the top row.
        c = new ChoiceList("T", names("c", 10), 2);
        window(c, 2, 0, 2);
        c.toggleExpanded(); c.toggleExpanded();
        window(c, 2, 2, 0);
        c.moveUp(); // the window snaps to the top, the highlight stays on the selection
        window(c, 1, 0, 1);
        window(new ChoiceList("T", names("c", 10), 7), 7, 6, 1);
        window(new ChoiceList("T", names("c", 20), 5), 5, 5, 0);
        c = new ChoiceList("T", names("c", 3), 0);
        // With three items, the 3 key has no matching item, so nothing moves.
        c.onKeyPress('3'); // no item at the key's position
        window(c, 0, 0, 0);
        c.toggleExpanded();
        // Paints an expanded list shorter than the window; the test passes as long as painting
        // throws nothing.
        c.paint(Image.createImage(Theme2.screenWidth, Theme2.screenHeight).getGraphics(), 0);

        ChoiceList k = new ChoiceList("K", names("k", 78), 0);
        // The test expects digit keys to jump the selection and put it on the top row: 3 to 21, 8
        // to 68, 2 back to 0. 1 and 9 leave it where it is.
        k.onKeyPress('3');
        window(k, 21, 21, 0);
        k.onKeyPress('8');
        window(k, 68, 68, 0);
        k.onKeyPress('1'); k.onKeyPress('9');
        window(k, 68, 68, 0);
        k.onKeyPress('2');
        window(k, 0, 0, 0);
        // With keysEnabled false, digit keys are ignored.
        k.keysEnabled = false;
        k.onKeyPress('5');
        window(k, 0, 0, 0);

        // The radio's focus is bounded to 0 to 2, and updateSelection selects the focused choice.
        ChoiceGroup radio = new ChoiceGroup("R", names("r", 3), 100);
        assertTrue(radio.isFirst());
        radio.moveUp();
        assertEquals(0, radio.focusIndex);
        radio.moveDown(); radio.moveDown(); radio.moveDown();
        assertEquals(2, radio.focusIndex);
        assertTrue(radio.isLast());
        radio.updateSelection();
        assertEquals(2, radio.selectedIndex);
        radio.moveUp(); radio.updateSelection();
        assertEquals(1, radio.selectedIndex);
        // A group with an empty label and one item acts as a checkbox: isFirst and isLast both
        // hold, and updateSelection switches selectedIndex between 0 and 1.
        ChoiceGroup box = new ChoiceGroup("", new String[] {"x"}, 100);
        assertTrue(box.isFirst() && box.isLast());
        box.updateSelection();
        assertEquals(1, box.selectedIndex);
        box.updateSelection(); // toggles back
        assertEquals(0, box.selectedIndex);
    }

    @Test
    public void optionMenuMovesFocusAndRoutesKeys() {
        ChoiceGroup radio = new ChoiceGroup("R", new String[] {"A", "B"}, 100);
        DatePicker off = new DatePicker("Off");
        off.active = false;
        EditField count = new EditField(Phone.canvas, "N", "1", Theme2.screenWidth, 2, false);
        count.setLabelHidden(true);
        ChoiceList list = new ChoiceList("L", names("l", 3), 0);
        list.keysEnabled = false;
        ChoiceGroup box = new ChoiceGroup("", new String[] {"C"}, 100);
        DatePicker date = new DatePicker("On");
        // Menu positions: 0 radio, 1 display panel, 2 inactive date, 3 edit field, 4 list without
        // digit keys, 5 checkbox, 6 active date.
        OptionMenu m = new OptionMenu();
        m.addItem(radio, OptionMenu.TYPE_CHOICE_GROUP);
        m.addItem(new DetailPanel("P", names("k", 8), names("v", 8)), OptionMenu.TYPE_DISPLAY);
        m.addItem(off, OptionMenu.TYPE_DATE_PICKER);
        m.addItem(count, OptionMenu.TYPE_EDIT_FIELD);
        m.addItem(list, OptionMenu.TYPE_CHOICE_LIST);
        m.addItem(box, OptionMenu.TYPE_CHOICE_GROUP);
        m.addItem(date, OptionMenu.TYPE_DATE_PICKER);

        keys(m, -2, -5); // the radio group moves inside itself first
        assertEquals(0, m.selected);
        assertEquals(1, radio.selectedIndex);
        keys(m, -2); // skips the display item and the inactive date
        assertEquals(3, m.selected);
        assertFalse(radio.focused);
        assertTrue(count.active);
        // Moving up also skips inactive and display items, and leaving the field clears its active
        // flag.
        keys(m, -1);
        assertEquals(0, m.selected);
        assertFalse(count.active);
        // The radio's focus is already on its last choice, so down leaves it for the field. 4
        // replaces the loaded 1, 2 appends, 7 passes the limit, -8 deletes the 2. The side keys
        // leave focus on the field.
        keys(m, -2, '4', '2', '7', -8, -3, -4);
        assertEquals(3, m.selected);
        assertEquals("4", count.getValue());
        // Fire expands the list. While it is expanded, up and down move inside it and not through
        // the menu: down, down, up ends on item 1.
        keys(m, -2, -5, -2, -2, -1);
        assertEquals(4, m.selected);
        assertTrue(list.expanded);
        assertEquals(1, list.selectedIndex);
        keys(m, -5, -2, -5); // a single checkbox leaves at once
        assertFalse(list.expanded);
        assertEquals(1, box.selectedIndex);
        // In the date, -4 moves from day to month and -3 moves back, which leaves the picker on
        // field 1. The menu has scrolled so the last item stays in view.
        keys(m, -2, '0', '9', -4, '1', '1', -3, -8);
        assertEquals(6, m.selected);
        assertEquals(1, date.editField);
        assertTrue(date.getDateString(), date.getDateString().startsWith("09/11/"));
        assertTrue(m.scrollY > 0);
        // reset returns focus to the first item, clears the scroll, ends date editing and gives
        // the radio its focus back.
        m.reset();
        assertEquals(0, m.selected);
        assertEquals(0, m.scrollY);
        assertEquals(0, date.editField);
        assertTrue(radio.focused);
        keys(m, -2, -2, -2, -2);
        assertEquals(6, m.selected);
        assertTrue(m.scrollY > 0);
        keys(m, -1, -1, -1, -1); // back up to the top scrolls back
        assertEquals(0, m.scrollY);
        // Once the menu is at the top, further ups move inside the radio group and stop at its
        // first choice.
        keys(m, -1, -1);
        assertEquals(0, m.selected);
        assertEquals(0, radio.focusIndex);
        // With the first date active again it becomes a stop. Two downs move the radio to its last
        // choice, then into the date, which opens on its day field.
        off.active = true;
        keys(m, -2, -2);
        assertEquals(2, m.selected);
        assertEquals(1, off.editField);
    }

    @Test
    public void optionMenuSoftKeysChooseOptions() {
        // Collects the labels of chosen options in the order the listener gets them.
        List<String> chosen = new ArrayList<String>();
        OptionListener recorder = new OptionListener() {
            public void onOptionSelected(Option option) {
                chosen.add(option.label);
            }
        };
        ChoiceGroup radio = new ChoiceGroup("R", new String[] {"A", "B"}, 100);
        OptionMenu m = new OptionMenu();
        m.addItem(radio, OptionMenu.TYPE_CHOICE_GROUP);
        m.addOption(new Option("Go", 1));
        m.addOption(new Option("Back", 2));
        m.addOption(new Option("Help", 3));
        m.setListener(recorder);
        // The -6 after -7 opens the option list; its index starts at 0.
        keys(m, -7, -6);
        assertTrue(m.optionsVisible);
        keys(m, -1, -2, -2, -2); // bounded, and the form gets no keys
        assertEquals(1, m.optionIndex);
        assertEquals(0, radio.focusIndex);
        // Fire chooses the highlighted option, index 1, "Back", and closes the list.
        keys(m, -5);
        assertFalse(m.optionsVisible);
        keys(m, -6, -2, -7); // closed without a choice
        assertFalse(m.optionsVisible);
        keys(m, -6, -6); // reopened at the first option
        assertEquals(Arrays.asList("Back", "Help", "Go"), chosen);

        // A menu with a single option: the key that would open the list chooses that option at
        // once, and no list stays open.
        OptionMenu one = new OptionMenu();
        one.addOption(new Option("Pay", 1));
        one.setListener(recorder);
        keys(one, -7, -6);
        assertFalse(one.optionsVisible);
        assertEquals(Arrays.asList("Back", "Help", "Go", "Pay"), chosen);
    }

    @Test
    public void searchAnswerKindsAlertOrShowResults() throws Exception {
        FlightSearchForm f = Phone.canvas.searchForm;
        // Earlier tests may have left an alert or a different display; this starts from the
        // canvas.
        noAlert();
        int before = Phone.canvas.screen;
        // CANCEL shows no alert and leaves the screen as it was.
        f.handleResponse("CANCEL");
        assertSame(Phone.canvas, Phone.current());
        assertEquals(before, Phone.canvas.screen);
        // Answers paired with the exact alert text expected. The last two texts differ only in the
        // case of "available", so each of these two round-trip cases has its own message.
        String[][] cases = {
            {"{$}", "desired flight not found"},
            {"Error: no such session", "Flight for this request is not Available: "},
            {"CEror Network Problem!", "Sorry! network connection not available"},
            {"DErorNot Found 404", "network/server Temporarily unavailable or too busy"},
            {"Info.", "Sorry! No Results Found That Match Your Request."},
            {"Info: no flights on this route", "Sorry! No Results Found That Match Your Request."},
            {"", "Sorry! No Results Found That Match Your Request."},
            {"OK", "Sorry! No Results Found That Match Your Request."},
            {"Security Application not authorized", "Sorry! network connection not available"},
            {"{" + AI101 + "$}", "Return flight not Available"}, // a round trip without return flights
            {"{" + AI101 + "}", "Return flight not available"}};
        // A round trip, so the last two answers reach the return-flight checks.
        f.returnTrip = true;
        for (String[] c : cases) {
            f.handleResponse(c[0]);
            // Phone.alert waits for the alert, reads its text and puts the canvas back.
            assertEquals(c[0], c[1], Phone.alert());
            noAlert();
            // Every failed answer leaves the canvas on screen 2.
            assertEquals(2, Phone.canvas.screen);
        }
        AirlineScreen a = showResults();
        assertTrue(a.onewayflight);
        // ammapline[0] maps each shown row to a record index. Price order puts the 3650 record
        // first and the 3950 record second, which is the reverse of the answer's order.
        assertEquals("3650", a.m_priceinrecord[0][a.ammapline[0][0]]);
        assertEquals("3950", a.m_priceinrecord[0][a.ammapline[0][1]]);
        int first = a.ammapline[0][0];
        assertEquals("9W301 Jet Airways 2:05 06:00 08:05", a.m_flightnumberarr[0][first] + " " + a.m_arlinearr[0][first]
            + " " + a.m_traveldurationarr[0][first] + " " + a.m_departuretimearr[0][first] + " " + a.m_arrtimearr[0][first]);
        assertArrayEquals(f.passengerCounts, a.m_passengercount);
        assertArrayEquals(f.airports, a.m_airportsarr);
    }

    static void sortBy(AirlineScreen a, int order) {
        // -6 opens the menu, two downs reach Sort By, fire opens its submenu, and each extra down
        // moves one step down the orders: 0 price, 1 duration, 2 departure, 3 arrival. The final
        // fire applies the chosen order.
        keys(a, -6, -2, -2, -5);
        for (int i = 0; i < order; i++) {
            a.handleKeyAction(-2);
        }
        a.handleKeyAction(-5);
    }

    @Test
    public void airlineScreenSortsByPriceDurationAndTimes() {
        // A screen of its own, so the shared results screen is left alone.
        AirlineScreen a = new AirlineScreen(Phone.midlet.display, Phone.canvas);
        String[][] details = new String[8][4];
        // Row 7 of the details holds the prices. 5000, 3000, 4000, 3500 sort to records 1, 3, 2,
        // 0.
        details[7] = new String[] {"5000", "3000", "4000", "3500"};
        // Arguments after the names: details, then departure, duration and arrival times, flight
        // numbers, flags, and the return records, null for a one-way trip.
        java.util.function.Consumer<String> search = returns -> a.setinitialvalues(new String[] {"22/12/2026",
            "22/12/2026"}, new String[] {"1", "0", "0"}, new String[] {"Delhi", "Mumbai"}, names("A", 4), details,
            new String[] {"09:45", "09:05", "06:00", "12:00"}, new String[] {"2:30", "1:45", "2:05", "3:00"},
            new String[] {"12:15", "11:40", "08:05", "11:10"}, names("F", 4), new String[] {"no", "no", "no", "no"},
            returns);
        Runnable load = () -> search.accept(null);
        load.run();
        int[] byPrice = {1, 3, 2, 0};
        assertArrayEquals(byPrice, a.ammapline[0]);
        // Duration 1:45 < 2:05 < 2:30 < 3:00 gives 1, 2, 0, 3. Departures 06:00 < 09:05 < 09:45 <
        // 12:00 give 2, 1, 0, 3. Arrivals 08:05 < 11:10 < 11:40 < 12:15 give 2, 3, 1, 0.
        int[][] orders = {{1, 2, 0, 3}, {2, 1, 0, 3}, {2, 3, 1, 0}}; // minutes settle equal hours
        for (int order = 1; order <= 3; order++) {
            sortBy(a, order);
            assertArrayEquals("order " + order, orders[order - 1], a.ammapline[0]);
            assertEquals(order, a.m_activesort);
            assertFalse(a.optionsvisible || a.subsvisible);
        }
        keys(a, -6, -2, -2, -5, -2, -7); // closed without applying
        assertFalse(a.optionsvisible || a.subsvisible);
        keys(a, -6, -2, -2, -6); // Select on Sort By: the submenu is shown beside the menu
        assertTrue(a.optionsvisible && a.subsvisible);
        // The right soft key closes both the menu and the submenu, and the arrival order is kept.
        keys(a, -7);
        assertArrayEquals(orders[2], a.ammapline[0]);
        sortBy(a, 0);
        assertArrayEquals(byPrice, a.ammapline[0]);
        assertEquals("3000", a.m_priceinrecord[0][a.ammapline[0][0]]);
        sortBy(a, 2);
        load.run(); // a new search is shown by price again
        assertArrayEquals(byPrice, a.ammapline[0]);
        assertEquals(0, a.m_activesort);
        search.accept(W301); // a round trip after a one way one
        assertFalse(a.onewayflight);
        // The one return record passed gives a count of 1.
        assertEquals(1, a.returncount);
    }

    @Test
    public void fareAnswerSamePriceReviewsChangedPriceAsksErrorUnavailable() throws Exception {
        // A fare answer with the total unchanged, 3650, goes straight to the review, screen 6.
        AirlineScreen a = showResults();
        a.FareResponse(W301);
        Phone.waitScreen(6);
        String[] review = Phone.canvas.reviewScreen.departFields;
        // The review's first three depart fields are price, flight number and departure time.
        assertEquals("3650 9W301 06:00", review[0] + " " + review[1] + " " + review[2]);

        showResults();
        // A higher total opens the message screen in state 2 with Continue and writes the new
        // price into the record.
        a.FareResponse(W301.replace("3650", "4050"));
        Phone.waitScreen(10);
        MessageScreen s = Phone.canvas.messageScreen;
        assertEquals(2, s.state);
        assertEquals("Continue", s.leftLabel);
        assertTrue(s.text, s.text.contains("Old departure Price: 3650 & New departure Price:4050"));
        assertEquals("4050", a.m_priceinrecord[0][a.ammapline[0][0]]);

        showResults();
        // "Error" gives the unavailable message with Ok and state 0.
        a.FareResponse("Error");
        Phone.waitScreen(10);
        assertTrue(s.text, s.text.startsWith("Unfortunately due to high demand, the fare chosen by you is no longer"));
        assertEquals("Ok 0", s.leftLabel + " " + s.state); // not the Continue of the price change

        // a round trip with more returns than departures: the last return is reached and booked
        String returns = "";
        // Twenty return records with flight numbers ending 10 to 29, all with the same fare.
        for (int i = 10; i < 30; i++) {
            returns += W301.replace("9W301", "9W3" + i);
        }
        FlightSearchForm f = Phone.canvas.searchForm;
        f.returnTrip = true;
        assertFalse(f.buildSearchUrl().startsWith("ERRORR"));
        f.handleResponse("{" + AI101 + W301 + "$" + returns + "}");
        Phone.waitScreen(5);
        // The soft key and fire here leave the results on screen 5. The nineteen downs that follow
        // reach the twentieth return row, index 19, which is the current row plus the scroll.
        Phone.keys(-6, -5);
        Phone.waitScreen(5);
        for (int i = 0; i < 19; i++) {
            Phone.keys(-2);
        }
        // JobsTest.field reads m_currrow by its name, since the test does not reach it directly.
        assertEquals(19, (Integer) JobsTest.field(a, "m_currrow") + a.scrollfactor);
        // The fare answer holds the depart record and then the chosen return, whose departure time
        // is changed so the review shows which record it took.
        a.FareResponse(W301 + W301.replace("9W301", "9W329").replace("06:00", "06:30"));
        Phone.waitScreen(6);
        String[] back = Phone.canvas.reviewScreen.returnFields;
        assertEquals("9W329 06:30", back[1] + " " + back[2]);
        // All return fares are equal, so the first return row still holds the first return record.
        assertEquals("9W310", a.m_flightnumberarr[1][a.ammapline[1][0]]);
    }

    /** The strings a paint draws. */
    static List<String> drawn(java.util.function.Consumer<javax.microedition.lcdui.Graphics> paint) {
        List<String> s = new ArrayList<>();
        // Only drawString is overridden, so the list holds every string drawn, in paint order.
        // Other calls go to the inherited methods.
        paint.accept(new javax.microedition.lcdui.Graphics() {
            public void drawString(String text, int x, int y, int anchor) {
                s.add(text);
            }
        });
        return s;
    }

    /** The start of text that reaches width in font only with its last character. */
    static String reaching(javax.microedition.lcdui.Font font, String text, int width) {
        // Grows the prefix one character at a time until its width is at least the target. With
        // characters 6 pixels wide and a width of 20, it stops at 4 characters (24 pixels). The
        // whole text must reach the width, or substring throws.
        int n = 1;
        while (font.stringWidth(text.substring(0, n)) < width) {
            n++;
        }
        return text.substring(0, n);
    }

    @Test
    public void paintedRowsShowInfantsAndStoppagesAndSplitNamesAtTheColumn() throws Exception {
        // Price, flight number, departure, arrival, airline, class, then fare parts and tax.
        String[] fields = "3650,9W301,06:00,08:05,Jet Airways,E,3200,0,800,3200,0,800,450".split(",");
        String[] stop = {"Goa", "13:10", "13:55", "AI887"};
        String[] route = {"Delhi", "Mumbai"};
        // Adults, children and infants: one adult and one infant.
        String[] counts = {"1", "0", "1"};
        ReviewScreen r = new ReviewScreen(Phone.canvas);
        // an airline name whose last character reaches its column takes two lines
        fields[4] = reaching(Theme2.smallFont, "Kingfisher Airlines", Theme2.screenWidth / 3 - 4);
        // The return fields and the last argument are absent, so this review shows a one-way trip.
        r.setData(route, fields, null, counts, stop, null, false);
        List<String> s = drawn(r::paint);
        assertEquals(1, Collections.frequency(s, "Infants 1"));
        assertEquals(2, Collections.frequency(s, "Goa")); // the arrival and the stoppage rows
        // A name that reaches its column is split with a hyphen before its last two characters.
        assertTrue(s.toString(), s.contains(fields[4].substring(0, fields[4].length() - 2) + "-"));
        int oneWay = r.contentHeight;
        // Scrolls the review down before it is reused, so the next check shows setData puts the
        // scroll back to the top.
        r.handleKey(-2);
        // The same flight is used both ways, so the infant line appears once per leg.
        r.setData(route, fields, fields, counts, stop, null, true);
        s = drawn(r::paint);
        assertEquals(s.toString(), 2, Collections.frequency(s, "Infants 1"));
        assertEquals(0, r.scrollY); // the reused review starts at its top, measured anew
        assertTrue(r.contentHeight > oneWay);

        FlightSearchForm f = Phone.canvas.searchForm;
        f.returnTrip = false;
        assertFalse(f.buildSearchUrl().startsWith("ERRORR"));
        // The results column width comes from a new screen; the shared screen's column is expected
        // to be the same, since the results are painted in the bold small font.
        int column = new AirlineScreen(Phone.midlet.display, Phone.canvas).widthofcolumnwithoperation;
        String name = reaching(Theme2.smallBoldFont, "Kingfisher Airlines", column);
        f.handleResponse("{" + W301.replace("Jet Airways", name) + "}");
        Phone.waitScreen(5);
        assertTrue(drawn(Phone.canvas.airlineScreen::paint).contains(name.substring(0, name.length() - 2) + "-"));
    }

    @Test
    public void fetcherPollsWithSessionAndReportsErrors() throws Exception {
        HttpFetcher f = new HttpFetcher(null, null);
        // True here lets the fetcher poll: the server saw the first request bare and the next with
        // the session id it handed out.
        String answer = f.fetch(SEARCH, true);
        assertTrue(answer, answer.startsWith("{[") && answer.contains("9W301"));
        assertTrue(f.sessionId.length() > 0);
        String path = SEARCH.substring("http://search.example".length());
        assertTrue(Phone.server.received.contains(path));
        assertTrue(Phone.server.received.contains(path + "&sid=" + f.sessionId));

        HttpFetcher cancelled = new HttpFetcher(null, null);
        // With false as the second argument, the answer is CANCEL and no session is set.
        assertEquals("CANCEL", cancelled.fetch(SEARCH, false));
        assertNull(cancelled.sessionId);

        String missing = f.fetch("http://search.example/nothing.aspx", true);
        // A missing page comes back as DEror followed by its status, the kind of answer the search
        // test turns into the server-busy alert.
        assertTrue(missing, missing.startsWith("DEror") && missing.endsWith("404"));

        // Binding and then closing gives a loopback port with nothing listening, so the later
        // fetch through it should fail to connect.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        // Serves exactly two connections. It reads the request line and the headers up to the
        // blank line, then answers /old with a 302 to /new and anything else with a body. Errors
        // in the thread are swallowed, so the test's own assertions report them.
        ServerSocket moved = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try {
                for (int i = 0; i < 2; i++) {
                    Socket s = moved.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    String line = in.readLine(), header;
                    while ((header = in.readLine()) != null && header.length() > 0) {
                    }
                    s.getOutputStream().write((line.contains("/old") ? "HTTP/1.0 302 Found\r\nLocation: "
                        + "http://search.example/new\r\n\r\n" : "HTTP/1.0 200 OK\r\n\r\nmoved here").getBytes("US-ASCII"));
                    s.close();
                }
                moved.close();
            } catch (Exception e) {
            }
        }).start();
        // The fetcher reaches hosts through the proxy port Phone set. The saved value is put back
        // in finally so later tests reach the travel server again.
        String proxyPort = System.getProperty("http.proxyPort");
        try {
            System.setProperty("http.proxyPort", "" + moved.getLocalPort());
            assertEquals("moved here", f.fetch("http://search.example/old", true)); // a 302 goes to its Location
            System.setProperty("http.proxyPort", "" + closed.getLocalPort());
            String down = f.fetch(SEARCH, true);
            assertTrue(down, down.startsWith("DEror"));
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
    }

    @Test
    public void rsaCrtDecryptInvertsPublicEncryptAndRejectsLongInput() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key, so the modulus and every output block are 128 bytes.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        RSAPrivateCrtKey k = (RSAPrivateCrtKey) pair.getPrivate();
        BigInteger n = k.getModulus();
        RsaBlockCipher enc = new RsaBlockCipher();
        // FieldPair carries the public exponent for encryption, and MenuItems carries the private
        // exponent with the CRT primes, exponents and coefficient for decryption.
        enc.init(true, new FieldPair(true, n, k.getPublicExponent()));
        RsaBlockCipher dec = new RsaBlockCipher();
        dec.init(false, new MenuItems(true, n, k.getPrivateExponent(), k.getPrimeP(), k.getPrimeQ(),
            k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient()));
        // Raw RSA without padding is the reference. Equal outputs show processBlock adds no
        // padding and left-pads the result to 128 bytes.
        Cipher jce = Cipher.getInstance("RSA/ECB/NoPadding");
        jce.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        byte[] wide = new byte[127]; // past p and q, so the CRT halves differ
        for (int i = 0; i < wide.length; i++) {
            wide[i] = (byte) (i * 7 + 1);
        }
        for (byte[] block : new byte[][] {"a 16-byte block!".getBytes("US-ASCII"), wide}) {
            byte[] sealed = enc.processBlock(block, 0, block.length);
            assertEquals(128, sealed.length);
            assertArrayEquals(jce.doFinal(block), sealed);
            assertArrayEquals(block, dec.processBlock(sealed, 0, sealed.length));
            // The same block placed at offset 2 of a longer array, with a byte after it, checks
            // that only the given range is read.
            byte[] framed = new byte[sealed.length + 3];
            System.arraycopy(sealed, 0, framed, 2, sealed.length);
            assertArrayEquals(block, dec.processBlock(framed, 2, sealed.length));
        }

        byte[] topBitSet = new byte[128];
        topBitSet[0] = (byte) 0x80;
        // Both a 129-byte input and a 128-byte input with its top bit set are expected to throw
        // ValidationException.
        byte[][] tooLarge = {new byte[129], topBitSet};
        for (byte[] in : tooLarge) {
            try {
                enc.processBlock(in, 0, in.length);
                fail("accepted " + in.length + " bytes");
            } catch (ValidationException expected) {
            }
        }
    }

    @Test
    public void secureStoreRoundTripsUnderTheStoredKeyOnly() throws Exception {
        byte[] text = "1000&sid=AB12&12345".getBytes("US-ASCII");
        // Removes any key store an earlier run left, so the first payload is built with no key.
        RecordStoreHelper.deleteStore("pago");
        try {
            // Without the key record there is nothing to encrypt with, and buildPayload returns
            // null.
            assertNull(new SecureRecordStore(text).buildPayload());
            javax.microedition.rms.RecordStore pago = javax.microedition.rms.RecordStore.openRecordStore("pago", true);
            // The 16-byte key record, stored in the store named pago.
            pago.addRecord("0123456789ABCDEF".getBytes("US-ASCII"), 0, 16);
            pago.closeRecordStore();
            byte[] sealed = new SecureRecordStore(text).buildPayload();
            // The 19 bytes of text are padded to two 16-byte blocks, 32 bytes.
            assertEquals(32, sealed.length);
            assertFalse(new String(sealed, "ISO-8859-1").contains("sid=AB12"));
            // Decrypting returns all 32 bytes: the text followed by 13 spaces of padding.
            assertEquals("1000&sid=AB12&12345             ", new String(new SecureRecordStore(sealed).loadDecrypted(), "US-ASCII"));
            RecordStoreHelper.deleteStore("pago");
            // Once the key store is gone, the sealed bytes can no longer be loaded.
            assertNull(new SecureRecordStore(sealed).loadDecrypted());
        } finally {
            // Deleting again in finally keeps a key from reaching other tests when an assertion
            // fails.
            RecordStoreHelper.deleteStore("pago");
        }
    }

    @Test
    public void recordStoreHelperWritesReadsInOrderAndDeletes() {
        String name = "rulesTestStore";
        // Starts from no store, whatever an earlier run left.
        RecordStoreHelper.deleteStore(name);
        assertFalse(RecordStoreHelper.exists(name));
        // Opening with false returns null when the store is missing.
        assertNull(new RecordStoreHelper(name).openStore(false));
        assertFalse(RecordStoreHelper.exists(name)); // neither call created it
        RecordStoreHelper h = new RecordStoreHelper(name);
        assertNotNull(h.openStore(true));
        // readAll returns the records in the order they were written.
        h.writeRecord("alpha"); h.writeRecord("beta"); h.writeRecord("gamma");
        assertArrayEquals(new String[] {"alpha", "beta", "gamma"}, h.readAll());
        h.writeRecord(new String(new char[300])); // past the 250-byte buffer the whole read fails
        assertNull(h.readAll());
        // Closing does not remove the store; only deleteStore does.
        h.closeStore();
        assertTrue(RecordStoreHelper.exists(name));
        RecordStoreHelper.deleteStore(name);
        assertFalse(RecordStoreHelper.exists(name));
    }
}
