/*
 * Builds and shows the app's overflow menu and carries out each item, mostly by starting another
 * activity from the host activity. Only the two-argument constructor is usable: it inflates the
 * menu into an inner PopupMenu, titles the version item with getVersionString, installs the click
 * handler and shows the menu at once. The one-argument constructor sets none of these fields and
 * shows nothing.
 */
package com.fenletor.goqueue_usherpanel.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.fenletor.goqueue_usherpanel.AdminConfigActivity;
import com.fenletor.goqueue_usherpanel.AdminConfigMiscActivity;
import com.fenletor.goqueue_usherpanel.LockScreenActivity;
import com.fenletor.goqueue_usherpanel.MainActivity;
import com.fenletor.goqueue_usherpanel.OfflineTicketPanelActivity;
import com.fenletor.goqueue_usherpanel.R;
import com.fenletor.goqueue_usherpanel.RestartReceiptTicketActivity;
import com.fenletor.goqueue_usherpanel.autoupdate.AppsAutoUpdateListener;
import com.fenletor.goqueue_usherpanel.autoupdate.AppsAutoUpdateManager;
import com.fenletor.goqueue_usherpanel.model.WebServiceWorkflowHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The outer PopupMenu itself is never shown; the menu the user sees is the inner popupMenu.
 */
@SuppressLint("InlinedApi")
public class OptionMenu extends PopupMenu {
	private static final String TAG = "OptionMenu";

	private Context mContext;
	private Activity mActivity;
	
	PopupMenu popupMenu;

	public OptionMenu(Context context) {
		super(context, null);
	}

	/**
	 * The context must be an Activity, since the cast throws otherwise.
	 */
	public OptionMenu(Context context, View anchor) {
		super(context, anchor);
		mContext = context;
		mActivity = (Activity) context;
		popupMenu = new PopupMenu(mContext, anchor);
		popupMenu.getMenuInflater().inflate(R.menu.option_menu, popupMenu.getMenu());
		popupMenu.getMenu().findItem(R.id.version).setTitle(getVersionString());

		popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener(){

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Handled items return true to consume the click; any other id returns false.
				switch (item.getItemId()) {
				case R.id.check_new_version:
					try {
						// The listener is set only when the activity implements
						// AppsAutoUpdateListener; if the cast fails it is logged, and the revision
						// check still runs.
						AppsAutoUpdateManager.getInstance(mActivity).setAppsAutoUpdateListener((AppsAutoUpdateListener)mActivity);
					} catch (Exception e) {
						// cast exception
						Log.d(TAG, e.toString());
					}
					
					AppsAutoUpdateManager.getInstance(mActivity).checkRevision();
					break;
				case R.id.admin_config_setting :
					openAdminConfigSetting();
					break;
				case R.id.admin_skip_all_ticket :
					skipAllTicket();
					break;
				case R.id.admin_misc_setting :
					openAdminConfigMiscSetting();
					break;
				case R.id.offline_view_ticket_panel :
					openOfflineTicketPanelWebview();
					break;
				case R.id.admin_sufficient_table_mode :
					sufficientTableMode();
					break;
				case R.id.lock_screen :
					openLockScreenPanel();
					break;
				default:
					return false;
				}
				
				

				return true;
			}

		});

		popupMenu.show();

	}

	public void upgradeApkToNewVersion() {
		// The current activity is finished before the install begins.
		mActivity.finish();
		AppsAutoUpdateManager.getInstance(mActivity).installNewApkVersion();
	}

	public void openLockScreenPanel() {
		// finish() only schedules the close, so the activity can still start the next one right
		// after.
		mActivity.finish();
		Intent i = new Intent(mActivity, LockScreenActivity.class);
		mActivity.startActivity(i);
	}

	/**
	 * Opens the same screen as openAdminConfigSetting but keeps the current activity running.
	 */
	public void skipAllTicket() {
		Intent i = new Intent(mActivity, AdminConfigActivity.class);
		mActivity.startActivity(i);
	}

	public void openAdminConfigSetting() {
		mActivity.finish();
		Intent i = new Intent(mActivity, AdminConfigActivity.class);
		mActivity.startActivity(i);
	}

	public void openAdminConfigMiscSetting() {
		mActivity.finish();
		Intent i = new Intent(mActivity, AdminConfigMiscActivity.class);
		mActivity.startActivity(i);
	}

	public void openOfflineTicketPanelWebview() {
		Intent i = new Intent(mActivity, OfflineTicketPanelActivity.class);
		mActivity.startActivity(i);
	}

	public void reloadReceiptPrinterPanel() {
		Intent i = new Intent(mActivity, RestartReceiptTicketActivity.class);
		mActivity.startActivity(i);
	}

	public void sufficientTableMode() {
		// The host must be a MainActivity, because the cast throws for any other activity.
		WebServiceWorkflowHelper.getInstance((MainActivity) mActivity).new ToggleSufficientTableModeServiceTask().execute();
	}

	public String getVersionString() {
		// version name plus build time taken from the classes.dex entry of the installed apk
		String version = "";
		String appVersionStr = "";
		String appVersionDateStr = "";
		String appVersionFileName = "classes.dex";

		try {
			PackageInfo pi = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			appVersionStr = pi.versionName;
			ApplicationInfo ai = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), 0);
			// A missing classes.dex entry makes ze null and getTime throw, so the whole title
			// becomes "".
			ZipFile zf = new ZipFile(ai.sourceDir);
			ZipEntry ze = zf.getEntry(appVersionFileName);
			long time = ze.getTime();
			zf.close();
			// getInstance() gives the default locale's short date-and-time format.
			appVersionDateStr = SimpleDateFormat.getInstance().format(new Date(time));

		} catch (Exception e) {
			return "";
		}
		version = "Version " + appVersionStr + " (" + appVersionDateStr + ")";

		return version;
	}

}
