/*
 * Tests what the panel fetches by itself at start: the update check with the shop's logos, and the
 * special request icons. Each test starts the panel, waits on host for activities or files, then
 * checks the started activities, how often each server path was requested, and the files against
 * the server's copies. The logo test makes three starts in order: one without logos, one where
 * nothing on the server is newer, and one after a server logo is touched. A long click on the
 * print head view starts each later one.
 */
package com.fenletor.goqueue_usherpanel;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.fenletor.goqueue_usherpanel.model.ConfigManager;
import com.fenletor.host.AppHost;
import com.fenletor.host.DeviceBitmapFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What the app fetches by itself when it starts. */
public class AutomaticJobsTest extends JobTestBase {

	/**
	 * Runs before each test, because the checks below count requests and compare files.
	 */
	@Before
	public void isolate() throws Exception {
		isolateFromEarlierTests();
	}

	/**
	 * The logos compared byte for byte with the server image of the same name.
	 */
	static final String[] LOGOS = {"logo_usher", "logo_receipt", "logo_square"};

	static File logo(String name) {
		return new File(ConfigManager.LOCAL_PROJECT_DIR, name + ".png");
	}

	static File icon(int i) {
		return new File(ConfigManager.LOCAL_SPECIALREQUEST_DIR, i + ".png");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = DeviceBitmapFactory.class)
	public void updateCheckOnceAndNewLogosReloadPanelOnce() throws Exception {
		// a first start of the app on a tablet without the shop's logos, in the launcher's graphics mode
		MainActivity.isNeededToCheckAutoUpdate = true;
		for (String name : LOGOS)
			logo(name).delete();
		startPanel();
		// Four starts: the splash and the panel, then both again for the reload caused by the new
		// logos.
		host.waitFor(10000, () -> host.started.size() == 4);
		host.run(2000);
		// the new logos reload the panel once: the splash again, then one panel left running
		List<Class<?>> started = new ArrayList<>();
		host.started.forEach(a -> started.add(a.getClass()));
		assertEquals(List.of(StartUpActivity.class, MainActivity.class, StartUpActivity.class, MainActivity.class), started);
		assertEquals(1, host.running.size());
		Activity reloaded = host.current();
		assertEquals(host.started.get(3), reloaded);
		// The config is fetched by both panels, but the update check runs only once.
		assertEquals(2, timesRequested("/goqueue.json"));
		assertEquals(1, timesRequested("/apk/revision.txt"));
		for (String name : LOGOS)
			assertEquals(-1, Files.mismatch(logo(name).toPath(), new File("stubs/server/images", name + ".png").toPath()));
		Drawable shown = ((ImageView) reloaded.findViewById(R.id.printHeadField)).getDrawable();
		assertEquals(240, ((BitmapDrawable) shown).getBitmap().getWidth());

		// the next start: the server's logos are no newer than the tablet's, nothing is reloaded
		long[] times = new long[LOGOS.length];
		for (int i = 0; i < LOGOS.length; i++)
			times[i] = logo(LOGOS[i]).lastModified();
		MainActivity.isNeededToCheckAutoUpdate = true;
		// Counts start again from this reset, so one revision.txt request shows that this start
		// checked for an update again.
		http("POST", AppHost.SERVER, "/__reset", "");
		reloaded.findViewById(R.id.printHeadField).performLongClick();
		// Waits for a MainActivity other than the reloaded panel, which returns it.
		Activity next = host.waitFor(10000, () -> host.current() instanceof MainActivity && host.current() != reloaded ? host.current() : null);
		// logo_square comes last in LOGOS; its request gives the logo check time to end before the
		// times are compared.
		host.waitFor(5000, () -> timesRequested("/images/logo_square.png") > 0);
		host.run(1000);
		assertEquals(next, host.current());
		assertEquals(1, timesRequested("/apk/revision.txt"));
		for (int i = 0; i < LOGOS.length; i++)
			assertEquals(times[i], logo(LOGOS[i]).lastModified());

		// a newer logo on the server later: the panel that fetched it is the one reloaded
		Files.setLastModifiedTime(Path.of("stubs/server/images/logo_usher.png"), FileTime.fromMillis(System.currentTimeMillis()));
		MainActivity.isNeededToCheckAutoUpdate = true;
		int before = host.started.size();
		next.findViewById(R.id.printHeadField).performLongClick();
		// Four more starts as in the first start; the panel at before + 1 fetched the logo and is
		// finishing, and the one at before + 3 is the only one running.
		host.waitFor(15000, () -> host.started.size() >= before + 4);
		host.run(1000);
		assertEquals("" + host.started, before + 4, host.started.size());
		Activity third = host.started.get(before + 1);
		assertTrue(third instanceof MainActivity && third.isFinishing());
		assertEquals(host.started.get(before + 3), host.current());
		assertEquals(1, host.running.size());
	}

	@Test
	public void specialRequestIconsFetchedWhenMissingOrDayOld() throws Exception {
		for (int i = 0; i < 3; i++)
			icon(i).delete();
		MainActivity panel = startPanel();
		host.waitFor(5000, () -> icon(0).exists() && icon(1).exists() && icon(2).exists());
		host.run(300);
		for (int i = 0; i < 3; i++)
			assertEquals(-1, Files.mismatch(icon(i).toPath(), new File("stubs/server/specialrequest", i + ".png").toPath()));

		// a day later: icon 0 is older than a day, the others were fetched an hour ago
		assertTrue(icon(0).setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L));
		// Icon 0 is set 25 hours back, past a day; icon 1 an hour back; icon 2 keeps its time of
		// fetching.
		assertTrue(icon(1).setLastModified(System.currentTimeMillis() - 3600 * 1000L));
		http("POST", AppHost.SERVER, "/__reset", "");
		panel.findViewById(R.id.printHeadField).performLongClick();
		host.waitFor(10000, () -> host.current() instanceof MainActivity && host.current() != panel);
		host.waitFor(3000, () -> timesRequested("/specialrequest/0.png") > 0);
		// Only the icon older than a day is requested again.
		assertEquals(0, timesRequested("/specialrequest/1.png") + timesRequested("/specialrequest/2.png"));
		// Icon 0 was rewritten within the last hour.
		assertFalse(System.currentTimeMillis() - icon(0).lastModified() > 3600 * 1000L);
	}
}
