package com.fenletor.goqueue_usherpanel;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.fenletor.goqueue_usherpanel.model.WifiConnectionChangeReceiver;

/**
 * Keeps the activity's wifi views (signal, SSID, channel, IP) current: registers a
 * WifiConnectionChangeReceiver on the activity for network and wifi changes until
 * unregisterReceiver is called. Create it in onResume, unregister it in onPause.
 */
public class AboutInfo {
	private Activity activity;
	private WifiConnectionChangeReceiver receiver;

	public AboutInfo(Activity activity) {
		this.activity = activity;
		this.receiver = new WifiConnectionChangeReceiver();

		// The receiver handles every action alike and casts its context to the activity, so it
		// is registered on the activity itself.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		activity.registerReceiver(receiver, filter);
	}

	public void unregisterReceiver() {
		activity.unregisterReceiver(receiver);
	}
}
