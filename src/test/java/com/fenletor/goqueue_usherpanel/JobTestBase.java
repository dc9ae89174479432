package com.fenletor.goqueue_usherpanel;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenletor.goqueue_usherpanel.messagequeue.uirefresh.UiRefreshMessageQueueFacade;
import com.fenletor.goqueue_usherpanel.mqtt.MQTTManager;
import com.fenletor.host.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Shared setup of the job tests: the app runs through the host (stubs/launcher) against the
 * queue server replacement and the broker, as the launcher runs it. The server's state is reset
 * before each test; its /__requests record shows what the app sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public abstract class JobTestBase {

	/** The columns of the panel, group A, B and C. */
	static final int[] COLUMNS = {R.id.group_A, R.id.group_B, R.id.group_C};

	protected AppHost host;

	/** The programs that the test started (its own servers and brokers), stopped after it. */
	private final List<Process> programs = new ArrayList<>();

	@Before
	public void setUpHost() throws Exception {
		http("POST", AppHost.SERVER, "/__reset", "");
		AppHost.prepare();
		host = new AppHost();
	}

	@After
	public void closeApp() throws Exception {
		host.closeAll();
		stopPrograms();
	}

	/**
	 * Robolectric runs the tests of a class in one process, and what one test leaves must not
	 * reach the next: a refresh that the panel before left unapplied in the app's process-wide
	 * queue is dropped. The update check and logo download, which run once per process and
	 * reload the panel, belong to AutomaticJobsTest, not to the tests that call this.
	 */
	protected static void isolateFromEarlierTests() throws Exception {
		Field instance = UiRefreshMessageQueueFacade.class.getDeclaredField("instance");
		Field queue = UiRefreshMessageQueueFacade.class.getDeclaredField("queue");
		instance.setAccessible(true);
		queue.setAccessible(true);
		Object refreshes = instance.get(null);
		if (refreshes != null)
			((Collection<?>) queue.get(refreshes)).clear();
		MainActivity.isNeededToCheckAutoUpdate = false;
	}

	/** Starts the app from the splash and waits for the panel, connected to the broker. */
	protected MainActivity startPanel() {
		host.start(StartUpActivity.class);
		MainActivity panel = host.waitFor(20000, () -> host.current() instanceof MainActivity ? (MainActivity) host.current() : null);
		host.waitFor(20000, () -> MQTTManager.getInstance().isConnected);
		return panel;
	}

	/** Sends a request to a server as curl would, and gives the body of the reply. */
	public static String http(String method, String server, String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
		connection.setRequestMethod(method);
		if (method.equals("POST")) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			return body.toString("UTF-8");
		}
	}

	/** Calls an action of the queue server replacement, as another panel or the receipt printer would. */
	protected static JSONObject serverAction(String action, String form) throws Exception {
		return new JSONObject(http("POST", AppHost.SERVER, "/service.ashx?action=" + action, form));
	}

	/** The requests of the given action that the server has received from the app, oldest first. */
	protected static List<JSONObject> received(String action) {
		try {
			JSONArray all = new JSONArray(http("GET", AppHost.SERVER, "/__requests", ""));
			List<JSONObject> found = new ArrayList<>();
			for (int i = 0; i < all.length(); i++)
				if (action.equals(all.getJSONObject(i).optString("action")))
					found.add(all.getJSONObject(i));
			return found;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits for the first request of the action that the server received, and gives its params. */
	protected JSONObject waitForRequest(String action) {
		return host.waitFor(5000, () -> {
			List<JSONObject> found = received(action);
			return found.isEmpty() ? null : found.get(0).optJSONObject("params");
		});
	}

	/** What a server has received, as JSON text ("" while it does not answer). */
	protected static String requestsOf(String server) {
		try {
			return http("GET", server, "/__requests", "");
		} catch (Exception e) {
			return "";
		}
	}

	/** How many times the test server was asked for the path. */
	protected static int timesRequested(String path) {
		return requestsOf(AppHost.SERVER).split("\"" + path + "\"", -1).length - 1;
	}

	/** The texts shown inside a view, one a line. */
	protected static String textOf(View view) {
		return AppHost.textOf(view);
	}

	/** The waiting count shown in the header of column 0, 1 or 2. */
	protected static String waiting(MainActivity panel, int column) {
		return ((TextView) panel.findViewById(COLUMNS[column]).findViewById(R.id.num_of_people_text)).getText().toString();
	}

	/** The colour of a view's plain background. */
	protected static int colour(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	/** The first view that matches in the topmost window that has one, if it is shown; else null. */
	protected static View shownInWindows(Predicate<View> match) {
		List<View> windows = AppHost.windows();
		for (int i = windows.size() - 1; i >= 0; i--) {
			View found = firstMatch(windows.get(i), match);
			if (found != null && found.isShown())
				return found;
		}
		return null;
	}

	/** The view with this id in the topmost window that has one, if it is shown; else null. */
	protected static View shownInWindows(int id) {
		return shownInWindows(view -> view.getId() == id);
	}

	private static View firstMatch(View view, Predicate<View> match) {
		if (match.test(view))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = firstMatch(((ViewGroup) view).getChildAt(i), match);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The screen saver's root view when it is on the screen, else null. */
	protected static View screenSaver() {
		return shownInWindows(R.id.screenSaverRoot);
	}

	/** Taps a view as a finger does: down, then up. */
	protected void tap(View view) {
		touch(view::dispatchTouchEvent);
	}

	/** Taps the screen of an activity, as its window gives the finger to it. */
	protected void tap(Activity activity) {
		touch(activity::dispatchTouchEvent);
	}

	private void touch(Predicate<MotionEvent> target) {
		long t = SystemClock.uptimeMillis();
		target.test(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		target.test(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		host.step(50);
	}

	/** Presses a button of the topmost window that has it (popups and dialogs included). */
	protected void press(int id) {
		View button = shownInWindows(id);
		assertTrue("no button " + id + " on screen:\n" + AppHost.screenText(), button != null);
		button.performClick();
		host.step(50);
	}

	protected static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Starts a program of this machine that serves on the given port, and waits until the port answers. */
	protected Process startProgram(int port, String... command) throws Exception {
		Process program = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		programs.add(program);
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return program;
			} catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		throw new AssertionError("nothing answers on port " + port);
	}

	/** Stops the programs that the test started, and waits until they have ended. */
	protected void stopPrograms() throws Exception {
		for (Process program : programs) {
			program.destroy();
			program.waitFor();
		}
		programs.clear();
	}

	/** Starts a queue server of the test's own on the port (publishing to the test broker), with the data of the folder if given. */
	protected Process startQueueServer(int port, File data) throws Exception {
		List<String> command = new ArrayList<>(List.of("python3", "stubs/server/queue_server.py", "" + port,
				"--broker-port", "" + URI.create(AppHost.BROKER).getPort()));
		if (data != null)
			command.addAll(List.of("--data", data.getPath()));
		return startProgram(port, command.toArray(new String[0]));
	}

	/** Starts a broker of the test's own and points the app at it, so the server's pushes do not reach the app; gives its address. */
	protected String startBroker() throws Exception {
		int port = freePort();
		startProgram(port, "mosquitto", "-p", "" + port);
		AppHost.pointAppAt(AppHost.SERVER, "tcp://127.0.0.1:" + port);
		return "tcp://127.0.0.1:" + port;
	}

	/** Publishes a message to the panels' topic on the broker, as the shop's queue server does. */
	protected static void publish(String broker, String message) throws Exception {
		URI address = URI.create(broker);
		Process pub = new ProcessBuilder("mosquitto_pub", "-h", address.getHost(), "-p", "" + address.getPort(),
				"-t", "wo/gq/usherpanel", "-q", "1", "-m", message).inheritIO().start();
		assertEquals(0, pub.waitFor());
	}

	/** A copy of these files and folders of the queue server's data in a new folder, for a server of the test's own. */
	protected static File copyServerData(String... names) throws Exception {
		File data = Files.createTempDirectory("goqueue-data").toFile();
		Path from = Path.of("stubs/server");
		for (String name : names)
			try (Stream<Path> files = Files.walk(from.resolve(name))) {
				for (Path file : (Iterable<Path>) files::iterator)
					Files.copy(file, data.toPath().resolve(from.relativize(file)));
			}
		return data;
	}

	interface JsonEdit {
		void apply(JSONObject json) throws Exception;
	}

	/**
	 * Starts a queue server of the test's own on a free port, with the shop's goqueue.json changed
	 * by the edit, and points the app at it; gives its address.
	 */
	protected String startQueueServerWithConfig(JsonEdit edit) throws Exception {
		return startQueueServerWithConfig(edit, customization -> {});
	}

	/** The same, with goqueue_customization.json changed by the second edit. */
	protected String startQueueServerWithConfig(JsonEdit edit, JsonEdit customizationEdit) throws Exception {
		File data = copyServerData("goqueue.json", "goqueue_customization.json");
		String[] names = {"goqueue.json", "goqueue_customization.json"};
		JsonEdit[] edits = {edit, customizationEdit};
		for (int i = 0; i < names.length; i++) {
			File config = new File(data, names[i]);
			JSONObject json = new JSONObject(Files.readString(config.toPath()));
			edits[i].apply(json);
			Files.writeString(config.toPath(), json.toString());
		}
		int port = freePort();
		startQueueServer(port, data);
		AppHost.pointAppAt("http://127.0.0.1:" + port, AppHost.BROKER);
		return "http://127.0.0.1:" + port;
	}
}
