import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.MIDletBridge;

/**
 * One short test a job, in the order a user meets them: each goes on from the screen the one
 * before left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

    /**
     * Shared by every test; later tests read the forms and stored records that earlier ones
     * filled.
     */
    static GameCanvas canvas;

    /**
     * Runs once for the class, not before each test, which is why the method order matters.
     */
    @BeforeClass
    public static void up() throws Exception {
        Phone.fresh();
        canvas = Phone.canvas;
    }

    /** Moves the focus of a form with the arrows until the item at index has it. */
    static void focus(OptionMenu form, int index) throws InterruptedException {
        // The limit of 40 presses keeps the loop finite. A display item or a switched-off date
        // picker can never become selected, because moveFocus skips it, and a radio group or an
        // open city list uses up arrow presses without moving the focus. In those cases the
        // assertion below fails instead of the test hanging.
        for (int i = 0; i < 40 && form.selected != index; i++) {
            Phone.keys(form.selected < index ? -2 : -1);
        }
        assertEquals(index, form.selected);
    }

    /** Picks an entry of the left soft key's options list. */
    static void option(OptionMenu form, int index) throws InterruptedException {
        // The list opens only when the form has more than one left option; with exactly one, -6
        // runs it at once and this assertion fails. For example, option(form, 2) sends -6, -2, -2,
        // -5 and picks the third entry.
        Phone.keys(-6);
        assertTrue(form.optionsVisible);
        for (int i = 0; i < index; i++) {
            Phone.keys(-2);
        }
        Phone.keys(-5);
    }

    /** Get Flight on the search form, then the wait screen, then the screen the answer leads to. */
    static void getFlight(int screen) throws InterruptedException {
        // Entry 0 of the search form's options is Get Flight.
        option(Phone.canvas.searchForm.mainForm, 0);
        Phone.waitScreen(screen);
    }

    /** Moves inside a focused radio group to an entry and selects it. */
    static void choose(ChoiceGroup group, int index) throws InterruptedException {
        // The loop has no limit. Inside a group, -1 and -2 move the group's cursor until it
        // reaches the first or last entry, so the target index must exist. The -5 press then calls
        // updateSelection.
        while (group.focusIndex != index) {
            Phone.keys(group.focusIndex < index ? -2 : -1);
        }
        Phone.keys(-5);
        assertEquals(index, group.selectedIndex);
    }

    /**
     * Reflection reads fields that are not otherwise reachable, such as the results screen's
     * current row in job 5.
     */
    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Waits for the payment's answer on the payment screen. */
    static void waitPayment() throws InterruptedException {
        Phone.waitFor("the payment", new Phone.Condition() {
            public boolean holds() {
                // This condition holds once the payment screen shows an answer with serverOk
                // cleared. In job 10 the right soft key sets serverOk again before the next
                // attempt.
                return canvas.screen == 4 && !canvas.paymentForm.serverOk;
            }
        });
    }

    /**
     * The first -5 opens the list through toggleExpanded, the arrows then move inside it instead
     * of moving the focus, and the last -5 closes it.
     */
    static void pickCity(ChoiceList list, int index) throws InterruptedException {
        Phone.keys(-5);
        while (list.selectedIndex != index) {
            Phone.keys(list.selectedIndex < index ? -2 : -1);
        }
        Phone.keys(-5);
    }

    @Test
    public void job01StartShowsTheMenuAfterTheSplash() {
        // StartupLoader calls step ten times, and only after the last one does it set screen 1.
        // storedUser stays null because no "TomoYatraUser" store exists yet.
        assertEquals(10, canvas.loadStep);
        assertEquals(1, canvas.screen);
        assertTrue(Theme.bottomBarY > 0);
        assertNull(canvas.storedUser);
    }

    @Test
    public void job02TransportMenu() throws Exception {
        Phone.keys(-4, -2);
        assertEquals(4, canvas.transportScreen.selectedItem);
        Phone.keys(-5);
        assertEquals(10, canvas.screen);
        assertEquals("   Coming Soon   ", canvas.messageScreen.text);
        Phone.keys(-6);
        Phone.waitScreen(1);
        Phone.keys(-1, -3, -5);
        Phone.waitScreen(2);
    }

    @Test
    public void job03SearchFormEditing() throws Exception {
        FlightSearchForm f = canvas.searchForm;
        OptionMenu form = f.mainForm;
        // This switches the trip type to entry 1 and back, leaving entry 0 (the round trip)
        // selected for job 4.
        choose(f.tripType, 1);
        choose(f.tripType, 0);
        focus(form, 1);
        Phone.keys(-5);
        assertTrue(f.departFrom.expanded);
        Phone.keys(-2, -2, -5);
        assertEquals("Dibrugarh", f.departFrom.getSelectedItem());
        // A digit key reaches a choice list through onKeyPress, which jumps the selection without
        // opening the list.
        Phone.keys('2');
        assertEquals("Agartala", f.departFrom.getSelectedItem());
        focus(form, 3);
        // The day is typed, -4 moves to the month, and -4 again moves to the year. This gives the
        // impossible date 31/04/2030, which the picker still shows while it is focused.
        Phone.keys('3', '1', -4, '0', '4', -4, '2', '0', '3', '0');
        assertEquals("31/04/2030", f.datePickerLeave.getDateString());
        // Moving the focus off the picker turns 31 April into 30 April.
        Phone.keys(-2);
        assertEquals("30/04/2030", f.datePickerLeave.getDateString());
        focus(form, 5);
        // Only two digits are kept, so typing "345" leaves "34", and -8 removes the last digit.
        Phone.keys('3', '4', '5');
        assertEquals("34", f.adultCount.getValue());
        Phone.keys(-8);
        assertEquals("3", f.adultCount.getValue());
        focus(form, 8);
        choose(f.classType, 1);
        focus(form, 9);
        // Item 9 lies below the bottom bar, so moveFocus has to scroll it into view.
        assertTrue(form.scrollY > 0);
        Phone.keys(-6);
        assertTrue(form.optionsVisible);
        // Inside the options list, -7 only closes it. The second -7 below runs the right-hand Back
        // option, which leads to screen 1.
        Phone.keys(-7);
        assertFalse(form.optionsVisible);
        Phone.keys(-7);
        Phone.waitScreen(1);
        Phone.keys(-5);
        Phone.waitScreen(2);
    }

    @Test
    public void job04GetFlightChecksThenSearches() throws Exception {
        FlightSearchForm f = canvas.searchForm;
        // Agartala to Mumbai, business, round trip, as job 3 left it
        focus(f.mainForm, 5);
        // Appending 0 to the adult count makes it invalid, which Get Flight reports instead of
        // searching.
        Phone.keys('0');
        getFlight(2);
        assertEquals("Invalid Pessanger information", Phone.alert());
        focus(f.mainForm, 5);
        Phone.keys('1');
        focus(f.mainForm, 2);
        // Entry 0 of the arrival list is Agartala, the same city as the departure job 3 chose.
        pickCity(f.arriveAt, 0);
        getFlight(2);
        assertEquals("Source and Destination are same", Phone.alert());
        focus(f.mainForm, 1);
        pickCity(f.departFrom, 22);
        focus(f.mainForm, 2);
        pickCity(f.arriveAt, 52);
        focus(f.mainForm, 8);
        choose(f.classType, 0);
        focus(f.mainForm, 0);
        choose(f.tripType, 1);
        // Screen 0 is the wait screen with the moving gauge, and screen 5 is the results list that
        // follows it.
        getFlight(0);
        Phone.waitScreen(5);
        AirlineScreen results = canvas.airlineScreen;
        assertTrue(results.onewayflight);
        assertEquals(6, results.departcount);
        String received = (String) Phone.server.received.lastElement();
        // The request must carry the one-way trip type and the codes of the chosen cities, and the
        // next assertion checks the counts and the economy class.
        assertTrue(received, received.indexOf("type=O&origin=DEL&destination=BOM") > 0);
        assertTrue(received, received.indexOf("&ADT=1&CHD=0&INF=0&class=E&flightairline=ALL&sid=") > 0);
    }

    @Test
    public void job05ResultsSortedScrolledAndDetailed() throws Exception {
        AirlineScreen r = canvas.airlineScreen;
        // ammapline maps each display row to a record, so row 0 holds the cheapest fare and row 5
        // the most expensive after the price sort.
        assertEquals("3650", r.m_priceinrecord[0][r.ammapline[0][0]]);
        assertEquals("5650", r.m_priceinrecord[0][r.ammapline[0][5]]);
        Phone.keys(-2, -2);
        assertEquals(new Integer(2), field(r, "m_currrow"));
        Phone.keys(-6, -2, -5);
        assertTrue(r.detailvisible);
        Phone.keys(-7);
        assertFalse(r.detailvisible);
        // Sort By > Duration: the 3:20 flight with a stop goes last
        Phone.keys(-6, -2, -2, -5, -2, -5);
        assertEquals(1, r.m_activesort);
        assertEquals("3:20", r.m_traveldurationarr[0][r.ammapline[0][5]]);
        // Sorting by price again brings 3650 back to the top. The two up presses return to row 0,
        // where job 6 starts.
        Phone.keys(-6, -2, -2, -5, -5);
        assertEquals("3650", r.m_priceinrecord[0][r.ammapline[0][0]]);
        Phone.keys(-1, -1);
    }

    @Test
    public void job06FareCheckOnBooking() throws Exception {
        AirlineScreen r = canvas.airlineScreen;
        // the second cheapest fare went up since the search
        Phone.keys(-2, -6, -5);
        Phone.waitScreen(10);
        assertEquals("Continue", canvas.messageScreen.leftLabel);
        // The changed fare is reported on message screen 10, and Continue goes on to the review
        // with the new price.
        assertTrue(canvas.messageScreen.text, canvas.messageScreen.text.indexOf("Old departure Price: 3950 & New departure Price:4350") > 0);
        Phone.keys(-6);
        Phone.waitScreen(6);
        assertEquals("4350", canvas.reviewScreen.departFields[0]);
        Phone.keys(-7);
        Phone.waitScreen(5);
        // the cheapest is unchanged and opens the review
        Phone.keys(-1, -6, -5);
        Phone.waitScreen(6);
        assertEquals("9W301", canvas.reviewScreen.departFields[1]);
        assertEquals("3650", canvas.reviewScreen.departFields[0]);
        // A one-way trip has no return fields.
        assertNull(canvas.reviewScreen.returnFields);
    }

    @Test
    public void job07ReviewScrollsAndBooks() throws Exception {
        ReviewScreen review = canvas.reviewScreen;
        Phone.keys(-2, -2);
        // Each down press scrolls the review by 20 pixels, so two presses give -40 and one up
        // press gives -20.
        assertEquals(-40, review.scrollY);
        Phone.keys(-1);
        assertEquals(-20, review.scrollY);
        Phone.keys(-7);
        Phone.waitScreen(5);
        Phone.keys(-6, -5);
        Phone.waitScreen(6);
        Phone.keys(-6);
        Phone.waitScreen(7);
        // One passenger block follows the ADT=1 of the search.
        assertEquals(1, canvas.passengerForm.passengerCount);
    }

    /** Title, names and contact of the passenger form, as a user types them. */
    static void fillPassenger(PassengerFormScreen p, String mobile) throws Exception {
        // Only the indexes of typed fields are visited. The fields in between keep their defaults.
        focus(p.form, 2);
        Phone.type("Ravi");
        focus(p.form, 3);
        Phone.type("Kumar");
        focus(p.form, 5);
        Phone.digits(mobile);
        focus(p.form, 6);
        Phone.type("ravi@mail.example");
        focus(p.form, 7);
        Phone.type("12 Park");
        focus(p.form, 8);
        Phone.type("MG Road");
        focus(p.form, 9);
        Phone.type("Delhi");
        focus(p.form, 11);
        Phone.digits("110001");
    }

    @Test
    public void job08PassengerFormChecksSavesAndSends() throws Exception {
        PassengerFormScreen p = canvas.passengerForm;
        focus(p.form, 0);
        Phone.keys(-5, -5); // "I am Flying" off and on again with no stored user
        assertEquals(0, p.flyingChoice.selectedIndex);
        Phone.keys(-6);
        assertEquals("Please fill all Passager details", Phone.alert());
        fillPassenger(p, "8123456789");
        Phone.keys(-6);
        // A mobile number beginning with 8 is refused with the length message, while the one
        // beginning with 9 below passes.
        assertEquals("Please fill in valid mobile number of length 10 digits ", Phone.alert());
        focus(p.form, 5);
        Phone.digits("9123456789");
        Phone.keys(-6);
        assertEquals(2, p.screenState);
        assertEquals("Ravi", canvas.storedUser[1]);
        // Entry 7 joins the address lines, the untouched state default and the pincode with '*'.
        assertEquals("12 Park*MG Road*Delhi*Andaman and Nicobar*110001", canvas.storedUser[7]);
        assertTrue(RecordStoreHelper.exists("TomoYatraUser"));
        Phone.keys(-6);
        Phone.waitScreen(4);
        assertTrue(canvas.paymentForm.queryParams, canvas.paymentForm.queryParams.startsWith("adt=1[Mr*Ravi*Kumar*]&chd=0&inf=0&sid="));
        assertEquals(CardPaymentForm.STATE_NEW_CARD, canvas.paymentForm.state);
        assertEquals("110001", canvas.paymentForm.pincodeField.getOriginalValue());
    }

    @Test
    public void job09CardConfiguration() throws Exception {
        CardPaymentForm c = canvas.paymentForm;
        OptionMenu form = c.cardForm;
        focus(form, 2);
        Phone.type("Ravi Kumar");
        focus(form, 3);
        Phone.digits("4111111111111111");
        focus(form, 4);
        Phone.digits("123");
        focus(form, 5);
        Phone.digits("1234");
        focus(form, 6);
        Phone.digits("1243");
        focus(form, 0);
        // The 14-digit Diners Club number checks that the length follows the card type. The PIN
        // check still fails, because the confirmation typed was 1243.
        choose(c.cardTypeSelector, 3); // a Diners Club number has 14 digits
        focus(form, 3);
        Phone.digits("30569309025904");
        Phone.keys(-6);
        assertEquals("PIN Number doesn't match", Phone.alert());
        focus(form, 0);
        choose(c.cardTypeSelector, 0);
        focus(form, 3);
        Phone.digits("4111111111111111");
        focus(form, 6);
        Phone.keys(-6);
        assertEquals("PIN Number doesn't match", Phone.alert());
        // Four clears empty the confirmation field before the matching PIN is typed.
        Phone.keys(-8, -8, -8, -8);
        Phone.digits("1234");
        focus(form, 8);
        Phone.keys(-5, -2, -5);
        Phone.keys(-6);
        // The success text comes from SecureSession.startSession. The assertions below check that
        // record 1 of "pago" now exists and that "ExternalData" keeps the last four digits.
        assertEquals("Configuration successfully Done", Phone.alert());
        assertEquals(4, canvas.screen);
        assertEquals(CardPaymentForm.STATE_SHOW_RESULT, c.state);
        assertTrue(new SecureSession().hasStoredRecord());
        RecordStoreHelper card = new RecordStoreHelper("ExternalData");
        card.openStore(false);
        assertEquals("1111", card.readAll()[2]);
        card.closeStore();
    }

    @Test
    public void job10PayWithTheStoredCard() throws Exception {
        CardPaymentForm c = canvas.paymentForm;
        // Two digits raise the four-digit alert, and the two clears empty the field again before
        // the wrong PIN 9999 is sent.
        Phone.digits("12");
        option(c.resultForm, 0);
        assertEquals("Please put 4 digit PIN", Phone.alert());
        Phone.keys(-8, -8);
        Phone.digits("9999");
        option(c.resultForm, 0);
        waitPayment();
        assertEquals("INVALID USER PIN", c.statusMessage.trim());
        Phone.keys(-7);
        assertTrue(c.serverOk);
        String address = canvas.storedUser[7];
        canvas.storedUser[7] = "12 Park MG Road"; // without its separators: the failure is shown
        Phone.digits("1234");
        option(c.resultForm, 0);
        waitPayment();
        assertEquals("EXception", c.statusMessage);
        Phone.keys(-7);
        canvas.storedUser[7] = address;
        Phone.digits("1234");
        option(c.resultForm, 0);
        waitPayment();
        assertTrue(c.statusMessage, c.statusMessage.startsWith("Thank you"));
        // The third-last request is the passenger booking, and "add=" must appear in it only once.
        String sent = (String) Phone.server.received.elementAt(Phone.server.received.size() - 3);
        assertTrue(sent, sent.startsWith("/prices/passenger.aspx?") && sent.indexOf("add=") == sent.lastIndexOf("add="));
        assertTrue(c.statusMessage, c.statusMessage.indexOf("PNR") > 0);
        assertTrue(c.statusMessage, c.statusMessage.indexOf("Mr Ravi Kumar") > 0);
        assertTrue(c.statusMessage, c.statusMessage.indexOf("9W301") > 0);
        String sid = canvas.downloader.sessionId;
        // The test server keeps the passengers of each session id, where the address must have
        // arrived.
        assertTrue(Phone.server.passengers(sid), Phone.server.passengers(sid).indexOf("12 Park") > 0);
        Phone.keys(-6);
        Phone.waitScreen(2);
    }

    @Test
    public void job11NewCardAndBack() throws Exception {
        // book again: the form comes prefilled and the stored card is offered
        getFlight(0);
        Phone.waitScreen(5);
        Phone.keys(-6, -5);
        Phone.waitScreen(6);
        Phone.keys(-6);
        Phone.waitScreen(7);
        PassengerFormScreen p = canvas.passengerForm;
        assertEquals("Ravi", p.firstNameFields[0].getString());
        assertEquals("9123456789", p.mobileField.getValue());
        focus(p.form, 8);
        Phone.type("MG Road & Co");
        // The first -6 saves the prefilled form and the second goes on to payment, as at the end
        // of job 8.
        Phone.keys(-6, -6);
        Phone.waitScreen(4);
        CardPaymentForm c = canvas.paymentForm;
        assertEquals(CardPaymentForm.STATE_SHOW_RESULT, c.state);
        // Entry 1 opens the new-card form, and -7 returns to the stored card without changing it.
        option(c.resultForm, 1);
        assertEquals(CardPaymentForm.STATE_NEW_CARD, c.state);
        Phone.keys(-7);
        assertEquals(CardPaymentForm.STATE_SHOW_RESULT, c.state);
    }

    @Test
    public void job12ChangePinThenPayWithIt() throws Exception {
        CardPaymentForm c = canvas.paymentForm;
        // Entry 2 opens the PIN change. Here -2 moves from the new PIN to its confirmation, and -6
        // sends the update through PaymentSender.
        option(c.resultForm, 2);
        assertEquals(CardPaymentForm.STATE_CHANGE_PIN, c.state);
        Phone.digits("4321");
        Phone.keys(-2);
        Phone.digits("4321");
        Phone.keys(-6);
        assertEquals("Pin number successfully updated", Phone.alert());
        assertEquals(CardPaymentForm.STATE_SHOW_RESULT, c.state);
        Phone.digits("4321");
        option(c.resultForm, 0);
        waitPayment();
        assertTrue(c.statusMessage, c.statusMessage.startsWith("Thank you"));
        String sid = canvas.downloader.sessionId;
        // The "&" typed in job 11 must reach the server's passenger record unchanged.
        assertTrue(Phone.server.passengers(sid), Phone.server.passengers(sid).indexOf("12 Park MG Road & Co*Delhi") > 0);
        Phone.keys(-6);
        Phone.waitScreen(2);
    }

    @Test
    public void job13PayByCash() throws Exception {
        FlightSearchForm f = canvas.searchForm;
        // Entry 1 is the cash payment, which first asks for a name and hides the main menu until
        // one is given.
        option(f.mainForm, 1);
        assertFalse(f.showMainMenu);
        Phone.keys(-6);
        assertEquals("Please Put your name", Phone.alert());
        Phone.type("Ravi");
        Phone.keys(-6);
        assertTrue(f.showMainMenu);
        Phone.waitFor("the text message", new Phone.Condition() {
            public boolean holds() {
                return Phone.output().indexOf("SMS to sms://646: HP voyago*t=O*o=DEL*d=BOM*") >= 0;
            }
        });
        assertTrue(Phone.output().indexOf("*a=1*ch=0*i=0*c=E*n=Ravi*st=1*f=ALL") > 0);
        option(f.mainForm, 1);
        // The second request picks other entries in the cash dialog and goes to another number.
        Phone.keys(-2, -5, -2, -2, -5, -6);
        Phone.waitFor("the second text message", new Phone.Condition() {
            public boolean holds() {
                return Phone.output().indexOf("SMS to sms://2626: HP voyago") >= 0;
            }
        });
    }

    @Test
    public void job14CallUpdateAndWapGoToTheDevice() throws Exception {
        // Entries 2 and 4 hand the call and the WAP page to the device, and the form stays on
        // screen 2.
        option(canvas.searchForm.mainForm, 2);
        option(canvas.searchForm.mainForm, 4);
        Phone.waitFor("the device requests", new Phone.Condition() {
            public boolean holds() {
                return Phone.output().indexOf("tel:0123 4567 890") >= 0
                       && Phone.output().indexOf("http://wap.voyago.example/") >= 0;
            }
        });
        assertEquals(2, canvas.screen);
    }

    @Test
    public void job15About() throws Exception {
        option(canvas.searchForm.mainForm, 5);
        assertEquals(11, canvas.screen);
        Phone.waitFor("the about dialog", new Phone.Condition() {
            public boolean holds() {
                return canvas.aboutScreen != null;
            }
        });
        Phone.keys(-6);
        assertEquals(2, canvas.screen);
        // A left-to-right slide ends on the strip's right half, so the new screen goes there; 11
        // has no case in slideToScreen and comes in as the plain fill.
        int w = Theme2.screenWidth;
        javax.microedition.lcdui.Image fill = javax.microedition.lcdui.Image.createImage(1, 1);
        javax.microedition.lcdui.Graphics g = fill.getGraphics();
        // The expected colour is read back through a 1x1 image, so it goes through the same pixel
        // conversion as the strip it is compared with.
        g.setColor(14410730);
        g.fillRect(0, 0, 1, 1);
        int[] expected = new int[1], strip = new int[w];
        fill.getRGB(expected, 0, 1, 0, 0, 1, 1);
        canvas.slideToScreen(11, true);
        // This reads one row at mid-height, starting at x = w, which is the right half of the
        // slide buffer.
        canvas.slideBuffer.getRGB(strip, 0, w, w, Theme2.screenHeight / 2, w, 1);
        for (int i = 0; i < w; i++) {
            assertEquals("x " + i, expected[0], strip[i]);
        }
        Phone.keys(-6);
        assertEquals(2, canvas.screen);
    }

    @Test
    public void job16ExitFromTheFormAndTheMenu() throws Exception {
        Yatra first = Phone.midlet;
        // Entry 6 exits. The relaunched MIDlet must be a new instance, and -7 on its first screen
        // exits too.
        option(canvas.searchForm.mainForm, 6);
        Phone.waitFor("the exit", new Phone.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != Phone.midlet;
            }
        });
        Phone.launch();
        assertNotSame(first, Phone.midlet);
        Yatra second = Phone.midlet;
        Phone.canvas.keyPressed(-7);
        Phone.waitFor("the exit", new Phone.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != Phone.midlet;
            }
        });
    }
}
