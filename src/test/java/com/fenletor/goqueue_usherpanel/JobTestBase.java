package com.fenletor.goqueue_usherpanel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared setup of the job tests: the app runs through the host (stubs/launcher) against the
 * queue server replacement and the broker, as the launcher runs it. The server's state is reset
 * before each test; its /__requests record shows what the app sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public abstract class JobTestBase {

	protected AppHost host;

	@Before
	public void setUpHost() throws Exception {
		http("POST", AppHost.SERVER, "/__reset", "");
		AppHost.prepare();
		host = new AppHost();
	}

	@After
	public void closeApp() {
		host.closeAll();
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
	protected static List<JSONObject> received(String action) throws Exception {
		JSONArray all = new JSONArray(http("GET", AppHost.SERVER, "/__requests", ""));
		List<JSONObject> found = new ArrayList<>();
		for (int i = 0; i < all.length(); i++)
			if (action.equals(all.getJSONObject(i).optString("action")))
				found.add(all.getJSONObject(i));
		return found;
	}

	/** The texts shown inside a view, one a line. */
	protected static String textOf(View view) {
		StringBuilder text = new StringBuilder();
		collect(view, text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text);
	}
}
