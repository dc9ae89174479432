/*
 * Drives the app through the host to check how it finds the queue server and broker, sets up
 * Wi-Fi, and handles its MQTT link and pushed messages. Each test first arranges device state:
 * preferences through settings(), a Wi-Fi address through giveDeviceIp, and Wi-Fi list files
 * through wifiConfig. It then starts the splash or the panel and polls with host.waitFor until the
 * screen, the Wi-Fi service or the app's config shows the expected result. Some tests start their
 * own server or broker and stop it with stopPrograms, so a later start in the same test finds
 * nothing serving. wifiSetUpRunning reads the live threads to tell when the background Wi-Fi
 * set-up has ended.
 */
package com.fenletor.goqueue_usherpanel;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.View;

import com.fenletor.goqueue_usherpanel.helper.CommonUtils;
import com.fenletor.goqueue_usherpanel.model.ConfigManager;
import com.fenletor.host.AppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Addresses from the device IP, Wi-Fi set-up, and the MQTT connection and its messages. */
public class ConnectionJobsTest extends JobTestBase {

	/**
	 * With local settings off, both addresses asserted here come from the device address given
	 * first, not from saved preferences.
	 */
	@Test
	public void addressesDerivedFromDeviceIpWithoutLocalSettings() throws Exception {
		giveDeviceIp("127.0.0.5");
		// commit() writes before it returns, unlike apply(), so the splash started next already
		// reads the value.
		settings().edit().putBoolean("KEY_local_settings", false).commit();
		StartUpActivity splash = host.start(StartUpActivity.class);
		ConfigManager cm = ConfigManager.getInstance(splash);
		assertEquals("http://127.0.0.104", cm.getURL());
		assertEquals("tcp://127.0.0.104:1883", cm.getMQTTBrokerURL());
		// nothing serves there, so the splash shows where it looked
		host.waitFor(5000, () -> StartUpJobsTest.splashText(splash).endsWith("\nhttp://127.0.0.104/goqueue.json"));
	}

	/**
	 * The panel runs once against a server whose goqueue.json carries a backup address. The app is
	 * then restarted with the backup flag on and that server gone.
	 */
	@Test
	public void backupIpFromConfigIsUsedOnce() throws Exception {
		startQueueServerWithConfig(json -> json.put("backupip", "127.0.0.106"));
		startPanel();
		// With the server stopped, the addresses asserted below cannot come from a fresh fetch of
		// it.
		stopPrograms();
		giveDeviceIp("127.0.0.5");
		settings().edit().putBoolean("KEY_local_settings", false).putBoolean("KEY_backup_ip", true).commit();
		StartUpActivity splash = host.start(StartUpActivity.class);
		ConfigManager cm = ConfigManager.getInstance(splash);
		assertEquals("http://127.0.0.106", cm.getURL());
		assertEquals("tcp://127.0.0.106:1883", cm.getMQTTBrokerURL());
		// next start keeps these addresses: backup off, local settings on
		assertFalse(cm.getBackupIp());
		assertTrue(cm.getLocalSettings());
	}

	@Test
	public void wifiResetFromConfigFileOnStartAndByButton() throws Exception {
		settings().edit().putBoolean("pref_enable_wifi", true).commit();
		// Points the app at a free port where nothing listens, so no config is served while the
		// Wi-Fi set-up is tested.
		AppHost.pointAppAt("http://127.0.0.1:" + freePort(), AppHost.BROKER);
		Context context = AppHost.context();
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WifiConfiguration old = new WifiConfiguration();
		old.SSID = "\"Old\"";
		// An existing network; the later wait for a list holding only ShopWifi shows the set-up
		// removes networks configured before it.
		wifi.addNetwork(old);
		File dir = new File(ConfigManager.LOCAL_PROJECT_DIR);
		dir.mkdirs();
		File first = wifiConfig(dir, "wificonfig-1.xml", "ShopWifi", "WPA2");

		StartUpActivity splash = host.start(StartUpActivity.class);
		// Both checks are polled together because the set-up runs on another thread. SSIDs are
		// compared with quotes, as WifiConfiguration stores them.
		host.waitFor(5000, () -> wifi.isWifiEnabled() && ssids(wifi).equals(List.of("\"ShopWifi\"")));
		assertEquals("\"secret\"", wifi.getConfiguredNetworks().get(0).preSharedKey);
		// The dropped-in file is consumed: it is gone, and a file exists at the app's own Wi-Fi
		// file path.
		assertFalse(first.exists());
		assertTrue(new File(ConfigManager.getWifiFilePath()).exists());

		assertTrue(splash.findViewById(R.id.connectWifi).isShown());
		File second = wifiConfig(dir, "wificonfig-2.xml", "Guest", "NONE");
		// Set ten seconds ahead, so this file is later than the one kept from the first set-up.
		second.setLastModified(System.currentTimeMillis() + 10000);
		splash.findViewById(R.id.connectWifi).performClick();
		host.waitFor(5000, () -> ssids(wifi).equals(List.of("\"Guest\"")));
		// Waits for this set-up to end, so the running check below can only see the set-up started
		// by the next click.
		host.waitFor(3000, () -> !wifiSetUpRunning());

		// a connection that is not up yet: the set-up waits for it, and ends once it is up
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connection still in CONNECTING: a second after the click the set-up must still run,
		// and once the state turns CONNECTED it must end within three seconds.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTING));
		splash.findViewById(R.id.connectWifi).performClick();
		host.run(1000);
		assertTrue(wifiSetUpRunning());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		host.waitFor(3000, () -> !wifiSetUpRunning());
	}

	/** Whether a thread of the app's Wi-Fi set-up (CommonUtils.resetWifi) is still alive. */
	static boolean wifiSetUpRunning() {
		// Looks through every thread's stack for a frame whose class name starts with CommonUtils'
		// name plus "$", that is a nested or anonymous class of it. Frames of CommonUtils itself
		// do not count.
		return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().startsWith(CommonUtils.class.getName() + "$")));
	}

	/**
	 * A broker of the test's own takes the connection, so stopping the programs cuts it off.
	 */
	@Test
	public void statusBoxYellowWhenConnectedBlackWithErrorWhenBrokerStops() throws Exception {
		startBroker();
		MainActivity panel = startPanel();
		View status = panel.findViewById(R.id.mqtt_status);
		host.waitFor(5000, () -> colour(status) == Color.YELLOW);
		stopPrograms();
		host.waitFor(10000, () -> colour(status) == Color.BLACK);
		assertTrue(textOf(panel.findViewById(R.id.error_bar)).contains("Disconnected from server"));
	}

	@Test
	public void rebootMessageRestartsApp() throws Exception {
		MainActivity panel = startPanel();
		// Activity starts before the push; only starts after it are searched for the new splash.
		int before = host.started.size();
		publish(AppHost.BROKER, "{\"action\":\"reboot\"}");
		host.waitFor(5000, () -> host.started.subList(before, host.started.size()).stream().anyMatch(a -> a instanceof StartUpActivity));
		assertTrue(panel.isFinishing());
	}

	/**
	 * The three pushes (not JSON, a queue of table_x0, no queue) must leave the panel current and
	 * its count unchanged.
	 */
	@Test
	public void unparseablePushIsIgnored() throws Exception {
		MainActivity panel = startPanel();
		serverAction("requestTicket", "ppl=2");
		host.waitFor(5000, () -> waiting(panel, 0).equals("1"));
		publish(AppHost.BROKER, "not json");
		publish(AppHost.BROKER, "{\"action\":\"updateTicketPanel\",\"queue\":\"table_x0\"}");
		publish(AppHost.BROKER, "{\"action\":\"updateTicketPanel\"}");
		host.run(500);
		assertTrue(host.current() == panel);
		assertEquals("1", waiting(panel, 0));
		// the next push is still taken
		serverAction("requestTicket", "ppl=3");
		// ppl=3 lands in column 1, whose count goes from empty to 1. This shows the client still
		// takes pushes.
		host.waitFor(5000, () -> waiting(panel, 1).equals("1"));
	}

	static android.content.SharedPreferences settings() {
		return PreferenceManager.getDefaultSharedPreferences(AppHost.context());
	}

	/** Gives the device a Wi-Fi connection with the address (a loopback one, so derived addresses stay here). */
	static void giveDeviceIp(String ip) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		shadowOf((WifiManager) AppHost.context().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	static File wifiConfig(File dir, String name, String ssid, String mode) throws Exception {
		File file = new File(dir, name);
		// Each file holds one network with the password "secret", which the set-up test expects
		// back as the quoted preSharedKey.
		Files.write(file.toPath(), ("<wifilist><wifi SSID=\"" + ssid + "\" password=\"secret\" securityMode=\"" + mode
				+ "\" /></wifilist>").getBytes("UTF-8"));
		return file;
	}

	static List<String> ssids(WifiManager wifi) {
		// Keeps the order of getConfiguredNetworks, so a one-element expected list checks both
		// content and count.
		List<String> ssids = new ArrayList<>();
		for (WifiConfiguration config : wifi.getConfiguredNetworks())
			ssids.add(config.SSID);
		return ssids;
	}
}
