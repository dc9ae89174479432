/*
 * Robolectric tests of the panel rules that the job tests rely on: paging with zero, one and two
 * pages, the waiting count with called tickets and review mode, and when polling is fast or slow.
 * It reuses PanelJobsTest's static helpers (tiles, page, enabledButtons, push, polls) and isolates
 * each test in the same way.
 */
package com.fenletor.goqueue_usherpanel;

import android.view.View;

import org.junit.Before;
import org.junit.Test;

import java.time.Instant;

import static com.fenletor.goqueue_usherpanel.PanelJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the panel jobs rest on: paging of 0, 1 and many pages, the waiting count, the poll switch. */
public class PanelRulesTest extends JobTestBase {

	@Before
	public void isolate() throws Exception {
		// Run before each test so that no state from an earlier test remains.
		isolateFromEarlierTests();
	}

	@Test
	public void pagingOfNoOneAndTwoPagesFallsBackWhenLastPageEmpties() throws Exception {
		MainActivity panel = startPanel();
		View column = panel.findViewById(R.id.group_A);
		host.waitFor(5000, () -> "forceRestore".equals(displayMode()));
		// An empty column shows one page, 1 / 1, with every paging button disabled.
		assertEquals("1 / 1", page(column));
		assertEquals("", enabledButtons(column));
		for (int i = 0; i < 5; i++)
			serverAction("requestTicket", "ppl=2&specialrequest=");
		host.waitFor(5000, () -> tiles(panel, 0).equals("A1 A2 A3 A4 A5"));
		assertEquals("1 / 1", page(column));
		assertEquals("", enabledButtons(column));
		// The sixth ticket opens a second page, enabling Down and End.
		serverAction("requestTicket", "ppl=2&specialrequest=");
		host.waitFor(5000, () -> page(column).equals("1 / 2"));
		assertEquals("Down End", enabledButtons(column));
		column.findViewById(R.id.scroll_down_button).performClick();
		host.waitFor(2000, () -> tiles(panel, 0).equals("A6"));
		assertEquals("2 / 2", page(column));
		assertEquals("Top Up", enabledButtons(column));
		// Seating A6 empties the last page while it is shown, so the column falls back to its only
		// page.
		serverAction("seatedTicket", "group=0&ticket_no=6");
		host.waitFor(5000, () -> tiles(panel, 0).equals("A1 A2 A3 A4 A5"));
		assertEquals("1 / 1", page(column));
		assertEquals("", enabledButtons(column));
	}

	@Test
	public void waitingCountLeavesOutCalledTicketsAndFollowsColumnInReview() throws Exception {
		MainActivity panel = startPanel();
		for (int i = 0; i < 3; i++)
			serverAction("requestTicket", "ppl=1&specialrequest=");
		serverAction("callTicket", "group=0&ticket_no=2");
		// Called tickets are not counted: A2 called leaves 2 waiting.
		host.waitFor(5000, () -> tiles(panel, 0).equals("A1 A2 A3") && waiting(panel, 0).equals("2"));
		serverAction("callTicket", "group=0&ticket_no=1");
		serverAction("callTicket", "group=0&ticket_no=3");
		host.waitFor(5000, () -> waiting(panel, 0).equals("0"));
		panel.findViewById(R.id.reviewPastRecordButton_A).performClick();
		host.step(50);
		// In review mode the live list is hidden, yet the count still follows the new ticket A4.
		assertFalse(panel.findViewById(R.id.list_A).isShown());
		serverAction("requestTicket", "ppl=2&specialrequest=");
		host.waitFor(5000, () -> waiting(panel, 0).equals("1"));
		panel.findViewById(R.id.reviewPastRecordBackButton_A).performClick();
		host.waitFor(2000, () -> tiles(panel, 0).equals("A1 A2 A3 A4"));
	}

	@Test
	public void pollSwitchesToSlowOnceAndBackToFastOnResume() throws Exception {
		String broker = startBroker();
		MainActivity panel = startPanel();
		push(broker, "1");
		host.waitFor(5000, () -> tiles(panel, 0).equals("A1"));
		host.run(300);
		// After the first push the slow 180 s task is running; this count is the baseline.
		int slow = polls();
		// a later push leaves the slow task as it is: no poll at once
		push(broker, "1", "2");
		host.waitFor(5000, () -> tiles(panel, 0).equals("A1 A2"));
		host.run(300);
		assertEquals(slow, polls());
		// the screen goes off and on: fast polling again until the next push
		host.top().pause().stop();
		host.top().restart().resume();
		long first = host.waitFor(1000, () -> polls() > slow ? Instant.now().toEpochMilli() : null);
		long second = host.waitFor(4000, () -> polls() > slow + 1 ? Instant.now().toEpochMilli() : null);
		// Two polls about 3 s apart confirm that fast polling is back.
		assertTrue("" + (second - first), second - first >= 2500 && second - first <= 3600);
	}
}
