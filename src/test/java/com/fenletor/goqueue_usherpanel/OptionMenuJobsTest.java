/*
 * Opens the panel's option menu through the system settings button and checks what its items do.
 * The items covered are the version line and update check, the admin config and misc screens,
 * skipping all tickets, the offline queue page and sufficient table mode. openMenu finds the
 * popup's ListView among the windows and tapItem clicks the entry with a menu id. type and field
 * set and read EditTexts, and the lock screen tests reuse these helpers. Tests that need changed
 * server data run their own server from a copy of the stub data. buildApk calls aapt to make real
 * apk files for the update path.
 */
package com.fenletor.goqueue_usherpanel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.webkit.WebView;

import com.fenletor.goqueue_usherpanel.model.ConfigManager;
import com.fenletor.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The items of the option menu that the system settings button opens on the panel. */
public class OptionMenuJobsTest extends JobTestBase {

	@Before
	public void isolate() throws Exception {
		isolateFromEarlierTests();
	}

	/** Opens the option menu with the system settings button: the list the popup shows. */
	static ListView openMenu(AppHost host, Activity panel) {
		panel.findViewById(R.id.systemSettingButton).performClick();
		host.step(50);
		// The menu lives in a popup window, so it is found by searching the windows from the
		// topmost, not with the panel's findViewById.
		return (ListView) shownInWindows(view -> view instanceof ListView);
	}

	/** Taps the item of the open option menu, as the usher does. */
	static void tapItem(AppHost host, ListView menu, int itemId) {
		// Every position whose item id matches is clicked. If none matches, nothing is clicked and
		// no error is raised.
		for (int i = 0; i < menu.getCount(); i++)
			if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == itemId)
				menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
		// 100 ms lets the item's action start before the caller looks.
		host.step(100);
	}

	static void tapMenuItem(AppHost host, Activity panel, int itemId) {
		tapItem(host, openMenu(host, panel), itemId);
	}

	static String toast() {
		// With no toast yet, the text is null, and String.valueOf turns it into "null".
		// Comparisons inside waits then fail rather than throw.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String field(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	/** Builds an apk of this package with the given version code, with aapt as the build does. */
	static File buildApk(File dir, int versionCode) throws Exception {
		Files.writeString(new File(dir, "AndroidManifest.xml").toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
				+ " package=\"com.fenletor.goqueue_usherpanel\" android:versionCode=\"" + versionCode + "\" android:versionName=\"" + versionCode + ".0\"><application/></manifest>");
		File apk = new File(dir, "v" + versionCode + ".apk");
		// -f overwrites an earlier apk and -I gives the framework resources that the android:
		// attributes need. The process runs in dir, so the relative manifest and apk names resolve
		// there.
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", "AndroidManifest.xml", "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", apk.getName()).directory(dir).inheritIO().start();
		assertEquals(0, aapt.waitFor());
		return apk;
	}

	/**
	 * Three update checks against a server of the test's own. A revision equal to the installed
	 * version downloads nothing. A newer revision whose apk has version code 1 gives the
	 * same-version toast and keeps no apk. An apk of version code 2, signed like the installed
	 * app, ends in an install intent.
	 */
	@Test
	public void versionLineAndCheckNewVersion() throws Exception {
		ShadowPackageManager device = shadowOf(AppHost.context().getPackageManager());
		PackageInfo installed = device.getInternalMutablePackageInfo(AppHost.context().getPackageName());
		// The device's installed apk holds classes.dex, whose time the version line shows.
		File dir = Files.createTempDirectory("menu-update").toFile();
		File installedApk = new File(dir, "installed.apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(installedApk))) {
			zip.putNextEntry(new ZipEntry("classes.dex"));
			zip.closeEntry();
		}
		installed.applicationInfo.sourceDir = installedApk.getPath();
		// A copy of the shop's data, whose apk folder the test changes.
		File data = copyServerData("goqueue.json", "goqueue_customization.json", "images", "specialrequest", "apk");
		int port = freePort();
		String server = "http://127.0.0.1:" + port;
		startQueueServer(port, data);
		AppHost.pointAppAt(server, AppHost.BROKER);
		MainActivity panel = startPanel();
		ListView menu = openMenu(host, panel);
		// textOf(menu) is the failure message, so a wrong version line is shown in full.
		assertTrue(textOf(menu), textOf(menu).startsWith("Version 1.0 ("));

		// revision.txt has this version: nothing is downloaded
		tapItem(host, menu, R.id.check_new_version);
		host.waitFor(3000, () -> requestsOf(server).contains("/apk/revision.txt"));
		// After revision.txt is fetched, half a second more would let a download start. A request
		// ending in .apk" in the JSON record would mean one did.
		host.run(500);
		assertFalse(requestsOf(server).contains(".apk\""));

		// a newer revision whose apk is no newer: "same version"
		Files.writeString(new File(data, "apk/revision.txt").toPath(), "{\"versionCode\": 2, \"versionName\": \"2.0\"}");
		// The revision says 2, but the apk served has version code 1.
		Files.copy(buildApk(dir, 1).toPath(), new File(data, "apk/goQueue_usherpanel.apk").toPath(), StandardCopyOption.REPLACE_EXISTING);
		tapMenuItem(host, panel, R.id.check_new_version);
		host.waitFor(5000, () -> toast().equals(panel.getString(R.string.same_apk_version_detected)));
		assertFalse(new File(ConfigManager.LOCAL_APK_DIR + ConfigManager.APK_FILE_NAME).exists());

		// a newer apk, signed like the installed app: handed to the system's installer
		File newer = buildApk(dir, 2);
		Files.copy(newer.toPath(), new File(data, "apk/goQueue_usherpanel.apk").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The same Signature goes on the installed package and on the archive info, so the app's
		// comparison finds them equal.
		Signature shopKey = new Signature(new byte[] {1, 2, 3, 4});
		installed.signatures = new Signature[] {shopKey};
		PackageInfo apkInfo = AppHost.context().getPackageManager().getPackageArchiveInfo(newer.getPath(), 0);
		apkInfo.signatures = new Signature[] {shopKey};
		// Registered at both the download path and the apk path, so either path the app inspects
		// gives the signed info.
		device.setPackageArchiveInfo(ConfigManager.LOCAL_DOWNLOAD_DIR + ConfigManager.APK_FILE_NAME, apkInfo);
		device.setPackageArchiveInfo(ConfigManager.LOCAL_APK_DIR + ConfigManager.APK_FILE_NAME, apkInfo);
		tapMenuItem(host, panel, R.id.check_new_version);
		// The install intent leaves the app, so it is looked for among the host's foreign intents
		// as the first ACTION_VIEW.
		Intent install = host.waitFor(5000, () -> host.foreignIntents.stream().filter(i -> Intent.ACTION_VIEW.equals(i.getAction())).findFirst().orElse(null));
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File(ConfigManager.LOCAL_APK_DIR + ConfigManager.APK_FILE_NAME).getPath(), install.getData().getPath());
		assertEquals(panel.getString(R.string.new_apk_version_detected), toast());
	}

	/**
	 * Every field is changed, saved and read back by a new AdminConfigActivity. The server address
	 * gains /gq, and the next start must request /gq/goqueue.json.
	 */
	@Test
	public void adminConfigSavesSettings() throws Exception {
		MainActivity panel = startPanel();
		tapMenuItem(host, panel, R.id.admin_config_setting);
		Activity config = host.waitFor(2000, () -> host.current() instanceof AdminConfigActivity ? host.current() : null);
		assertEquals("101", field(config, R.id.shopCodeField));
		assertEquals(AppHost.SERVER, field(config, R.id.webserviceIpAddressField));
		type(config, R.id.shopIdField, "7");
		type(config, R.id.shopCodeField, "077");
		// Same server with a path added, so requests still reach the test server and the path
		// shows which address was used.
		type(config, R.id.webserviceIpAddressField, AppHost.SERVER + "/gq");
		type(config, R.id.printerIpAddressField, "127.0.0.1");
		type(config, R.id.maxNumberOfPeopleField, "20");
		type(config, R.id.maxNumberOfPeopleErrorMsgField, "At most 20");
		type(config, R.id.receiptAlertForNumberOfPeopleField, "6");
		type(config, R.id.receiptAlertForManyPeopleErrorMsgField, "Big party");
		config.findViewById(R.id.saveConfigBtn).performClick();
		assertEquals("Setting Saved...", toast());
		config.findViewById(R.id.exitConfigBtn).performClick();
		host.step(50);

		Activity again = host.start(AdminConfigActivity.class);
		assertEquals("7", field(again, R.id.shopIdField));
		assertEquals("077", field(again, R.id.shopCodeField));
		assertEquals("127.0.0.1", field(again, R.id.printerIpAddressField));
		assertEquals("20", field(again, R.id.maxNumberOfPeopleField));
		assertEquals("At most 20", field(again, R.id.maxNumberOfPeopleErrorMsgField));
		assertEquals("6", field(again, R.id.receiptAlertForNumberOfPeopleField));
		assertEquals("Big party", field(again, R.id.receiptAlertForManyPeopleErrorMsgField));
		again.findViewById(R.id.exitConfigBtn).performClick();
		// the next start fetches the config from the saved address
		startPanel();
		assertTrue(timesRequested("/gq/goqueue.json") > 0);
	}

	@Test
	public void skipAllTicketsWithAdminPassword() throws Exception {
		MainActivity panel = startPanel();
		// ppl=2 and ppl=4 put one ticket in list A and one in list B.
		serverAction("requestTicket", "ppl=2");
		serverAction("requestTicket", "ppl=4");
		ListView listA = panel.findViewById(R.id.list_A), listB = panel.findViewById(R.id.list_B);
		host.waitFor(5000, () -> listA.getCount() == 1 && listB.getCount() == 1);
		tapMenuItem(host, panel, R.id.admin_skip_all_ticket);
		Activity config = host.waitFor(2000, () -> host.current() instanceof AdminConfigActivity ? host.current() : null);
		View skipAll = config.findViewById(R.id.skipAllTicketsBtn);
		skipAll.performClick();
		host.step(50);
		assertEquals(config.getString(R.string.password_must_be_filled), toast());
		type(config, R.id.adminPasswordField, "9999");
		skipAll.performClick();
		host.step(50);
		assertEquals(config.getString(R.string.password_incorrect), toast());
		// Checked after the wrong password, so neither rejected attempt reached the server.
		assertTrue(received("skipAllTicket").isEmpty());
		type(config, R.id.adminPasswordField, "1111");
		skipAll.performClick();
		host.waitFor(3000, () -> received("skipAllTicket").size() == 1);
		config.findViewById(R.id.exitConfigBtn).performClick();
		// After leaving the config screen, the panel must be current with lists A and B empty.
		host.waitFor(5000, () -> host.current() == panel && listA.getCount() == 0 && listB.getCount() == 0);
	}

	@Test
	public void miscSettingsSaveVolumeAndCounter() throws Exception {
		MainActivity panel = startPanel();
		tapMenuItem(host, panel, R.id.admin_misc_setting);
		Activity misc = host.waitFor(2000, () -> host.current() instanceof AdminConfigMiscActivity ? host.current() : null);
		assertEquals("10", field(misc, R.id.soundVolumeField));
		Spinner counter = misc.findViewById(R.id.counterSpinner);
		assertEquals(3, counter.getCount());
		// 11 is out of range and is refused with the range toast. 4 is then saved together with
		// counter position 2.
		type(misc, R.id.soundVolumeField, "11");
		misc.findViewById(R.id.saveMiscConfigBtn).performClick();
		assertEquals("Sound volume: 0 - 10", toast());
		type(misc, R.id.soundVolumeField, "4");
		counter.setSelection(2);
		misc.findViewById(R.id.saveMiscConfigBtn).performClick();
		assertEquals("Setting Saved...", toast());
		misc.findViewById(R.id.exitMiscConfigBtn).performClick();
		host.step(50);

		Activity again = host.start(AdminConfigMiscActivity.class);
		assertEquals("4", field(again, R.id.soundVolumeField));
		// Position 2 of the three counter items reads back as "3".
		assertEquals("3", ((Spinner) again.findViewById(R.id.counterSpinner)).getSelectedItem());
	}

	@Test
	public void offlinePanelShowsLastQueue() throws Exception {
		MainActivity panel = startPanel();
		File page = new File(ConfigManager.LOCAL_OFFLINE_DIR + "/queueinfo.html");
		// Deleted, so the wait below can only match a page written after these three tickets.
		page.delete();
		serverAction("requestTicket", "ppl=2");
		serverAction("requestTicket", "ppl=3");
		serverAction("requestTicket", "ppl=5");
		// one row, a block of six cells for each of A, B and C
		String cells = "(<td>[^<]*</td>){4}";
		// (?s) lets .* cross the page's line breaks. The wait expects A1, B1 and C1 with counts 2,
		// 3 and 5 in one row.
		host.waitFor(5000, () -> read(page).matches("(?s).*<tr><td>A1</td><td>2</td>" + cells
				+ "<td>B1</td><td>3</td>" + cells + "<td>C1</td><td>5</td>" + cells + "</tr>.*"));
		tapMenuItem(host, panel, R.id.offline_view_ticket_panel);
		Activity offline = host.waitFor(2000, () -> host.current() instanceof OfflineTicketPanelActivity ? host.current() : null);
		WebView web = offline.findViewById(R.id.offineTicketPanelWebView);
		assertEquals("file://" + page.getPath(), shadowOf(web).getLastLoadedUrl());
		offline.findViewById(R.id.exitOfflineTicketPanelBtn).performClick();
		host.step(50);
		assertEquals(panel, host.current());

		// the splash's Work offline, when the reload (long press on the logo) finds no queue service:
		// an address that takes connections and closes them unanswered
		try (ServerSocket silent = new ServerSocket(0)) {
			// Accepts each connection, holds it 100 ms and closes it unanswered. When the try
			// block closes the socket, accept throws and the loop ends.
			Thread closer = new Thread(() -> {
				while (!silent.isClosed())
					try (Socket connection = silent.accept()) {
						Thread.sleep(100);
					} catch (Exception e) {
						// closed: the test is over
					}
			});
			// A daemon thread does not keep the JVM alive if the loop is still running.
			closer.setDaemon(true);
			closer.start();
			AppHost.pointAppAt("http://127.0.0.1:" + silent.getLocalPort(), AppHost.BROKER);
			// A long press on the logo goes back to the splash, which reloads from the silent
			// address.
			panel.findViewById(R.id.printHeadField).performLongClick();
			Activity splash = host.waitFor(2000, () -> host.current() instanceof StartUpActivity ? host.current() : null);
			View workOffline = splash.findViewById(R.id.workOfflineButton);
			// Up to ten seconds for the failed reload to show Work offline.
			host.waitFor(10000, () -> workOffline.getVisibility() == View.VISIBLE);
			workOffline.performClick();
			offline = host.waitFor(2000, () -> host.current() instanceof OfflineTicketPanelActivity ? host.current() : null);
			web = offline.findViewById(R.id.offineTicketPanelWebView);
			assertEquals("file://" + page.getPath(), shadowOf(web).getLastLoadedUrl());
		}
	}

	static String read(File file) {
		try {
			return Files.readString(file.toPath());
		} catch (Exception e) {
			// A missing file reads as "", so the page wait keeps polling instead of throwing.
			return "";
		}
	}

	@Test
	public void sufficientTableModeIsSent() throws Exception {
		MainActivity panel = startPanel();
		tapMenuItem(host, panel, R.id.admin_sufficient_table_mode);
		// The menu item alone must send one sufficientTableMode request, and it must be a POST.
		host.waitFor(3000, () -> received("sufficientTableMode").size() == 1);
		assertEquals("POST", received("sufficientTableMode").get(0).getString("method"));
	}
}
