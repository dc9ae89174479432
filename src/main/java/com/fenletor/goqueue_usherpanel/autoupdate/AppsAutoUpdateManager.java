/*
 * Keeps the app up to date from a remote server. A timer regularly fetches a revision document,
 * and when its versionCode is higher than the installed one, the APK is downloaded to a buffer
 * path. After the download, the buffered file is moved to the APK path only if it is newer and
 * signed with the same certificates as the running app; otherwise it is deleted. The file at the
 * APK path is then compared with the installed version, and the listener is told on the main
 * thread whether it is new or the same. Every step relies on the Activity set by getInstance and
 * the listener set by startProcessing.
 */
package com.fenletor.goqueue_usherpanel.autoupdate;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.kevincheng.appextensions.App;
import com.fenletor.goqueue_usherpanel.R;
import com.fenletor.goqueue_usherpanel.helper.CommonUtils;
import com.fenletor.goqueue_usherpanel.model.ConfigManager;
import com.fenletor.goqueue_usherpanel.model.DownloadUrlPostExecuteInterface;
import com.fenletor.goqueue_usherpanel.model.DownloadUrlRequest;
import com.fenletor.goqueue_usherpanel.model.Utils;
import com.fenletor.goqueue_usherpanel.model.WebServiceWorkflowHelper;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AppsAutoUpdateManager {

	static final String TAG = "AppsAutoUpdteManagr :: ";
	
	/**
	 * Assigned by checkRevision and null until the first check runs, so downloadRemoteApkFile
	 * depends on checkRevision having run first.
	 */
	Thread checkUpdateThread;
	private static AppsAutoUpdateManager instance;
	/**
	 * Replaced on every getInstance call, so all package and resource lookups use the Activity
	 * passed most recently.
	 */
	Activity context = null;
	AppsAutoUpdateListener appsAutoUpdateListener = null;

	/**
	 * Created by startProcessing; stopProcessing cancels it and sets it back to null.
	 */
	Timer apkCheckVersionTimer = null;
	
	
	// CHECK IF THE DOWNLOADED APK VERSION CODE IS HIGHER THAN THE CURRENT APP
	// VERSION CODE AND NOTIFY THE LISTENER
	public void checkApplicationUpdate() {

		// Either code is -1 when unknown: the installed package was not found, or the file at the
		// APK path is missing or cannot be parsed.
		int current_app_version_code = getCurrentAppPackageVersionCode();
		int apk_version_code = getApkPackageVersionCode(getDownloadApkLocalPath());

		final String download_apk_file_path = getDownloadApkLocalPath();
		final File downloadApkFile = new File(download_apk_file_path);

		// An unknown version on either side is handled like an equal one, so the file at the APK
		// path is discarded instead of offered.
		if (current_app_version_code == -1 || apk_version_code == -1) {

			Log.d(TAG, "SAME APK DETECTED...!!!");

			if (appsAutoUpdateListener != null) {
				// Binding the handler to the main looper makes the callback and the file deletion
				// run on the main thread, whatever thread calls this method; the file is deleted
				// after the listener returns.
				Handler handler = new Handler(Looper.getMainLooper()) {

					@Override
					public void handleMessage(Message inputMessage) {

						appsAutoUpdateListener.sameApkVersionDetected();

						// REMOVE THE DOWNLOAD APK FILE
						downloadApkFile.delete();

						super.handleMessage(inputMessage);
					}
				};

				// NOTIFIY APK VERSION IS SAME MESSAGE
				handler.sendMessage(handler.obtainMessage());
			}
		} else {
			// Only a strictly higher downloaded code counts as new, e.g. installed 12 and
			// downloaded 13, and the file is kept for installNewApkVersion.
			if (current_app_version_code < apk_version_code) {

				Log.d(TAG, "NEW APK DETECTED...!!!");

				if (appsAutoUpdateListener != null) {
					Handler handler = new Handler(Looper.getMainLooper()) {

						@Override
						public void handleMessage(Message inputMessage) {

							appsAutoUpdateListener.newApkVersionDetected();

							super.handleMessage(inputMessage);
						}
					};

					// NOTIFY NEW APK DETECTED MESSAGE
					handler.sendMessage(handler.obtainMessage());
				}
			} else {

				// Equal or lower codes end up here, e.g. installed 12 with downloaded 12 or 11,
				// and the stale file is removed.
				Log.d(TAG, "SAME APK DETECTED...!!!");

				if (appsAutoUpdateListener != null) {
					Handler handler = new Handler(Looper.getMainLooper()) {

						@Override
						public void handleMessage(Message inputMessage) {

							appsAutoUpdateListener.sameApkVersionDetected();

							// REMOVE THE DOWNLOAD APK FILE
							downloadApkFile.delete();

							super.handleMessage(inputMessage);
						}
					};

					// NOTIFIY APK VERSION IS SAME MESSAGE
					handler.sendMessage(handler.obtainMessage());
				}
			}
		}
	}

	// CHECK IF THE DOWNLOADED APK HAS THE SAME VERSION CODE AS THE CURRENT APP
	// (TRUE IF EITHER VERSION CODE IS UNKNOWN)
	public boolean isApkVersionSame() {
		// These lines only log; the result depends only on the two version codes read below.
		Log.d(TAG, "current app name : " + getCurrentAppPackageName());
		Log.d(TAG, "current apk path : " + getCurrentApkLocalPath());
		Log.d(TAG, "download apk path : " + getDownloadApkLocalPath());

		Log.d(TAG, "current apk version : " + getCurrentAppPackageVersionCode());

		File downloadFile = new File(getDownloadApkLocalPath());
		if (downloadFile.exists()) {
			Log.d(TAG, "download apk version : "
					+ getApkPackageVersionCode(getDownloadApkLocalPath()));
		} else {
			Log.d(TAG, "download apk version : file not exists");
		}

		int current_app_version_code = getCurrentAppPackageVersionCode();
		int apk_version_code = getApkPackageVersionCode(getDownloadApkLocalPath());

		// A missing download file gives -1 and so returns true.
		if (current_app_version_code == -1 || apk_version_code == -1)
			return true;

		if (current_app_version_code == apk_version_code)
			return true;

		return false;
	}

	// MOVE THE BUFFERED APK FILE (AFTER DOWNLOAD COMPLETED) TO THE APK FOLDER
	// IF IT IS NEWER THAN THE CURRENT APP, OTHERWISE DELETE IT
	public void updateApkFileFromBufferFolderToDownloadFolder() {

		final String buffered_apk_file_path = getBufferedApkLocalPath();
		final String download_apk_file_path = getDownloadApkLocalPath();

		File buffered_apk_file = new File(buffered_apk_file_path);
		// No download sits at the buffer path, so the APK path is left untouched.
		if (!buffered_apk_file.exists())
			return;

		int current_app_version_code = getCurrentAppPackageVersionCode();
		int apk_version_code = getApkPackageVersionCode(buffered_apk_file_path);

		// The buffered file is kept only when it is strictly newer and has the same package name
		// and signature set, e.g. buffered 13 over installed 12 with matching signatures is moved,
		// while 12 over 12, an unparsable file (-1) or a different signer is deleted.
		if (apk_version_code <= current_app_version_code
				|| !hasCurrentAppSignatures(buffered_apk_file_path)) {

			Log.d(TAG, "no need copy apk file to download folder");

			buffered_apk_file.delete();
		} else {

			Log.d(TAG, "need copy apk file to download folder");

			// move buffer file in DOWNLOAD folder to APK folder
			try {
				buffered_apk_file.renameTo(new File(download_apk_file_path));
			} catch (Exception ex) {
				Log.d(TAG, "copy apk file failed : " + ex.toString());
			}
		}

		// After a successful move the buffered path no longer exists, so the version code logged
		// for it is -1.
		Log.d(TAG, "buffered_apk_file_path : " + buffered_apk_file_path);
		Log.d(TAG,
				"buffered_apk_version_code : "
						+ getApkPackageVersionCode(buffered_apk_file_path));
		Log.d(TAG, "download_apk_file_path : " + download_apk_file_path);
		Log.d(TAG,
				"download_apk_version_code : "
						+ getApkPackageVersionCode(download_apk_file_path));
	}

	/**
	 * Reads the version code from an APK file without installing it; returns -1 when the package
	 * manager cannot parse the archive, such as when no file exists at the path.
	 */
	public int getApkPackageVersionCode(String Apkfile) {

		PackageManager pm = context.getPackageManager();

		int versionCode = -1;
		PackageInfo packageInfo = pm.getPackageArchiveInfo(Apkfile, 0);
		if (packageInfo == null) {
			return versionCode;
		}

		versionCode = packageInfo.versionCode;

		Log.d(TAG, String.format(
				"Apk package latest version & Current Code : %1$s(%2$d)!",
				packageInfo.versionName, versionCode));

		return versionCode;
	}

	/**
	 * Comparing the signatures as HashSets ignores their order and duplicates; missing or empty
	 * signature data, a different package name or an installed package that cannot be found all
	 * give false.
	 */
	private boolean hasCurrentAppSignatures(String apkFile) {

		PackageManager pm = context.getPackageManager();
		PackageInfo apkInfo = pm.getPackageArchiveInfo(apkFile,
				PackageManager.GET_SIGNATURES);
		if (apkInfo == null || apkInfo.signatures == null
				|| apkInfo.signatures.length == 0
				|| !getCurrentAppPackageName().equals(apkInfo.packageName)) {
			return false;
		}

		try {
			PackageInfo appInfo = pm.getPackageInfo(getCurrentAppPackageName(),
					PackageManager.GET_SIGNATURES);
			if (appInfo.signatures == null || appInfo.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(apkInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(appInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Stays -1 if the package manager cannot find the running package.
	 */
	public int getCurrentAppPackageVersionCode() {

		PackageManager pm = context.getPackageManager();

		int versionCode = -1;
		try {
			versionCode = pm.getPackageInfo(getCurrentAppPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {

		}

		return versionCode;
	}

	public String getCurrentAppPackageName() {

		return context.getApplicationContext().getPackageName();
	}

	/**
	 * The APK path holds an accepted newer download, while the buffer path below receives raw
	 * downloads; both use the same file name and differ only in directory.
	 */
	public String getDownloadApkLocalPath() {
		return ConfigManager.LOCAL_APK_DIR + ConfigManager.APK_FILE_NAME;
	}

	public String getBufferedApkLocalPath() {
		return ConfigManager.LOCAL_DOWNLOAD_DIR + ConfigManager.APK_FILE_NAME;
	}

	/**
	 * Scans the installed applications for this package and returns its installed APK path, or
	 * null when none matches; here it is used only for logging.
	 */
	public String getCurrentApkLocalPath() {

		List<ApplicationInfo> packages = context.getPackageManager()
				.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals(getCurrentAppPackageName())) {
				return packageInfo.sourceDir;
			}
		}

		return null;
	}

	// UPDATE NEW APK VERSION
	public void installNewApkVersion() {

		File file = new File(ConfigManager.LOCAL_APK_DIR
				+ ConfigManager.APK_FILE_NAME);
		// The signature check is repeated here, so no file reaches App.update unless its package
		// and signatures match the running app.
		if (file.exists() && hasCurrentAppSignatures(file.getPath())) {
			App.update(file);
		}

	}

	/**
	 * Creates the shared instance on first use; each call swaps in the given Activity, which every
	 * later method uses.
	 */
	public static synchronized AppsAutoUpdateManager getInstance(Activity _context) {

		if (instance == null) {
			instance = new AppsAutoUpdateManager();
		}

		instance.context = _context;

		return instance;
	}

	// callbacks run after the apk download
	class DownloadUrlRequestPostExecute implements
			DownloadUrlPostExecuteInterface {

		/**
		 * Moves or deletes the buffered download, leaving at the APK path only a file that
		 * checkApplicationUpdate can report as new.
		 */
		@Override
		public void executeBackground() {
			updateApkFileFromBufferFolderToDownloadFolder();
		}

		@Override
		public void executeForeground() {
			// CHECK APK VERSION CODE FOR THE 2 APK (RUNNING AND LATEST
			// DOWNLOADED) AT DIFFERENT LOCATION
			// (OTHERWISE FILENAME ALWAYS SAME)
			checkApplicationUpdate();
		}
	}

	/**
	 * Needs checkUpdateThread to have been assigned; when called from that thread's run, isAlive
	 * is true and the interrupt targets the calling thread itself.
	 */
	public void downloadRemoteApkFile() {

		if (checkUpdateThread.isAlive()) {
			checkUpdateThread.interrupt();
		}

		CommonUtils.getInstance().printToast(context,
				context.getResources()
						.getString(R.string.checking_new_version));

		// The download targets the buffer path, and only
		// updateApkFileFromBufferFolderToDownloadFolder promotes it to the APK path after the
		// version and signature checks.
		DownloadUrlRequest downloadUrlRequest = new DownloadUrlRequest();
		downloadUrlRequest.setRemoteFullURLPath(ConfigManager.getInstance(
				context).getRemoteApkURL());

		// links to buffered folder below
		downloadUrlRequest.setLocalFullDestinationPath(getBufferedApkLocalPath());
		downloadUrlRequest
				.setDownloadUrlPostExecute(new DownloadUrlRequestPostExecute());

		Log.d(TAG,
				"RemoteFullURLPath : " + downloadUrlRequest.getRemoteFullURLPath());
		Log.d(TAG,
				"LocalFullDestinationPath : "
						+ downloadUrlRequest.getLocalFullDestinationPath());

		// The request carries the post-execute callbacks that drive the rest of the update flow.
		WebServiceWorkflowHelper.AsnycDownloadUrlWebServiceTask downloadTask = new WebServiceWorkflowHelper.AsnycDownloadUrlWebServiceTask();
		downloadTask.execute(downloadUrlRequest);
	}

	// CHECK THE REMOTE REVISION AND DOWNLOAD THE APK IF ITS VERSION CODE IS
	// HIGHER THAN THE CURRENT APP VERSION CODE
	public void checkRevision() {

		// Fetches the revision off the calling thread; each call replaces the stored thread
		// reference with a new thread.
		checkUpdateThread = new Thread(new Runnable() {
			@Override
			public void run() {

				boolean isNeedUpdate = false;

				String url = ConfigManager.getInstance(context)
						.getRemoteRevisionURL();

				// Expects a JSON object with an integer versionCode and a string versionName; the
				// getString call makes a missing versionName throw.
				String urlResponse = Utils.getUrlResponse(url);

				// Any failure, such as a null or malformed response, a missing key or an unknown
				// package, leaves isNeedUpdate false, so no download starts.
				try {
					JSONObject jsonObject = new JSONObject(urlResponse);
					int versionCode = jsonObject.getInt("versionCode");
					jsonObject.getString("versionName");

					int current_app_version_code = context
							.getPackageManager()
							.getPackageInfo(context.getPackageName(), 0).versionCode;

					// E.g. remote 14 over installed 12 starts a download, while 12 or lower does
					// nothing.
					if (versionCode > current_app_version_code) {
						isNeedUpdate = true;
					} else {
						isNeedUpdate = false;
					}
				} catch (Exception ex) {

				}

				if (isNeedUpdate) {
					downloadRemoteApkFile();
				}
			}
		});

		checkUpdateThread.start();
	}

	/**
	 * Stores the listener that checkApplicationUpdate reads later when it posts results.
	 */
	public void startProcessing(AppsAutoUpdateListener listener) {

		setAppsAutoUpdateListener(listener);

		apkCheckVersionTimer = new Timer();

		// CHECK REVISION PERIODICALLY
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				checkRevision();

			}
		};
		// The first check runs after 600000 ms (ten minutes), then every ten minutes, on the
		// Timer's own thread, which in turn starts the thread in checkRevision.
		apkCheckVersionTimer.schedule(task, 600000L, 600000L);

	}

	/**
	 * Cancelling stops only future timer runs; a check thread or download already started still
	 * runs to the end and may call the listener.
	 */
	public void stopProcessing() {

		if (apkCheckVersionTimer != null) {
			apkCheckVersionTimer.cancel();
			apkCheckVersionTimer = null;
		}
	}

	// UPDATE SETTERS/GETTERS
	public AppsAutoUpdateListener getAppsAutoUpdateListener() {
		return appsAutoUpdateListener;
	}

	public void setAppsAutoUpdateListener(
			AppsAutoUpdateListener _appsAutoUpdateListener) {
		this.appsAutoUpdateListener = _appsAutoUpdateListener;
	}

}
