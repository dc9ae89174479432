/*
 * Exercises the two activities behind the password panel. The lock screen returns the app to the
 * panel only after the accepted password. The restart-receipt screen sends openConfig to the
 * server. submit fills the panel's field, presses its button and steps the host, so the toast or
 * the finish is there for the asserts. Both tests start the panel first, so the app is configured
 * and connected before the locked screens open.
 */
package com.fenletor.goqueue_usherpanel;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;

import static com.fenletor.goqueue_usherpanel.OptionMenuJobsTest.toast;
import static com.fenletor.goqueue_usherpanel.OptionMenuJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The screens behind the password panel (AdminLogonPanelFragment). */
public class LockScreenJobsTest extends JobTestBase {

	@Before
	public void isolate() throws Exception {
		// Tests of a class share one process, so leftovers of the test before are dropped here.
		isolateFromEarlierTests();
	}

	/** Types the password into the password panel and submits it. */
	void submit(Activity activity, String password) {
		type(activity, R.id.adminLogonPasswordField, password);
		activity.findViewById(R.id.adminLogonSubmitButton).performClick();
		// One 50 ms step lets the click's handling, and any toast it shows, happen before the
		// caller checks.
		host.step(50);
	}

	@Test
	public void lockScreenOpensSavesScreenOnPushAndUnlocksWithLockPassword() throws Exception {
		MainActivity panel = startPanel();
		// Waits until the panel's updateDisplayPanel request has gone out before the lock screen
		// replaces the panel.
		host.waitFor(5000, () -> received("updateDisplayPanel").size() > 0);
		OptionMenuJobsTest.tapMenuItem(host, panel, R.id.lock_screen);
		Activity lock = host.waitFor(2000, () -> host.current() instanceof LockScreenActivity ? host.current() : null);
		assertTrue(panel.isFinishing());
		assertEquals(null, screenSaver());
		// the device's back key only shows the hint
		lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.step(50);
		assertFalse(lock.isFinishing());
		assertEquals(lock.getString(R.string.unlock_screen_enter_password), toast());

		// a push while locked starts the screen saver; a touch ends it
		serverAction("requestTicket", "ppl=2");
		// screenSaver() gives null until the saver is shown, so the wait returns its view, and
		// tapping it ends it.
		tap(host.waitFor(5000, JobTestBase::screenSaver));
		assertEquals(null, screenSaver());

		// 9999 is rejected and the lock screen stays current; 2222 finishes it.
		submit(lock, "9999");
		assertEquals(lock.getString(R.string.password_incorrect), toast());
		assertEquals(lock, host.current());
		submit(lock, "2222");
		assertTrue(lock.isFinishing());
		// Looks only at starts from the lock screen onward, so the splash must be started after
		// it.
		assertTrue(host.started.subList(host.started.indexOf(lock), host.started.size()).stream().anyMatch(a -> a instanceof StartUpActivity));
		host.waitFor(10000, () -> host.current() instanceof MainActivity);
	}

	@Test
	public void restartReceiptTicketSendsOpenConfigWithUsherPassword() throws Exception {
		startPanel();
		Activity restart = host.start(RestartReceiptTicketActivity.class);
		// 9999 is rejected and the screen stays open; 5555 sends exactly one openConfig and then
		// finishes the screen.
		submit(restart, "9999");
		assertEquals(restart.getString(R.string.password_incorrect), toast());
		assertFalse(restart.isFinishing());
		submit(restart, "5555");
		host.waitFor(3000, () -> received("openConfig").size() == 1);
		assertTrue(restart.isFinishing());
	}
}
