/*
 * Robolectric tests of the start sequence: the splash (StartUpActivity) fetches goqueue.json and
 * goqueue_customization.json before opening the panel. If the start fails, it shows the failed URL
 * with Retry and Work offline buttons; when the server then answers, Retry opens the panel.
 * Tapping the logo or choosing the settings menu item opens the admin config screen, and a
 * boot-completed broadcast starts the splash after a delay.
 */
package com.fenletor.goqueue_usherpanel;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenletor.host.AppHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash, its failure screen, its admin entries and the start after boot. */
public class StartUpJobsTest extends JobTestBase {

	/**
	 * Header containers of columns A, B and C, in the same order as the expected titles and
	 * colours below.
	 */
	static final int[] HEADERS = {R.id.group_A_header_container, R.id.group_B_header_container, R.id.group_C_header_container};

	@Test
	public void startFetchesBothConfigsAndOpensPanelWithColumns() throws Exception {
		MainActivity panel = startPanel();
		// Expected header title and column colour for each group, by index.
		String[] titles = {"1-2 people", "3-4 people", "5+ people"};
		int[] colours = {0xFFFFCC00, 0xFF66CCFF, 0xFFFF9999};
		for (int i = 0; i < 3; i++) {
			View header = panel.findViewById(HEADERS[i]);
			assertEquals(titles[i], ((TextView) header.findViewById(R.id.title_text)).getText().toString());
			assertEquals("0", waiting(panel, i));
			assertEquals(colours[i], colour(panel.findViewById(COLUMNS[i])));
		}
		assertTrue(requestsOf(AppHost.SERVER), timesRequested("/goqueue.json") > 0 && timesRequested("/goqueue_customization.json") > 0);
	}

	@Test
	public void failedStartShowsUrlAndRetryOpensPanelOnceServerIsUp() throws Exception {
		// a server that takes the connection and gives no answer: the splash stays live meanwhile
		ServerSocket silent = new ServerSocket(0);
		// ServerSocket(0) takes a free port; nothing accepts on it, so a connection is taken but
		// never answered.
		int port = silent.getLocalPort();
		AppHost.pointAppAt("http://127.0.0.1:" + port, AppHost.BROKER);
		StartUpActivity splash = host.start(StartUpActivity.class);
		// After 300 ms with no answer, the splash still shows its starting text.
		host.run(300);
		assertEquals(splash.getString(R.string.apps_starting_up), splashText(splash));
		// Closing the socket makes the pending request fail.
		silent.close();
		// The failure text is the message plus, on a new line, the full URL of goqueue.json.
		String failed = splash.getString(R.string.apps_start_failed) + "\nhttp://127.0.0.1:" + port + "/goqueue.json";
		host.waitFor(5000, () -> splashText(splash).equals(failed));
		assertTrue(splash.findViewById(R.id.retryButton).isShown());
		assertTrue(splash.findViewById(R.id.workOfflineButton).isShown());
		// Connect Wi-Fi is only offered when pref_enable_wifi is on
		assertFalse(splash.findViewById(R.id.connectWifi).isShown());
		// Without help the splash stays put: no automatic retry within half a second.
		host.run(500);
		assertTrue(host.current() == splash);

		// A queue server on the same port lets Retry succeed; the 20 s allowance covers the whole
		// start.
		startQueueServer(port, null);
		splash.findViewById(R.id.retryButton).performClick();
		host.waitFor(20000, () -> host.current() instanceof MainActivity);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void configWithMissingKeyFailsStartUp() throws Exception {
		// a background that does not parse leaves the layout's, and the failure still shows
		String server = startQueueServerWithConfig(json -> json.remove("lockscreen"), custom -> custom.put("background", "no colour"));
		// The config lacks the lockscreen key, so the start fails even though the file was served.
		StartUpActivity splash = host.start(StartUpActivity.class);
		host.waitFor(5000, () -> splash.findViewById(R.id.retryButton).isShown());
		assertTrue(host.current() == splash);
		assertTrue(splashText(splash).startsWith(splash.getString(R.string.apps_start_failed)));
		assertTrue(splash.findViewById(R.id.retryButton).isShown());
		// the file was served: it is the missing key that fails the start
		assertTrue(requestsOf(server).contains("/goqueue.json"));
	}

	@Test
	public void logoTapAndSettingsMenuOpenAdminConfig() throws Exception {
		// the splash stays on screen while the server is down
		AppHost.pointAppAt("http://127.0.0.1:" + freePort(), AppHost.BROKER);
		StartUpActivity splash = host.start(StartUpActivity.class);
		// Tapping the logo on the splash opens the admin config and finishes the splash.
		splash.findViewById(R.id.printHeadField).performClick();
		host.waitFor(5000, () -> host.current() instanceof AdminConfigActivity);
		assertTrue(splash.isFinishing());
		// the splash was paused before it ended: its 60 s retry is cancelled and takes no task
		assertThrows(IllegalStateException.class, () -> splash.timer.schedule(new TimerTask() {
			// Empty on purpose: the task only tests whether the cancelled timer still takes tasks.
			public void run() {
			}
		}, 60000));

		StartUpActivity again = host.start(StartUpActivity.class);
		int before = host.started.size();
		// Stands for choosing the settings item of the options menu; true means the activity
		// handled it.
		assertTrue(again.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.action_settings, 0));
		// The started count must grow, so a new admin screen is required, not the earlier one.
		host.waitFor(5000, () -> host.started.size() > before && host.current() instanceof AdminConfigActivity);
		assertTrue(again.isFinishing());
	}

	@Test
	public void bootCompletedStartsSplashAfterFiveSeconds() {
		// The boot-completed broadcast reaches the app's receiver through the context.
		AppHost.context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Nothing has started at 4.9 s; by 5.1 s the splash has, so the delay is about 5 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(StartUpActivity.class.getName(), started.getComponent().getClassName());
	}

	static String splashText(StartUpActivity splash) {
		// Reads the splash's status line, which holds either the starting or the failure text.
		return ((TextView) splash.findViewById(R.id.splashTextView)).getText().toString();
	}
}
