/*
 * Stand-in for the outside library com.kevincheng.appextensions (no registry here serves it), written from its
 * callers mqtt/MQTTManager.kt (App.restart()) and autoupdate/AppsAutoUpdateManager.java (App.update(File)).
 * A plain stand-in of the device's side: it asks the system by intent, with the application's context.
 */
package com.kevincheng.appextensions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.fenletor.goqueue_usherpanel.GoQueueApplication;

import java.io.File;

/**
 * Restarts and updates this app.
 */
public final class App {

	private static final String TAG = "App";

	private App() {
	}

	/**
	 * Starts the app's launch activity again in a new task, clearing the current one.
	 */
	public static void restart() {
		Context context = GoQueueApplication.appContext;
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null) {
			Log.e(TAG, "No launch activity in " + context.getPackageName());
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	/**
	 * Hands the apk file to the system's package installer.
	 */
	public static void update(File apk) {
		Context context = GoQueueApplication.appContext;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
