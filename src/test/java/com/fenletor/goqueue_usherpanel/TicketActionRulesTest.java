/*
 * Drives the usher panel through the host that JobTestBase provides, to check the rules that
 * adding, calling and seating tickets follow. Before each test the helper ui gets this test's
 * host, so its row and popup steps run the same app and looper. Each test starts the panel, may
 * have the server act through serverAction, then taps and presses views. It checks the party-size
 * field, button colours and which requests the server received.
 */
package com.fenletor.goqueue_usherpanel;

import android.graphics.Color;
import android.view.View;

import com.fenletor.goqueue_usherpanel.model.CallTicketRequestDAO;
import com.fenletor.goqueue_usherpanel.model.ConfigManager;

import org.junit.Before;
import org.junit.Test;

import static com.fenletor.goqueue_usherpanel.TicketActionJobsTest.clips;
import static com.fenletor.goqueue_usherpanel.TicketActionJobsTest.row;
import static com.fenletor.goqueue_usherpanel.TicketActionJobsTest.textIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules that adding, calling and seating rest on. */
public class TicketActionRulesTest extends JobTestBase {

	/**
	 * The colour a mode button shows while selected; tests check that the call button keeps it
	 * after a keypad or dialog closes.
	 */
	static final int SELECTED = Color.parseColor("#FFEB3B");

	/** The usher's steps on ticket rows and the edit popup, as the job tests take them. */
	final TicketActionJobsTest ui = new TicketActionJobsTest();

	/**
	 * ui is built with this object and has its own host field, so it is handed the host before
	 * each test and then drives the same host.
	 */
	@Before
	public void shareHost() {
		ui.host = host;
	}

	@Test
	public void keypadsTakeOneOrTwoDigitsWithoutLeadingZeroAndEmptySubmitOnlyCloses() throws Exception {
		MainActivity panel = startPanel();
		serverAction("requestTicket", "ppl=2");
		ui.waitRow(panel, R.id.list_A, "A1");
		tap(panel.findViewById(R.id.addTicketButton));
		// A 0 on an empty field would lead, so it is refused and the field stays empty.
		assertEquals("", typed(R.id.b0));
		typed(R.id.b1);
		assertEquals("12", typed(R.id.b2));
		// a third digit starts over; a 0 that would lead is refused
		assertEquals("", typed(R.id.b0));
		typed(R.id.b1);
		assertEquals("10", typed(R.id.b0));
		assertEquals("7", typed(R.id.b7));
		// The reset key clears the field, so the submit that follows has nothing to send.
		assertEquals("", typed(R.id.breset));
		press(R.id.bsubmit);
		// An empty submit only closes the keypad: no submit key is left on screen and the call
		// mode stays selected.
		assertNull(shownInWindows(R.id.bsubmit));
		assertEquals(SELECTED, colour(panel.findViewById(R.id.callTicketButton)));

		// the edit popup's keypad follows the same rules
		ui.edit(panel, R.id.list_A, "A1");
		assertEquals("", typed(R.id.b0));
		typed(R.id.b4);
		typed(R.id.b2);
		assertEquals("7", typed(R.id.b7));
		typed(R.id.breset);
		press(R.id.bsubmit);
		assertNull(shownInWindows(R.id.bsubmit));
		// After half a second the server has seen only its own requestTicket and no modifyTicket,
		// so neither empty submit sent anything.
		host.run(500);
		assertEquals(1, received("requestTicket").size()); // the server's own, above
		assertEquals(0, received("modifyTicket").size());
	}

	@Test
	public void partySizeChoosesFirstGroupWhoseRangeHoldsIt() {
		MainActivity panel = startPanel();
		ConfigManager config = ConfigManager.getInstance(panel);
		// Sizes 1 and 2 give A, 3 and 4 give B, 5 and up give C; 99 still lands in C.
		String[] expected = {"A", "A", "B", "B", "C", "C", "C"};
		String[] sizes = {"1", "2", "3", "4", "5", "6", "99"};
		for (int i = 0; i < sizes.length; i++)
			assertEquals("party of " + sizes[i], expected[i], config.getTicketColumn(sizes[i]));
	}

	@Test
	public void callDelayCoversChimeLetterAndNumberInBothReadings() throws Exception {
		MainActivity panel = startPanel();
		// In group 0, 15 expects s10 and s5 in the first reading and e15 in the second, 05 gives
		// the same clips as 5, and 105 is read digit by digit in both.
		assertEquals(clips("sdd", "sa", "s7", "sa", "e7"), delay(panel, "0", "7"));
		assertEquals(clips("sdd", "sb", "s10", "sb", "e10"), delay(panel, "1", "10"));
		assertEquals(clips("sdd", "sa", "s10", "s5", "sa", "e15"), delay(panel, "0", "15"));
		assertEquals(clips("sdd", "sa", "s5", "sa", "e5"), delay(panel, "0", "05"));
		assertEquals(clips("sdd", "sa", "s2", "s10", "sa", "e20"), delay(panel, "0", "20"));
		assertEquals(clips("sdd", "sc", "s3", "s10", "s7", "sc", "e30", "e7"), delay(panel, "2", "37"));
		assertEquals(clips("sdd", "sa", "s4", "s10", "sa", "e40"), delay(panel, "0", "40"));
		assertEquals(clips("sdd", "sa", "s1", "s0", "s5", "sa", "e1", "e0", "e5"), delay(panel, "0", "105"));
	}

	@Test
	public void seatAsksOnlyForUncalledTicketAndNoKeepsIt() throws Exception {
		MainActivity panel = startPanel();
		serverAction("requestTicket", "ppl=2");
		View row = ui.waitRow(panel, R.id.list_A, "A1");
		tap(panel.findViewById(R.id.seatTicketButton));
		tap(row);
		press(android.R.id.button2); // "No" in the dialog that asks first
		// Answering No keeps the ticket: call mode stays selected, no seatedTicket is sent, and
		// row A1 remains.
		assertEquals(SELECTED, colour(panel.findViewById(R.id.callTicketButton)));
		host.run(500);
		assertEquals(0, received("seatedTicket").size());
		assertTrue(row(panel, R.id.list_A, "A1") != null);

		serverAction("callTicket", "group=0&ticket_no=1");
		// Polls the row every host step, for up to 5 s, until it shows the called colour.
		View called = host.waitFor(5000, () -> {
			View shown = row(panel, R.id.list_A, "A1");
			return shown != null && colour(shown) == TicketActionJobsTest.CALLED ? shown : null;
		});
		tap(panel.findViewById(R.id.seatTicketButton));
		tap(called);
		// A called ticket is seated without the confirm dialog: no message is shown, and
		// seatedTicket carries ticket_no 1.
		assertNull(shownInWindows(android.R.id.message));
		assertEquals("1", waitForRequest("seatedTicket").getString("ticket_no"));
	}

	/** Presses a key of the open keypad and gives the party size it shows then. */
	String typed(int key) {
		press(key);
		return textIn(R.id.numberOfPeopleField);
	}

	/**
	 * Builds a call request for the group and number, then returns the delay it reckons against
	 * the running panel.
	 */
	static int delay(MainActivity panel, String group, String number) {
		CallTicketRequestDAO call = new CallTicketRequestDAO();
		call.setTicketColumn(group);
		call.setTicketNo(number);
		return call.getDelayFromTicket(panel);
	}
}
