/*
 * Updates a Wi-Fi status area in the activity that receives the broadcast: a signal icon, the last
 * part of the local IP address, the SSID and the channel. It assumes the Context is an Activity
 * holding the views wifiConnected, ipAddress, ssid and channel. Any failure, including a failed
 * cast, is caught and logged. With Wi-Fi off it hides the views. Otherwise, for each Wi-Fi entry
 * in the network list, it picks an icon by signal level and shows or hides the details according
 * to whether that network is connected, connecting or neither.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletor.goqueue_usherpanel.R;
import com.fenletor.goqueuereceipt.network.WifiHelper;

import java.util.List;

public class WifiConnectionChangeReceiver extends BroadcastReceiver {
    private static final String TAG = WifiConnectionChangeReceiver.class
            .getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Activity activity = (Activity) context;
            ImageView wifiStat = (ImageView) activity
                    .findViewById(R.id.wifiConnected);
            TextView ipText = (TextView) activity
                    .findViewById(R.id.ipAddress);
            TextView ssidText = (TextView) activity
                    .findViewById(R.id.ssid);
            TextView channelText = (TextView) activity
                    .findViewById(R.id.channel);
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (manager == null) {
                // Only the icon is hidden on this path; the three text views keep whatever they
                // showed before.
                wifiStat.setVisibility(View.GONE);
                return;
            }
            if (!manager.isWifiEnabled()) {
                wifiStat.setVisibility(View.GONE);
                ssidText.setVisibility(View.GONE);
                ipText.setVisibility(View.GONE);
                channelText.setVisibility(View.GONE);
                return;
            }
            ConnectivityManager cManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] networks = cManager.getAllNetworkInfo();
            List<ScanResult> scanResultList = manager.getScanResults();
            for (NetworkInfo info : networks) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiInfo wifi = manager.getConnectionInfo();
                    // Maps the RSSI into 5 levels, 0 to 4, and builds a drawable name from the
                    // level; level 3 gives "stat_sys_wifi_signal_3". The drawable is resolved by
                    // name at runtime, so a drawable for each level must exist in the package.
                    int level = WifiManager.calculateSignalLevel(
                            wifi.getRssi(), 5);
                    String signalStrInd = String.format(
                            "stat_sys_wifi_signal_%1$d", level);
                    wifiStat.setImageResource(context.getResources()
                            .getIdentifier(signalStrInd, "drawable",
                                    context.getPackageName()));
                    Log.d(TAG, wifi.getRssi() + "");
                    if (info.isConnected()) {
                        wifiStat.setVisibility(View.VISIBLE);
                        String ipAddress = WifiHelper.getLocalIpAddress();
                        // show only the last octet of the address
                        if (ipAddress != null) {
                            // Keeps only the text after the last dot of the address.
                            ipAddress = ipAddress.substring(ipAddress
                                    .lastIndexOf(".") + 1);
                        } else {
                            ipAddress = "";
                        }
                        ipText.setVisibility(View.VISIBLE);
                        ipText.setText(ipAddress);
                        ssidText.setVisibility(View.VISIBLE);
                        ssidText.setText(wifi.getSSID());
                        // Matches the current access point by BSSID against the last scan results;
                        // each match rewrites the channel text. If nothing matches, the channel
                        // view keeps its previous text and visibility.
                        for (ScanResult result : scanResultList) {
                            if (wifi.getBSSID().equals(result.BSSID)) {
                                channelText.setText(context.getResources().getString(R.string.channel_label) + " "
                                        + WifiHelper
                                        .convertFrequency2Channel(result.frequency));
                                channelText.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (info.isConnectedOrConnecting()) {
                        // While connecting, only the icon and SSID are updated; the IP and channel
                        // views keep their previous state.
                        wifiStat.setVisibility(View.VISIBLE);
                        ssidText.setText(wifi.getSSID());
                    } else {
                        // Neither connected nor connecting: all four views are cleared and hidden.
                        wifiStat.setVisibility(View.GONE);
                        ssidText.setText("");
                        ssidText.setVisibility(View.GONE);
                        ipText.setText("");
                        ipText.setVisibility(View.GONE);
                        channelText.setText("");
                        channelText.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the view lookups or the Wi-Fi calls ends up here, leaving the
            // views partly updated.
            Log.e(TAG, "wifi connection", e);
        }
    }
}
