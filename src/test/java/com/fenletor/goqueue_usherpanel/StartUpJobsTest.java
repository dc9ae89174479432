package com.fenletor.goqueue_usherpanel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletor.host.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1, J2, J5, J6: the splash, its failure screen, its admin entries and the start after boot. */
@Config(shadows = StartUpJobsTest.ToastWithView.class)
public class StartUpJobsTest extends JobTestBase {

	/**
	 * The host's toast as a device gives it to an app that targets SDK 29 (Robolectric's has no
	 * view): a LinearLayout holding the message's TextView, which CommonUtils.printToast styles.
	 */
	@Implements(Toast.class)
	public static class ToastWithView extends ShadowToast {
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			Toast toast = ShadowToast.makeText(context, text, duration);
			LinearLayout layout = new LinearLayout(context);
			layout.addView(new TextView(context));
			toast.setView(layout);
			return toast;
		}
	}

	static final int[] HEADERS = {R.id.group_A_header_container, R.id.group_B_header_container, R.id.group_C_header_container};

	@Before
	public void freeMainThreadEvents() throws Exception {
		freeEventBus();
	}

	@After
	public void closeApp() {
		closeApp(host);
	}

	@Test
	public void startFetchesBothConfigsAndOpensPanelWithColumns() throws Exception {
		MainActivity panel = startPanel();
		String[] titles = {"1-2 people", "3-4 people", "5+ people"};
		int[] colours = {0xFFFFCC00, 0xFF66CCFF, 0xFFFF9999};
		int[] columns = {R.id.group_A, R.id.group_B, R.id.group_C};
		for (int i = 0; i < 3; i++) {
			View header = panel.findViewById(HEADERS[i]);
			assertEquals(titles[i], ((TextView) header.findViewById(R.id.title_text)).getText().toString());
			assertEquals("0", waiting(panel, i));
			assertEquals(colours[i], ((ColorDrawable) panel.findViewById(columns[i]).getBackground()).getColor());
		}
		List<String> paths = requestedPaths();
		assertTrue(paths.toString(), paths.contains("/goqueue.json") && paths.contains("/goqueue_customization.json"));
	}

	@Test
	public void failedStartShowsUrlAndRetryOpensPanelOnceServerIsUp() throws Exception {
		int port = freePort();
		AppHost.pointAppAt("http://127.0.0.1:" + port, AppHost.BROKER);
		StartUpActivity splash = host.start(StartUpActivity.class);
		assertEquals(splash.getString(R.string.apps_start_failed) + "\nhttp://127.0.0.1:" + port + "/goqueue.json", splashText(splash));
		assertTrue(splash.findViewById(R.id.retryButton).isShown());
		assertTrue(splash.findViewById(R.id.workOfflineButton).isShown());
		// Connect Wi-Fi is only offered when pref_enable_wifi is on
		assertFalse(splash.findViewById(R.id.connectWifi).isShown());
		host.run(500);
		assertTrue(host.current() == splash);

		Process server = startServer(port, null);
		try {
			splash.findViewById(R.id.retryButton).performClick();
			host.waitFor(20000, () -> host.current() instanceof MainActivity);
			assertTrue(splash.isFinishing());
		} finally {
			server.destroy();
		}
	}

	@Test
	public void configWithMissingKeyFailsStartUp() throws Exception {
		File data = copyData();
		editConfig(data, json -> json.remove("lockscreen"));
		int port = freePort();
		Process server = startServer(port, data.getPath());
		try {
			AppHost.pointAppAt("http://127.0.0.1:" + port, AppHost.BROKER);
			StartUpActivity splash = host.start(StartUpActivity.class);
			host.run(500);
			assertTrue(host.current() == splash);
			assertTrue(splashText(splash).startsWith(splash.getString(R.string.apps_start_failed)));
			assertTrue(splash.findViewById(R.id.retryButton).isShown());
			// the file was served: it is the missing key that fails the start
			assertTrue(http("GET", "http://127.0.0.1:" + port, "/__requests", "").contains("/goqueue.json"));
		} finally {
			server.destroy();
		}
	}

	@Test
	public void logoTapAndSettingsMenuOpenAdminConfig() throws Exception {
		// the splash stays on screen while the server is down
		AppHost.pointAppAt("http://127.0.0.1:" + freePort(), AppHost.BROKER);
		StartUpActivity splash = host.start(StartUpActivity.class);
		splash.findViewById(R.id.printHeadField).performClick();
		host.waitFor(5000, () -> host.current() instanceof AdminConfigActivity);
		assertTrue(splash.isFinishing());

		StartUpActivity again = host.start(StartUpActivity.class);
		int before = host.started.size();
		assertTrue(again.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.action_settings, 0));
		host.waitFor(5000, () -> host.started.size() > before && host.current() instanceof AdminConfigActivity);
		assertTrue(again.isFinishing());
	}

	@Test
	public void bootCompletedStartsSplashAfterFiveSeconds() {
		AppHost.context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(StartUpActivity.class.getName(), started.getComponent().getClassName());
	}

	/**
	 * The host's part between tests, which a device never does: Robolectric empties the main
	 * looper after each test, which can drop the message that EventBus posted for MQTT news from
	 * the client's thread; EventBus then waits for it forever and delivers nothing more. A new
	 * message lets it deliver what waits and go on.
	 */
	static void freeEventBus() throws Exception {
		Field field = EventBus.class.getDeclaredField("mainThreadPoster");
		field.setAccessible(true);
		Handler poster = (Handler) field.get(EventBus.getDefault());
		poster.sendMessage(poster.obtainMessage());
	}

	/** Closes what the test left open, so that no window of it is drawn in the next test. */
	static void closeApp(AppHost host) {
		for (int i = 0; i < 3 && !host.running.isEmpty(); i++) {
			for (ActivityController<? extends Activity> controller : host.running)
				controller.get().finish();
			host.step(0);
		}
	}

	static String splashText(StartUpActivity splash) {
		return ((TextView) splash.findViewById(R.id.splashTextView)).getText().toString();
	}

	/** A copy of the server's config files in a new folder, for a server of the test's own. */
	static File copyData() throws Exception {
		File data = Files.createTempDirectory("goqueue-data").toFile();
		for (String name : new String[] {"goqueue.json", "goqueue_customization.json"})
			Files.copy(new File("stubs/server", name).toPath(), new File(data, name).toPath());
		return data;
	}

	interface JsonEdit {
		void apply(JSONObject json) throws Exception;
	}

	static void editConfig(File data, JsonEdit edit) throws Exception {
		File config = new File(data, "goqueue.json");
		JSONObject json = new JSONObject(new String(Files.readAllBytes(config.toPath()), "UTF-8"));
		edit.apply(json);
		Files.write(config.toPath(), json.toString().getBytes("UTF-8"));
	}

	/** The waiting count shown in the header of column i. */
	static String waiting(MainActivity panel, int i) {
		return ((TextView) panel.findViewById(HEADERS[i]).findViewById(R.id.num_of_people_text)).getText().toString();
	}

	/** The paths of every request that the server has received. */
	static List<String> requestedPaths() throws Exception {
		JSONArray all = new JSONArray(http("GET", AppHost.SERVER, "/__requests", ""));
		List<String> paths = new ArrayList<>();
		for (int i = 0; i < all.length(); i++)
			paths.add(all.getJSONObject(i).getString("path"));
		return paths;
	}

	static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Starts a queue server of its own on the port (publishing to the test broker), with the data of the folder if given. */
	static Process startServer(int port, String dataDir) throws Exception {
		List<String> command = new ArrayList<>(List.of("python3", "stubs/server/queue_server.py", "" + port,
				"--broker-port", "" + URI.create(AppHost.BROKER).getPort()));
		if (dataDir != null)
			command.addAll(List.of("--data", dataDir));
		Process server = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		for (int i = 0; i < 100; i++) {
			try {
				http("GET", "http://127.0.0.1:" + port, "/__requests", "");
				return server;
			} catch (java.io.IOException notYet) {
				Thread.sleep(100);
			}
		}
		server.destroy();
		throw new AssertionError("server on port " + port + " does not answer");
	}
}
