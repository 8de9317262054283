/*
 * Runs three search scenarios against one GameCanvas that up() prepares once, and NAME_ASCENDING
 * fixes their order, so the screen state each test leaves carries into the next. The round trip
 * chooses a departure, has its fare refused and returns to the first leg, then books the cheapest
 * pair and checks the flight numbers and the fare request the server received. The other two tests
 * cancel a running search, then check the alerts for an empty result and for a refused connection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The other ways a search ends: a round trip through both legs and a sold out fare, Cancel on the
 * wait screen, no flights, and no server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SearchPathsTest {

    static GameCanvas canvas;

    @BeforeClass
    public static void up() throws Exception {
        Phone.fresh();
        canvas = Phone.canvas;
        Phone.keys(-5);
        Phone.waitScreen(2);
    }

    @Test
    public void roundTripChoosesDepartureThenReturn() throws Exception {
        JobsTest.getFlight(0);
        Phone.waitScreen(5);
        AirlineScreen r = canvas.airlineScreen;
        assertFalse(r.onewayflight);
        assertTrue(r.returncount >= 3);
        // the sold out departure, then a return: the fare is no longer available
        Phone.keys(-2, -2, -2, -2, -2, -6, -5);
        Phone.waitScreen(5);
        // Choosing a departure advances the leg index from 0 to 1.
        assertEquals(new Integer(1), JobsTest.field(r, "m_currleg"));
        Phone.keys(-6, -5);
        Phone.waitScreen(10);
        assertTrue(canvas.messageScreen.text.startsWith("Unfortunately due to high demand"));
        Phone.keys(-6);
        Phone.waitScreen(5);
        // Dismissing the sold out message resets the leg index to 0, so the departure has to be
        // chosen again.
        assertEquals(new Integer(0), JobsTest.field(r, "m_currleg"));
        // the cheapest both ways
        Phone.keys(-6, -5);
        Phone.waitScreen(5);
        Phone.keys(-6, -5);
        Phone.waitScreen(6);
        assertEquals("9W301", canvas.reviewScreen.departFields[1]);
        assertEquals("9W302", canvas.reviewScreen.returnFields[1]);
        String fare = (String) Phone.server.received.lastElement();
        // Passing the request as the message shows it when the check fails; it must be a round
        // trip fare request with a session id, ending with the return flight.
        assertTrue(fare, fare.indexOf("type=R&sid=") > 0 && fare.endsWith("&flight2=9W302"));
        Phone.keys(-7);
        Phone.waitScreen(5);
        Phone.keys(-7);
        Phone.waitScreen(5);
        Phone.keys(-7);
        Phone.waitScreen(2);
    }

    @Test
    public void searchCancelledOnTheWaitScreen() throws Exception {
        JobsTest.getFlight(0);
        Phone.waitFor("the search", new Phone.Condition() {
            public boolean holds() {
                return canvas.passengerScreen.progressTimer != null;
            }
        });
        Thread.sleep(500);
        Phone.keys(-7);
        Phone.waitScreen(2);
        // Cancelling leaves the search running until its timer is cleared, so the screen checks
        // wait for that.
        Phone.waitFor("the end of the search", new Phone.Condition() {
            public boolean holds() {
                return canvas.passengerScreen.progressTimer == null;
            }
        });
        assertEquals(canvas, Phone.current());
        assertEquals(2, canvas.screen);
    }

    @Test
    public void searchWithoutFlightsOrServerShowsAlerts() throws Exception {
        FlightSearchForm f = canvas.searchForm;
        // Changes the search form so the next search finds no flights, as the alert below asserts.
        JobsTest.focus(f.mainForm, 1);
        Phone.keys('2');
        JobsTest.focus(f.mainForm, 2);
        JobsTest.pickCity(f.arriveAt, 2);
        JobsTest.getFlight(2);
        assertEquals("desired flight not found", Phone.alert());
        // Port 0 takes a free port; closing it at once leaves a port that refuses connections,
        // which the proxy setting then points at.
        ServerSocket closed = new ServerSocket(0);
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        closed.close();
        try {
            JobsTest.getFlight(2);
            assertEquals("network/server Temporarily unavailable or too busy", Phone.alert());
        } finally {
            // Restored in finally so a failed assertion doesn't leave later requests aimed at the
            // closed port.
            System.setProperty("http.proxyPort", port);
        }
        assertNotNull(canvas.downloader);
    }
}
