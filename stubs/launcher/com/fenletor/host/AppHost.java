package com.fenletor.host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenletor.goqueue_usherpanel.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as a tablet's system would play it: this is no code of the app. It points the
 * app at this machine, gives Robolectric's media player the length of each raw clip (read from the
 * WAV file, as a device's decoder would), starts the activities that the app asks for, and drives
 * the main looper in step with real time. The launcher and the tests run the app through it.
 */
public class AppHost {

	public static final String SERVER = System.getProperty("goqueue.server", "http://127.0.0.1:8080");
	public static final String BROKER = System.getProperty("goqueue.broker", "tcp://127.0.0.1:1883");

	/** Activities the host runs, oldest first; the last is on top. */
	public final List<ActivityController<? extends Activity>> running = new ArrayList<>();
	/** Intents for other apps (installer, viewer) that the host has no activity for. */
	public final List<Intent> foreignIntents = new ArrayList<>();
	/** Every activity that the host has started, in order. */
	public final List<Activity> started = new ArrayList<>();
	/** The activities that are resumed, and those that are stopped, as the system keeps them. */
	private final Set<Activity> resumed = new HashSet<>(), stopped = new HashSet<>();

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Stores the settings that point the app at the given server and broker. */
	public static void pointAppAt(String server, String broker) {
		PreferenceManager.getDefaultSharedPreferences(context()).edit()
				.putBoolean("KEY_local_settings", true)
				.putString("KEY_server_url_prefix", server)
				.putString("KEY_mqtt_broker_url", broker)
				.commit();
	}

	/**
	 * The app formats its clock with Calendar.getInstance(new Configuration().locale), a null
	 * locale, which a device's Calendar maps to the root locale and the JVM's rejects: the host
	 * gives that configuration the root locale, as the device would.
	 */
	public static void giveCalendarLocale() throws Exception {
		Field field = com.fenletor.goqueue_usherpanel.helper.CommonUtils.class.getDeclaredField("userConfig");
		field.setAccessible(true);
		((android.content.res.Configuration) field.get(null)).locale = java.util.Locale.ROOT;
	}

	/** Points the app at the server and broker, and sets up the device as the app needs it. */
	public static void prepare() throws Exception {
		freshEventBus();
		pointAppAt(SERVER, BROKER);
		giveClipDurations();
		giveCalendarLocale();
	}

	/**
	 * What a new process would give the app when Robolectric runs it again in the same JVM:
	 * Robolectric empties the main looper after each run, and EventBus's main-thread poster, whose
	 * handler message was dropped, would stay "active" and never deliver an MQTT event again. The
	 * news left over is dropped and the poster starts afresh.
	 */
	static void freshEventBus() throws Exception {
		Field posterField = org.greenrobot.eventbus.EventBus.class.getDeclaredField("mainThreadPoster");
		posterField.setAccessible(true);
		Object poster = posterField.get(org.greenrobot.eventbus.EventBus.getDefault());
		Field queueField = poster.getClass().getDeclaredField("queue");
		queueField.setAccessible(true);
		Object queue = queueField.get(poster);
		java.lang.reflect.Method poll = queue.getClass().getDeclaredMethod("poll");
		poll.setAccessible(true);
		Field active = poster.getClass().getDeclaredField("handlerActive");
		active.setAccessible(true);
		synchronized (poster) {
			while (poll.invoke(queue) != null)
				;
			active.setBoolean(poster, false);
		}
	}

	/** Hides the window of a stopped activity and shows it again on restart, as the system does. */
	private static void show(ActivityController<? extends Activity> controller, boolean visible) {
		controller.get().getWindow().getDecorView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/** Pauses an activity that is still resumed, as the system does before it covers or ends it. */
	private void pause(ActivityController<? extends Activity> controller) {
		if (resumed.remove(controller.get()))
			controller.pause();
	}

	/** Stops an activity that is not stopped yet, pausing it first. */
	private void stop(ActivityController<? extends Activity> controller) {
		pause(controller);
		if (stopped.add(controller.get()))
			controller.stop();
	}

	/** Stops and destroys an activity and takes its window off the screen, as the system does. */
	private void end(ActivityController<? extends Activity> controller) {
		stop(controller);
		stopped.remove(controller.get());
		View decor = controller.get().getWindow().getDecorView();
		controller.destroy();
		if (decor.isAttachedToWindow())
			controller.get().getWindowManager().removeViewImmediate(decor);
	}

	/** Closes the activities that are left, as the system does when the app ends. */
	public void closeAll() {
		for (int i = running.size() - 1; i >= 0; i--)
			end(running.remove(i));
	}

	/** Registers the duration of every raw clip, read from its WAV header. */
	public static void giveClipDurations() throws Exception {
		Context context = context();
		for (Field field : R.raw.class.getFields()) {
			int resId = field.getInt(null);
			int duration;
			try (InputStream in = context.getResources().openRawResource(resId)) {
				duration = wavDurationMs(in);
			}
			ShadowMediaPlayer.addMediaInfo(
					DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + resId),
					new ShadowMediaPlayer.MediaInfo(duration, 0));
		}
	}

	static int wavDurationMs(InputStream stream) throws Exception {
		DataInputStream in = new DataInputStream(stream);
		byte[] header = new byte[12];
		in.readFully(header);
		int byteRate = 0;
		byte[] id = new byte[4];
		while (true) {
			in.readFully(id);
			int size = Integer.reverseBytes(in.readInt());
			String chunk = new String(id, "US-ASCII");
			if (chunk.equals("data"))
				return (int) (size * 1000L / byteRate);
			byte[] body = new byte[size + (size & 1)];
			in.readFully(body);
			if (chunk.equals("fmt "))
				byteRate = (body[8] & 0xff) | (body[9] & 0xff) << 8 | (body[10] & 0xff) << 16 | (body[11] & 0xff) << 24;
		}
	}

	/** Starts an activity as the system would, pausing the one on top. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T start(Intent intent) {
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			for (ActivityController<? extends Activity> c : running)
				c.get().finish();
		} else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			boolean found = false;
			for (ActivityController<? extends Activity> c : running) {
				found |= c.get().getClass() == cls;
				if (found)
					c.get().finish();
			}
		}
		ActivityController<? extends Activity> top = top();
		if (top != null)
			pause(top);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		running.add(controller);
		started.add(controller.get());
		controller.setup();
		resumed.add(controller.get());
		if (top != null && !top.get().isFinishing()) {
			stop(top);
			show(top, false);
		}
		reap();
		return (T) controller.get();
	}

	public <T extends Activity> T start(Class<T> cls) {
		return start(new Intent(context(), cls));
	}

	public ActivityController<? extends Activity> top() {
		return running.isEmpty() ? null : running.get(running.size() - 1);
	}

	public Activity current() {
		return running.isEmpty() ? null : top().get();
	}

	/**
	 * Ends the activities that have finished, in a tablet's order: they are paused, the one that
	 * comes back on top is resumed, then they are stopped and destroyed.
	 */
	private void reap() {
		List<ActivityController<? extends Activity>> ending = new ArrayList<>();
		for (int i = running.size() - 1; i >= 0; i--)
			if (running.get(i).get().isFinishing())
				ending.add(running.get(i));
		if (ending.isEmpty())
			return;
		boolean topGone = ending.contains(top());
		for (ActivityController<? extends Activity> c : ending)
			pause(c);
		running.removeAll(ending);
		ActivityController<? extends Activity> back = top();
		if (topGone && back != null) {
			if (stopped.remove(back.get()))
				back.restart();
			if (resumed.add(back.get()))
				back.resume();
			show(back, true);
		}
		for (ActivityController<? extends Activity> c : ending)
			end(c);
	}

	/** One step: runs what is due on the main looper and starts what the app asked for. */
	public void step(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			ComponentName component = next.getComponent();
			if (component != null && component.getPackageName().equals(context().getPackageName()))
				start(next);
			else
				foreignIntents.add(next);
		}
		reap();
	}

	/** Drives the app in step with real time for the given time. */
	public void run(long ms) {
		for (long t = 0; t < ms; t += 50)
			step(50);
	}

	/** Drives the app until the condition holds, or fails after the given time. */
	public <T> T waitFor(long ms, Supplier<T> condition) {
		for (long t = 0; t < ms; t += 50) {
			T value = condition.get();
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			step(50);
		}
		throw new AssertionError("condition not met in " + ms + " ms; screen:\n" + screenText());
	}

	/** The windows on the screen: activities, dialogs and popups. */
	@SuppressWarnings("unchecked")
	public static List<View> windows() {
		try {
			Class<?> global = Class.forName("android.view.WindowManagerGlobal");
			Object instance = global.getMethod("getInstance").invoke(null);
			Field views = global.getDeclaredField("mViews");
			views.setAccessible(true);
			return new ArrayList<>((List<View>) views.get(instance));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts that are shown, window by window. */
	public static String screenText() {
		StringBuilder text = new StringBuilder();
		for (View window : windows())
			collectText(window, text);
		return text.toString();
	}

	/** The texts shown inside a view, one a line. */
	public static String textOf(View view) {
		StringBuilder text = new StringBuilder();
		collectText(view, text);
		return text.toString();
	}

	/**
	 * Delivers a broadcast as a device does to the receivers registered on an activity: with that
	 * activity (their outer context) as context, where Robolectric would give its ContextImpl.
	 */
	public static void deliverBroadcast(Activity activity, Intent intent) {
		for (ShadowApplication.Wrapper receiver : shadowOf(activity.getApplication()).getRegisteredReceivers())
			if (receiver.context == activity.getBaseContext() && receiver.intentFilter.hasAction(intent.getAction()))
				receiver.broadcastReceiver.onReceive(activity, intent);
	}

	private static void collectText(View view, StringBuilder text) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectText(((ViewGroup) view).getChildAt(i), text);
	}

	/** Writes a PNG of the top window. */
	public static void savePng(File file) throws Exception {
		List<View> windows = windows();
		View view = windows.get(windows.size() - 1);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
