package com.fenletor.host;

import android.app.Activity;

import com.fenletor.goqueue_usherpanel.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The launcher: the host's part, as a tablet's home screen. It runs the app in Robolectric against
 * the queue server replacement and the broker (stubs/start.sh starts all three), prints the texts
 * of each new screen, and saves a PNG of the last one. It runs only when asked for by name
 * (surefire's -Dtest=Launcher); -Dlauncher.seconds sets how long.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land", shadows = DeviceBitmapFactory.class)
public class Launcher {

	@Test
	public void launch() throws Exception {
		long seconds = Long.getLong("launcher.seconds", 60);
		AppHost.prepare();
		AppHost host = new AppHost();
		host.start(StartUpActivity.class);
		Activity shown = null;
		String text = "";
		for (long t = 0; t < seconds * 1000; t += 50) {
			host.step(50);
			if (host.current() != shown || t % 5000 == 0 && !AppHost.screenText().equals(text)) {
				shown = host.current();
				text = AppHost.screenText();
				System.out.println("=== screen: " + (shown == null ? "none" : shown.getClass().getSimpleName())
						+ " at " + t / 1000 + " s ===\n" + text);
			}
		}
		File png = new File(System.getProperty("launcher.png", "target/launcher-screen.png")).getAbsoluteFile();
		AppHost.savePng(png);
		System.out.println("=== last screen saved to " + png + " ===");
	}
}
