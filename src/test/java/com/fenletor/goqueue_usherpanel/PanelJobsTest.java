/*
 * Robolectric tests that check the usher panel (MainActivity) against a live queue server and
 * message broker. Each test starts the panel, causes a server action, a broker push or a UI event,
 * and then polls with host.waitFor until the views or the server's received requests show the
 * expected state. The static helpers below read the panel's views: the tile titles of a column,
 * the page text, the enabled paging buttons, the icon count and the highlighted mode button. They
 * also read the requests the server received. PanelRulesTest imports them statically, so their
 * output formats are shared by both classes.
 */
package com.fenletor.goqueue_usherpanel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenletor.goqueue_usherpanel.model.ConfigManager;
import com.fenletor.host.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The panel (MainActivity) shows the queue and keeps itself current. */
public class PanelJobsTest extends JobTestBase {

	/**
	 * Exact ARGB value that highlighted compares each mode button's colour against; any other
	 * shade counts as not selected.
	 */
	static final int SELECTED = 0xFFFFEB3B;
	/**
	 * Index 0, 1, 2 picks the list of group A, B or C; tiles and row index into it, so a column
	 * outside 0..2 throws.
	 */
	static final int[] LISTS = {R.id.list_A, R.id.list_B, R.id.list_C};

	@Test
	public void pushFillsColumnsWithWaitingCountsAndIcons() throws Exception {
		MainActivity panel = startPanel();
		// Party size picks the column: sizes 2 and 1 become A1 and A2, 4 becomes B1 and 6 becomes
		// C1; the request list "0,2" should give A1 two icons.
		serverAction("requestTicket", "ppl=2&specialrequest=0,2");
		serverAction("requestTicket", "ppl=1&specialrequest=");
		serverAction("requestTicket", "ppl=4&specialrequest=1");
		serverAction("requestTicket", "ppl=6&specialrequest=");
		// Calling A2 leaves one uncalled ticket in each column, which gives the expected "1 1 1".
		serverAction("callTicket", "group=0&ticket_no=2");
		host.waitFor(5000, () -> tiles(panel, 0).equals("A1 A2") && tiles(panel, 1).equals("B1") && tiles(panel, 2).equals("C1"));
		assertEquals("1 1 1", waiting(panel, 0) + " " + waiting(panel, 1) + " " + waiting(panel, 2));
		View a1 = row(panel, 0, 0);
		assertTrue(textOf(a1), textOf(a1).contains("2 pax"));
		// Icons are polled rather than asserted once: A1 (requests 0,2) needs two, B1 (request 1)
		// one, and A2, with no requests, none.
		host.waitFor(5000, () -> icons(a1) == 2 && icons(row(panel, 1, 0)) == 1);
		assertEquals(0, icons(row(panel, 0, 1)));
	}

	@Test
	public void pollsEvery3sUntilFirstPushThenEvery180s() throws Exception {
		String broker = startBroker();
		MainActivity panel = startPanel();
		// waitFor hands back the lambda's first non-null value, here the wall time at which the
		// second poll arrived.
		long second = host.waitFor(5000, () -> polls() >= 2 ? Instant.now().toEpochMilli() : null);
		long third = host.waitFor(5000, () -> polls() >= 3 ? Instant.now().toEpochMilli() : null);
		// Before any push the poll repeats about every 3 s; the 2.5 to 3.6 s window absorbs
		// scheduling jitter.
		assertTrue("" + (third - second), third - second >= 2500 && third - second <= 3600);
		// Polls made while polling fast send showLate as the string "false".
		assertEquals("false", last("updateTicketPanel").getString("showLate"));
		push(broker, "1");
		host.waitFor(3000, () -> tiles(panel, 0).equals("A1"));
		// The half second lets any poll that the switch itself causes arrive before the count is
		// taken.
		host.run(500);
		int slow = polls();
		host.run(3500);
		// No poll in 3.5 s shows that the 3 s cycle has stopped; a 180 s interval could not fire
		// inside that window.
		assertEquals(slow, polls());
	}

	@Test
	public void eachPushTellsDisplayPanelToEnlargeOrRestore() throws Exception {
		MainActivity panel = startPanel();
		// With an empty queue the panel asks the display panel for forceRestore.
		host.waitFor(5000, () -> "forceRestore".equals(displayMode()));
		serverAction("requestTicket", "ppl=3&specialrequest=");
		// A 3-person ticket lands in column B as B1 and flips the mode to forceEnlarge; seating it
		// empties the queue and restores.
		host.waitFor(5000, () -> "forceEnlarge".equals(displayMode()) && tiles(panel, 1).equals("B1"));
		serverAction("seatedTicket", "group=1&ticket_no=1");
		host.waitFor(5000, () -> "forceRestore".equals(displayMode()) && tiles(panel, 1).isEmpty());
	}

	@Test
	public void pagingButtonsAndPageText() throws Exception {
		MainActivity panel = startPanel();
		// Twelve one-person tickets all go to column A; at five rows a page that makes pages of 5,
		// 5 and 2.
		for (int i = 0; i < 12; i++)
			serverAction("requestTicket", "ppl=1&specialrequest=");
		host.waitFor(5000, () -> tiles(panel, 0).equals("A1 A2 A3 A4 A5"));
		View column = panel.findViewById(R.id.group_A);
		assertEquals("1 / 3", page(column));
		// Page 1 of 3 can only go forward: Top and Up are disabled.
		assertEquals("Down End", enabledButtons(column));
		column.findViewById(R.id.scroll_down_button).performClick();
		host.waitFor(2000, () -> tiles(panel, 0).equals("A6 A7 A8 A9 A10"));
		assertEquals("2 / 3", page(column));
		assertEquals("Top Up Down End", enabledButtons(column));
		// End jumps straight to the last page, A11 and A12, where only Top and Up stay enabled.
		column.findViewById(R.id.scroll_bottom_button).performClick();
		host.waitFor(2000, () -> tiles(panel, 0).equals("A11 A12"));
		assertEquals("3 / 3", page(column));
		assertEquals("Top Up", enabledButtons(column));
		column.findViewById(R.id.scroll_up_button).performClick();
		host.waitFor(2000, () -> tiles(panel, 0).equals("A6 A7 A8 A9 A10"));
		column.findViewById(R.id.scroll_top_button).performClick();
		host.waitFor(2000, () -> tiles(panel, 0).equals("A1 A2 A3 A4 A5"));
		assertEquals("1 / 3", page(column));
	}

	@Test
	public void modeBarHighlightsChoiceAndReturnsToCallAfterAction() throws Exception {
		MainActivity panel = startPanel();
		serverAction("requestTicket", "ppl=2&specialrequest=");
		serverAction("callTicket", "group=0&ticket_no=1");
		int[] modes = {R.id.callTicketButton, R.id.seatTicketButton, R.id.skipTicketButton, R.id.editTicketButton};
		// Each mode button, once tapped, must be the only highlighted one; highlighted sums the
		// ids, so two lit buttons would not match.
		for (int mode : new int[] {R.id.editTicketButton, R.id.skipTicketButton, R.id.seatTicketButton}) {
			tap(panel.findViewById(mode));
			assertEquals(mode, highlighted(panel, modes));
		}
		// Waiting is 0 because A1 has been called.
		host.waitFor(5000, () -> tiles(panel, 0).equals("A1") && waiting(panel, 0).equals("0"));
		// In seat mode, tapping the called A1 sends seatedTicket with no dialog to answer, and the
		// mode bar falls back to call.
		tap(row(panel, 0, 0));
		host.waitFor(5000, () -> last("seatedTicket") != null && highlighted(panel, modes) == R.id.callTicketButton);
	}

	@Test
	public void longPressOnLogoReloadsFromStartUp() throws Exception {
		MainActivity panel = startPanel();
		panel.findViewById(R.id.printHeadField).performLongClick();
		// The 50 ms step lets the finish and the start of the splash run.
		host.step(50);
		assertTrue(panel.isFinishing());
		assertEquals("Reloading…", ShadowToast.getTextOfLatestToast());
		// The activity started right after the panel is the splash, so the reload goes through the
		// full start sequence.
		assertTrue(host.started.get(host.started.indexOf(panel) + 1) instanceof StartUpActivity);
		MainActivity reloaded = host.waitFor(10000, () -> host.current() instanceof MainActivity ? (MainActivity) host.current() : null);
		assertNotSame(panel, reloaded);
		// Two fetches of goqueue.json: one for the first start and one for the reload.
		assertEquals(2, timesRequested("/goqueue.json"));
	}

	@Test
	public void errorGoesToBarWithCloseButtonAndToUploadedLog() throws Exception {
		startBroker();
		MainActivity panel = startPanel();
		// Once the server programs stop, the panel reports the lost connection in the error bar.
		stopPrograms();
		LinearLayout bar = panel.findViewById(R.id.error_bar);
		host.waitFor(10000, () -> bar.getChildCount() == 1);
		// An entry shows the time with a colon, the message and its Close button, one line each.
		assertTrue(textOf(bar), textOf(bar).matches("\\d\\d:\\d\\d:\\d\\d:\nDisconnected from server\nClose\n"));
		// The log file is named per day as usher_yyyyMMdd.txt in the local logs directory.
		String name = "usher_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt";
		String log = new String(Files.readAllBytes(new File(ConfigManager.LOCAL_LOGS_DIR, name).toPath()));
		// In the log, each line is the time and a colon, two tabs, then the message.
		assertTrue(log, log.matches("(?s).*\\d\\d:\\d\\d:\\d\\d:\t\tDisconnected from server\n"));
		// The whole file, under its own name, is also sent to the server as uploadLog.
		JSONObject upload = host.waitFor(5000, () -> last("uploadLog"));
		assertEquals(name, upload.getString("file_name"));
		assertEquals(log, upload.getString("file_content"));
		((ViewGroup) bar.getChildAt(0)).getChildAt(2).performClick();
		assertEquals(0, bar.getChildCount());
	}

	@Test
	public void clockBoxesTick() throws Exception {
		MainActivity panel = startPanel();
		TextView date = panel.findViewById(R.id.date_clock_text), time = panel.findViewById(R.id.time_clock_text);
		// The time box fills within 2 s in HH:mm:ss form.
		String shown = host.waitFor(2000, () -> time.getText().length() > 0 ? time.getText().toString() : null);
		assertTrue(shown, shown.matches("\\d\\d:\\d\\d:\\d\\d"));
		// A change within 2.5 s shows the clock ticks.
		host.waitFor(2500, () -> !time.getText().toString().equals(shown));
		// Date pattern yyyy-M-dd: the month is not padded and the day is, so March 7 shows as
		// -3-07.
		assertEquals(new SimpleDateFormat("yyyy-M-dd").format(new Date()), date.getText().toString());
	}

	@Test
	public void menuKeyShowsActionBarFor5sAndBackOrHomeClosePanel() throws Exception {
		MainActivity panel = startPanel();
		assertFalse(panel.getActionBar().isShowing());
		key(panel, KeyEvent.KEYCODE_MENU);
		assertTrue(panel.getActionBar().isShowing());
		// Advancing the main looper: the bar is still up at 4 s and gone at 5.5 s, so it hides
		// after about 5 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertTrue(panel.getActionBar().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertFalse(panel.getActionBar().isShowing());
		key(panel, KeyEvent.KEYCODE_BACK);
		assertTrue(panel.isFinishing());
		// All activities are closed before the second panel starts, so the Home key is tested on a
		// fresh instance.
		host.closeAll();
		MainActivity second = startPanel();
		key(second, KeyEvent.KEYCODE_HOME);
		assertTrue(second.isFinishing());
	}

	@Test
	public void soundVolumeFromSettingAppliedOnResume() throws Exception {
		AudioManager audio = (AudioManager) AppHost.context().getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// A setting of 5 out of 10 becomes half the music stream maximum, truncated: a maximum of
		// 15 gives 7.
		ConfigManager.getInstance(AppHost.context()).saveSoundVolume(5);
		MainActivity panel = startPanel();
		assertEquals((int) (max * 0.5f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		ConfigManager.getInstance(AppHost.context()).saveSoundVolume(10);
		TextToSpeech speech = panel.textToSpeech;
		// Pausing and resuming applies the new setting 10, which gives the full maximum.
		host.top().pause().resume();
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// the speech engine of the last resume is released on pause, and a new one bound
		assertTrue(shadowOf(speech).isShutdown());
		assertNotSame(speech, panel.textToSpeech);
	}

	@Test
	public void wifiBoxShowsSsidChannelIpAndSignal() throws Exception {
		MainActivity panel = startPanel();
		WifiManager wifi = (WifiManager) AppHost.context().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("ShopWifi");
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(info).setRssi(-50);
		// Only the last octet, 57, of this address is expected in the box.
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.8.57"));
		shadowOf(wifi).setConnectionInfo(info);
		ScanResult scan = new ScanResult();
		scan.BSSID = "00:11:22:33:44:55";
		// 2437 MHz is 2.4 GHz channel (2437 - 2407) / 5 = 6, matched to the connection by its
		// BSSID.
		scan.frequency = 2437;
		shadowOf(wifi).setScanResults(java.util.Collections.singletonList(scan));
		ConnectivityManager connectivity = (ConnectivityManager) AppHost.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The broadcast is what makes the panel redraw the Wi-Fi box.
		AppHost.deliverBroadcast(panel, new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		// Expected lines: the SSID in quotes, the channel and the IP's last octet; -50 dBm gives
		// the strongest signal icon.
		assertEquals("\"ShopWifi\"\nCh. 6\n57\n", textOf(panel.findViewById(R.id.about)));
		ImageView signal = panel.findViewById(R.id.wifiConnected);
		assertTrue(signal.isShown());
		assertEquals(R.drawable.stat_sys_wifi_signal_4, shadowOf(signal.getDrawable()).getCreatedFromResId());
		// Once Wi-Fi is off, the state broadcast clears the text and hides the icon.
		wifi.setWifiEnabled(false);
		AppHost.deliverBroadcast(panel, new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		assertEquals("", textOf(panel.findViewById(R.id.about)));
		assertFalse(signal.isShown());
	}

	@Test
	public void firstTicketShowsScreenSaverAndPlaysArrivalUntilTouched() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every MediaPlayer created is recorded, so the last one made after the first ticket can
		// be checked as the arrival sound.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		MainActivity panel = startPanel();
		// Waiting for forceRestore makes sure the queue is known to be empty before the first
		// ticket comes.
		host.waitFor(5000, () -> "forceRestore".equals(displayMode()));
		serverAction("requestTicket", "ppl=2&specialrequest=");
		View saver = host.waitFor(5000, () -> screenSaver());
		ShadowMediaPlayer arrival = players.get(players.size() - 1);
		assertEquals(R.raw.visitor_arrival, arrival.getSourceResId());
		// started, and released once played (the clip is short)
		assertTrue("" + arrival.getState(), arrival.getState() == ShadowMediaPlayer.State.STARTED || arrival.getState() == ShadowMediaPlayer.State.END);
		// the back key ends it as well; the next first ticket shows it again, and a touch ends it
		saver.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back is sent as both down and up, as the window would send it.
		saver.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.step(50);
		assertEquals(null, screenSaver());
		// Seating A1 empties the column, so the next ticket counts as a first ticket again.
		serverAction("seatedTicket", "group=0&ticket_no=1");
		host.waitFor(5000, () -> tiles(panel, 0).isEmpty());
		serverAction("requestTicket", "ppl=2&specialrequest=");
		tap(host.waitFor(5000, () -> screenSaver()));
		assertEquals(null, screenSaver());
		// With A2 still waiting, A3 is not a first ticket and shows no screen saver.
		serverAction("requestTicket", "ppl=2&specialrequest=");
		host.waitFor(5000, () -> tiles(panel, 0).equals("A2 A3"));
		assertEquals(null, screenSaver());
	}

	@Test
	public void idleForScreenSaverSecondsOpensLockScreen() throws Exception {
		// ScreenSaver "2" sets 2 s of idle time before the lock screen opens.
		startQueueServerWithConfig(json -> json.put("ScreenSaver", "2"));
		MainActivity panel = startPanel();
		host.run(1000);
		assertTrue(host.current() == panel);
		host.waitFor(2000, () -> host.current() instanceof LockScreenActivity);
		assertTrue(panel.isFinishing());
		// a touch starts the count again
		host.closeAll();
		MainActivity again = startPanel();
		host.run(1000);
		// The tap at 1 s restarts the count: at 2.4 s the panel is still current, and the lock
		// comes before 3.9 s.
		tap(again);
		host.run(1400);
		assertTrue(host.current() == again);
		host.waitFor(1500, () -> host.current() instanceof LockScreenActivity);
	}

	// ---- helpers, also used by PanelRulesTest ----

	@Before
	public void isolate() throws Exception {
		// Run before each test so that no state from an earlier test remains.
		isolateFromEarlierTests();
	}

	@After
	public void forgetPlayers() {
		// Clears the listener so that players made in later tests are not added to a finished
		// test's list.
		ShadowMediaPlayer.setCreateListener(null);
	}

	/** Publishes the queue with these waiting tickets of group A to the panels' topic, as the queue server does. */
	static void push(String broker, String... numbers) throws Exception {
		// Each number becomes an uncalled two-person ticket of group 0; push(b, "1", "2") gives
		// table0 two tickets, and tables 1 and 2 stay empty.
		StringBuilder tickets = new StringBuilder();
		for (String number : numbers)
			tickets.append(tickets.length() > 0 ? "," : "").append("{\"group\":\"0\",\"ticket\":\"").append(number)
					.append("\",\"pax\":\"2\",\"timestamp\":\"12:00:00\",\"specialrequest\":\"\",\"called\":false}");
		String message = "{\"action\":\"updateTicketPanel\",\"queue\":{\"table0\":[" + tickets + "],\"table1\":[],\"table2\":[]}}";
		publish(broker, message);
	}

	static int polls() {
		// Counts the updateTicketPanel requests the server has received so far.
		return received("updateTicketPanel").size();
	}

	/** The params of the last request of the action, or null when there is none. */
	static JSONObject last(String action) {
		List<JSONObject> found = received(action);
		// Only the params object of the last request is returned; optJSONObject gives null when it
		// is absent.
		return found.isEmpty() ? null : found.get(found.size() - 1).optJSONObject("params");
	}

	/** The mode of the last updateDisplayPanel request, or null. */
	static String displayMode() {
		JSONObject last = last("updateDisplayPanel");
		// optString gives "" rather than null when the request has no mode.
		return last == null ? null : last.optString("mode");
	}

	/** The ticket titles that a column shows, in order. */
	static String tiles(MainActivity panel, int column) {
		// List children are only the rows laid out, so on a paged column this is the current page;
		// an empty column gives "".
		ListView list = panel.findViewById(LISTS[column]);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++)
			titles.append(i > 0 ? " " : "").append(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText());
		return titles.toString();
	}

	/** The tile the usher taps for the ticket on the given row of a column. */
	static View row(MainActivity panel, int column, int index) {
		// The row must be laid out, because getChildAt gives null past the last child.
		return ((ListView) panel.findViewById(LISTS[column])).getChildAt(index).findViewById(R.id.ticket_button_area);
	}

	static String page(View column) {
		return ((TextView) column.findViewById(R.id.page_index_text)).getText().toString();
	}

	/** The paging buttons of a column that can be pressed, by their words. */
	static String enabledButtons(View column) {
		StringBuilder words = new StringBuilder();
		// Words come in Top, Up, Down, End order, space-joined; "" when none is enabled.
		for (int id : new int[] {R.id.scroll_top_button, R.id.scroll_up_button, R.id.scroll_down_button, R.id.scroll_bottom_button}) {
			TextView button = column.findViewById(id);
			if (button.isEnabled())
				words.append(words.length() > 0 ? " " : "").append(button.getText());
		}
		return words.toString();
	}

	/** How many special-request icons a ticket tile shows. */
	static int icons(View tile) {
		int shown = 0;
		// Icon views specialRequestIcon1 to 12 are found by name; one counts only when shown and
		// given a drawable.
		for (int i = 1; i <= 12; i++) {
			ImageView icon = tile.findViewById(tile.getResources().getIdentifier("specialRequestIcon" + i, "id", tile.getContext().getPackageName()));
			shown += icon.isShown() && icon.getDrawable() != null ? 1 : 0;
		}
		return shown;
	}

	/** The mode button in the selected colour (the sum of their ids, if there were more than one). */
	static int highlighted(MainActivity panel, int[] modes) {
		// Sums the ids of every matching button: 0 means none is lit, and a single lit button
		// gives its own id.
		int found = 0;
		for (int mode : modes)
			found += colour(panel.findViewById(mode)) == SELECTED ? mode : 0;
		return found;
	}

	/** A key pressed and released, given to the activity as the window gives it. */
	void key(Activity activity, int code) {
		// A down and an up event, then a 50 ms step so that any finish or redraw takes place.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		host.step(50);
	}
}
