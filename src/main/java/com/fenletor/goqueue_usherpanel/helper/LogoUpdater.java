/*
 * Refreshes three logo images and reloads the main activity when any of them changed. downloadLogo
 * records each local file's last-modified time, starts one asynchronous download per logo and sets
 * a countdown. Each finished download decrements the countdown, and the last one triggers
 * reloadActivity, which compares the times again. The ConfigManager, saved times and counter are
 * instance state shared across these steps, so downloadLogo must run before reloadActivity.
 */
package com.fenletor.goqueue_usherpanel.helper;

import android.app.Activity;
import android.content.Context;

import com.fenletor.goqueue_usherpanel.MainActivity;
import com.fenletor.goqueue_usherpanel.model.ConfigManager;
import com.fenletor.goqueue_usherpanel.model.DownloadUrlPostExecuteInterface;
import com.fenletor.goqueue_usherpanel.model.DownloadUrlRequest;
import com.fenletor.goqueue_usherpanel.model.LogoImageDAO;
import com.fenletor.goqueue_usherpanel.model.WebServiceWorkflowHelper;

import java.io.File;

public class LogoUpdater {
	private static LogoUpdater instance;
	/**
	 * Static, and set by each getInstance call, so a reload goes to the activity that asked last.
	 */
	static Context mContext;
	/**
	 * One download per name; curModifiedDate is indexed the same way.
	 */
	static String logos[] = {"logo_usher","logo_receipt","logo_square"};
	ConfigManager cm;
	long curModifiedDate[] = new long[LogoUpdater.logos.length];
	/**
	 * Downloads not yet finished; reset to the logo count on every downloadLogo call.
	 */
	int pendingDownloads;

	public LogoUpdater(Context context) {
		mContext = context;
	}

	public static synchronized LogoUpdater getInstance(Activity context) {
		if (instance == null) {
			instance = new LogoUpdater(context);
		}
		mContext = context;
		return instance;
	}

	public void downloadLogo(){
		cm = ConfigManager.getInstance(mContext);
		pendingDownloads = logos.length;
		for (int i=0; i<logos.length; i++){
			LogoImageDAO downloadedLogo = new LogoImageDAO(cm);
			downloadedLogo.setLogoName(logos[i]);
				File downloadLogoFile = new File(downloadedLogo.getLogoLocalPath());
				// lastModified gives 0 for a missing file, so a logo downloaded for the first time
				// counts as newer.
				curModifiedDate[i] = downloadLogoFile.lastModified();
				DownloadUrlRequest downloadUrlRequest = new DownloadUrlRequest();
				downloadUrlRequest.setRemoteFullURLPath(downloadedLogo.getLogoURL());
				downloadUrlRequest.setLocalFullDestinationPath(downloadedLogo.getLogoLocalPath());
				downloadUrlRequest.setDownloadUrlPostExecute(new DownloadUrlRequestPostExecute());
				new WebServiceWorkflowHelper.AsnycDownloadUrlWebServiceTask(curModifiedDate[i]).execute(downloadUrlRequest);
		}
	}

	public void reloadActivity(){
		boolean reLoadActivity = false;
		for (int i=0; i<logos.length; i++){
			LogoImageDAO downloadedLogo = new LogoImageDAO(cm);
			downloadedLogo.setLogoName(logos[i]);
				File downloadLogoFile = new File(downloadedLogo.getLogoLocalPath());
				// A single newer file is enough to trigger the reload, which requires the stored
				// context to be a MainActivity.
				if (curModifiedDate[i]<downloadLogoFile.lastModified()){
					reLoadActivity = true;
				}
		}
		if (reLoadActivity){
			((MainActivity)mContext).reloadActivity();
		}
	}

	class DownloadUrlRequestPostExecute implements DownloadUrlPostExecuteInterface{

		@Override
		public void executeForeground() {
			// Runs once per finished download; the check happens once, after the last of them.
			if (--pendingDownloads == 0)
				reloadActivity();
		}

		@Override
		public void executeBackground() {
		}
		
	}

}
