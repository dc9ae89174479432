package com.fenletor.goqueue_usherpanel;

import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fenletor.host.AppHost;

import org.json.JSONObject;
import org.junit.Test;

import java.io.BufferedInputStream;
import java.util.List;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The usher calls, seats, skips, adds, edits, reprints and reviews tickets on the panel. */
public class TicketActionJobsTest extends JobTestBase {

	static final int CALLED = Color.parseColor("#00C853");
	static final int GROUP_A = Color.parseColor("#FFCC00");

	@Test
	public void callTicketSendsAnnouncementDelayAndShowsCalledColour() throws Exception {
		MainActivity panel = startPanel();
		serverAction("requestTicket", "ppl=2");
		View row = waitRow(panel, R.id.list_A, "A1");
		tap(panel.findViewById(R.id.callTicketButton));
		tap(row);
		JSONObject call = waitForRequest("callTicket");
		assertEquals("1", call.getString("ticket_no"));
		assertEquals("0", call.getString("group"));
		assertEquals("2", call.getString("ticket_people"));
		assertEquals(clips("sdd", "sa", "s1", "sa", "e1"), call.getInt("delay"));
		// soundFrom "usher" (U): the panel speaks the number itself
		assertEquals(List.of("A 1", "A1"), shadowOf(panel.textToSpeech).getSpokenTextList());
		// the next push redraws the row (full alpha again) in the called colour
		host.waitFor(5000, () -> {
			View shown = row(panel, R.id.list_A, "A1");
			return waiting(panel, 0).equals("0") && shown != null && shown.getAlpha() == 1f && colour(shown) == CALLED;
		});
	}

	@Test
	public void seatUncalledTicketAfterConfirmingMovesItToReview() throws Exception {
		MainActivity panel = startPanel();
		serverAction("requestTicket", "ppl=2");
		tapAgainAfterNo(panel, R.id.seatTicketButton, R.id.list_A, "A1");
		assertEquals("A1 has not been called yet. Seat A1 anyway?", textIn(android.R.id.message));
		press(android.R.id.button1);
		JSONObject seat = waitForRequest("seatedTicket");
		assertEquals("1", seat.getString("ticket_no"));
		assertEquals("0", seat.getString("group"));
		host.waitFor(5000, () -> row(panel, R.id.list_A, "A1") == null);
		tap(panel.findViewById(R.id.reviewPastRecordButton_A));
		View reviewed = waitRow(panel, R.id.list_A_review, "A1");
		assertTrue(textOf(reviewed), textOf(reviewed).contains("Seated"));
	}

	@Test
	public void skipTicketAfterConfirmingRemovesItFromColumn() throws Exception {
		MainActivity panel = startPanel();
		serverAction("requestTicket", "ppl=3");
		tapAgainAfterNo(panel, R.id.skipTicketButton, R.id.list_B, "B1");
		assertEquals("Skip ticket B1 ?", textIn(android.R.id.message));
		press(android.R.id.button1);
		JSONObject skip = waitForRequest("skipTicket");
		assertEquals("1", skip.getString("ticket_no"));
		assertEquals("1", skip.getString("group"));
		assertEquals("3", skip.getString("ticket_people"));
		host.waitFor(5000, () -> row(panel, R.id.list_B, "B1") == null && waiting(panel, 1).equals("0"));
	}

	@Test
	public void addTicketFromKeypadAppearsInColumnForItsSize() throws Exception {
		MainActivity panel = startPanel();
		tap(panel.findViewById(R.id.addTicketButton));
		press(R.id.b3);
		checkbox("Wheelchair").performClick();
		press(R.id.bsubmit);
		JSONObject add = waitForRequest("requestTicket");
		assertEquals("3", add.getString("ppl"));
		assertEquals("B", add.getString("ticket_column"));
		assertEquals("1", add.getString("specialrequest"));
		host.waitFor(5000, () -> shownInWindows(R.id.bsubmit) == null);
		View row = waitRow(panel, R.id.list_B, "B1");
		assertTrue(textOf(row), textOf(row).contains("3 pax"));
		host.waitFor(5000, () -> icons(row) == 1);
		assertEquals("1", waiting(panel, 1));
	}

	@Test
	public void editPopupChangesPeopleRequestsAndStatus() throws Exception {
		MainActivity panel = startPanel();
		serverAction("requestTicket", "ppl=2");
		edit(panel, R.id.list_A, "A1");
		assertEquals("Status : Waiting", textIn(R.id.ticketStatusField));
		press(R.id.b3);
		press(R.id.bsubmit);
		JSONObject people = waitForRequest("modifyTicket");
		assertEquals("2", people.getString("ticketPeople"));
		assertEquals("3", people.getString("ticketPeopleChange"));
		host.waitFor(5000, () -> shownInWindows(R.id.bsubmit) == null && textOf(row(panel, R.id.list_A, "A1")).contains("3 pax"));

		edit(panel, R.id.list_A, "A1");
		checkbox("Window seat").performClick();
		// the list draws its rows again, as on a scroll: the choice stays
		((BaseAdapter) ((ListView) shownInWindows(R.id.special_request_list)).getAdapter()).notifyDataSetChanged();
		host.step(50);
		assertTrue(((CheckBox) checkbox("Window seat")).isChecked());
		press(R.id.closeButton);
		assertEquals("2", waitForRequest("modifyTicketSpecialRequest").getString("specialrequest"));
		host.waitFor(5000, () -> shownInWindows(R.id.closeButton) == null && icons(row(panel, R.id.list_A, "A1")) == 1);

		String[] statuses = {"called", "wait", "skip"};
		int[] buttons = {R.id.setTicketCallButton, R.id.setTicketWaitButton, R.id.setTicketSkipButton};
		for (int i = 0; i < statuses.length; i++) {
			edit(panel, R.id.list_A, "A1");
			press(buttons[i]);
			int count = i + 1;
			List<JSONObject> sent = host.waitFor(5000, () -> modifications(count));
			assertEquals(statuses[i], sent.get(sent.size() - 1).getJSONObject("params").getString("ticketStatus"));
			host.waitFor(5000, () -> shownInWindows(R.id.closeButton) == null);
			if (i == 0)
				host.waitFor(5000, () -> colour(row(panel, R.id.list_A, "A1")) == CALLED && waiting(panel, 0).equals("0"));
			else if (i == 1)
				host.waitFor(5000, () -> colour(row(panel, R.id.list_A, "A1")) == GROUP_A && waiting(panel, 0).equals("1"));
		}
		host.waitFor(5000, () -> row(panel, R.id.list_A, "A1") == null);
	}

	@Test
	public void reprintFromEditPopupSendsTicketToPrinter() throws Exception {
		MainActivity panel = startPanel();
		serverAction("requestTicket", "ppl=2");
		String time = ((TextView) waitRow(panel, R.id.list_A, "A1").findViewById(R.id.ticket_create_datetime)).getText().toString();
		edit(panel, R.id.list_A, "A1");
		press(R.id.reprintTicketButton);
		JSONObject reprint = waitForRequest("reprint");
		assertEquals("0", reprint.getString("group"));
		assertEquals("1", reprint.getString("ticketNo"));
		assertEquals(time, reprint.getString("time"));
		assertEquals("2", reprint.getString("ppl"));
		assertEquals("GET", received("reprint").get(0).getString("method"));
		host.waitFor(5000, () -> shownInWindows(R.id.reprintTicketButton) == null);
	}

	@Test
	public void reviewColumnBackAndEditFromReview() throws Exception {
		MainActivity panel = startPanel();
		serverAction("requestTicket", "ppl=1");
		waitRow(panel, R.id.list_A, "A1");
		serverAction("skipTicket", "group=0&ticket_no=1");
		host.waitFor(5000, () -> row(panel, R.id.list_A, "A1") == null);
		View review = panel.findViewById(R.id.reviewPastRecordButton_A);
		tap(review);
		assertTrue(textOf(waitRow(panel, R.id.list_A_review, "A1")).contains("Skipped"));
		assertEquals("0", waitForRequest("reviewTickets").getString("column"));
		tap(panel.findViewById(R.id.reviewPastRecordBackButton_A));
		assertTrue(panel.findViewById(R.id.list_A).isShown() && review.isShown());
		assertNull(row(panel, R.id.list_A_review, "A1"));

		tap(review);
		edit(panel, R.id.list_A_review, "A1");
		assertEquals("Status : Skipped", textIn(R.id.ticketStatusField));
		press(R.id.setTicketSeatButton);
		assertEquals("seated", waitForRequest("modifyTicketStatus").getString("ticketStatus"));
		// the popup closes and the column goes back to the live list
		host.waitFor(5000, () -> shownInWindows(R.id.closeButton) == null && panel.findViewById(R.id.list_A).isShown());
		tap(review);
		assertTrue(textOf(waitRow(panel, R.id.list_A_review, "A1")).contains("Seated"));
	}

	// ---- helpers, also used by TicketActionRulesTest ----
	/** Chooses edit mode on the top bar and taps the ticket's row, which opens the edit popup. */
	void edit(MainActivity panel, int listId, String label) {
		View row = waitRow(panel, listId, label);
		tap(panel.findViewById(R.id.editTicketButton));
		tap(row);
		host.waitFor(5000, () -> shownInWindows(R.id.closeButton) != null);
	}

	/** The modifyTicketStatus requests the server has received, once there are as many as given. */
	static List<JSONObject> modifications(int count) {
		List<JSONObject> sent = received("modifyTicketStatus");
		return sent.size() >= count ? sent : null;
	}

	/** The text of the shown view with this id, in the topmost window that has one. */
	static String textIn(int id) {
		View view = shownInWindows(id);
		return view == null ? null : ((TextView) view).getText().toString();
	}

	/** The shown check box with this title in a popup. */
	View checkbox(String title) {
		return host.waitFor(5000, () -> shownInWindows(view -> view instanceof CheckBox && title.contentEquals(((CheckBox) view).getText())));
	}

	/** How many special-request icons a ticket row shows. */
	static int icons(View row) {
		int shown = 0;
		for (int i = 1; i <= 12; i++) {
			View icon = row.findViewById(row.getResources().getIdentifier("specialRequestIcon" + i, "id", row.getContext().getPackageName()));
			shown += icon.getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return shown;
	}

	/**
	 * Taps the ticket in the mode of the button and answers No in the dialog that asks: the row
	 * comes back at full alpha, and is tapped in that mode again.
	 */
	void tapAgainAfterNo(MainActivity panel, int modeButton, int listId, String label) {
		tap(panel.findViewById(modeButton));
		tap(waitRow(panel, listId, label));
		press(android.R.id.button2);
		View row = waitRow(panel, listId, label);
		assertEquals(1f, row.getAlpha(), 0f);
		tap(panel.findViewById(modeButton));
		tap(row);
	}

	/** Waits until the list shows a ticket row titled with the label, and gives that row. */
	View waitRow(MainActivity panel, int listId, String label) {
		return host.waitFor(5000, () -> row(panel, listId, label));
	}

	static View row(MainActivity panel, int listId, String label) {
		ListView list = panel.findViewById(listId);
		for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(R.id.title);
			if (title != null && label.contentEquals(title.getText()))
				return list.getChildAt(i).findViewById(R.id.ticket_button_area);
		}
		return null;
	}

	/**
	 * The announcement length the panel must estimate for these clips, played in this order: each
	 * clip's length from its WAV file plus 100 ms, and 500 ms more for each clip after the chime.
	 */
	static int clips(String... names) throws Exception {
		int total = 0;
		for (int i = 0; i < names.length; i++) {
			int id = AppHost.context().getResources().getIdentifier(names[i], "raw", AppHost.context().getPackageName());
			try (AudioInputStream in = AudioSystem.getAudioInputStream(new BufferedInputStream(AppHost.context().getResources().openRawResource(id)))) {
				total += (int) (in.getFrameLength() * 1000 / (long) in.getFormat().getFrameRate()) + 100 + (i > 0 ? 500 : 0);
			}
		}
		return total;
	}
}
