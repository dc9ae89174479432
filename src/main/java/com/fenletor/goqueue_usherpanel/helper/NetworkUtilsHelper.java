package com.fenletor.goqueue_usherpanel.helper;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * Singleton for network values read from the wifi connection.
 */
public class NetworkUtilsHelper {

	static final String TAG = "NetworkUtilsHelper :: ";

	private static NetworkUtilsHelper instance = null;

	public static synchronized NetworkUtilsHelper getInstance() {
		if (instance == null) {
			instance = new NetworkUtilsHelper();
		}
		return instance;
	}

	/**
	 * Dotted netmask of the wifi DHCP lease, e.g. "255.255.255.0", or null when there is no lease
	 * info. The int holds the first octet in its lowest byte.
	 */
	public String getSubnetMask(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		if (dhcpInfo == null)
			return null;
		int mask = dhcpInfo.netmask;
		String subnetMask = (mask & 0xff) + "." + ((mask >> 8) & 0xff) + "."
				+ ((mask >> 16) & 0xff) + "." + ((mask >> 24) & 0xff);
		Log.d(TAG, "subnet mask : " + subnetMask);
		return subnetMask;
	}
}
