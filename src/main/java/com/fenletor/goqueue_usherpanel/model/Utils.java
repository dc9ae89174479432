package com.fenletor.goqueue_usherpanel.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fenletor.goqueue_usherpanel.webservice.JSONParser;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * Static helpers for files, network state and plain GET requests.
 */
public class Utils {

	static String TAG = "Utils :: ";

	/**
	 * Device stand-in: on the tablet this shows or hides the system ("combined") bar, which needs
	 * the device's system UI. Nothing on this host has such a bar, so the request is only logged.
	 */
	public static void setCombinedBarVisibility(boolean visible) {
		Log.d(TAG, "setCombinedBarVisibility : " + visible);
	}

	/**
	 * Files in the folder whose whole name matches the regex, oldest first by lastModified, so the
	 * last entry is the newest. Null when the folder can't be listed.
	 */
	public static File[] listFilesMatching(File dir, String regex) {
		final Pattern pattern = Pattern.compile(regex);
		File[] files = dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return pattern.matcher(file.getName()).matches();
			}
		});
		if (files == null)
			return null;
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				return Long.compare(f1.lastModified(), f2.lastModified());
			}
		});
		return files;
	}

	// true when the active network is connected
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Body of a GET on the url as text, or null on any failure.
	 */
	public static String getUrlResponse(String url) {
		try {
			return new JSONParser().getStringFromUrlUsingGET(url, null);
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			return null;
		}
	}
}
