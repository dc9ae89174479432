package com.fenletor.goqueuereceipt.network;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.Xml;

import com.fenletor.goqueue_usherpanel.GoQueueApplication;
import com.fenletor.goqueue_usherpanel.model.ConfigManager;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Static wifi helpers: the device's wifi IP, the wifi list from the wificonfig file, the saved
 * network configurations built from it, and the frequency to channel table.
 */
public class WifiHelper {
    static String TAG = "WifiHelper :: ";

    private static List<WifiNetwork> wifiNetworks = new ArrayList<>();
    private static volatile SparseIntArray channelMapping = null;

    /**
     * The wifi IPv4 address as dotted text, for example "192.168.1.23", or null when wifi has no
     * address (or the application context is not set yet).
     */
    public static String getLocalIpAddress() {
        Context context = GoQueueApplication.appContext;
        if (context == null) return null;
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip == 0) return null;
        // the int holds the first octet in its lowest byte
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >>> 24) & 0xff);
    }

    /**
     * Reads the wifi list from ConfigManager.getWifiFilePath(), replacing the previous list. The
     * file holds one element with the three WifiNetwork fields as attributes per network; the
     * root element's name is free:
     * <pre>
     * &lt;wifilist&gt;
     *     &lt;wifi SSID="ShopWifi" password="secret" securityMode="WPA" /&gt;
     *     &lt;wifi SSID="Guest" password="" securityMode="NONE" /&gt;
     * &lt;/wifilist&gt;
     * </pre>
     * securityMode is "WPA" (or any value starting with it, such as "WPA2"), "WEP", or anything
     * else for an open network. Entries without an SSID are skipped; a missing file gives an
     * empty list.
     */
    public static void setWifiNetwork() {
        List<WifiNetwork> list = new ArrayList<>();
        try (FileInputStream in = new FileInputStream(ConfigManager.getWifiFilePath())) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "wifi".equals(parser.getName())) {
                    String ssid = parser.getAttributeValue(null, "SSID");
                    String password = parser.getAttributeValue(null, "password");
                    String securityMode = parser.getAttributeValue(null, "securityMode");
                    if (ssid != null && !ssid.isEmpty()) {
                        list.add(new WifiNetwork(ssid, password == null ? "" : password,
                                securityMode == null ? "" : securityMode));
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "read wifi config", e);
        }
        wifiNetworks = list;
        Log.d(TAG, "wifi networks : " + list.size());
    }

    /**
     * Builds the frequency (MHz) to channel table. No resource holds it, so it is computed:
     * 2.4 GHz channel n at 2407 + 5n (channel 14 at 2484), 5 GHz channel n at 5000 + 5n.
     */
    public static void setChannelMapping(Resources resources) {
        SparseIntArray mapping = new SparseIntArray();
        for (int channel = 1; channel <= 13; channel++) {
            mapping.put(2407 + channel * 5, channel);
        }
        mapping.put(2484, 14);
        for (int channel = 32; channel <= 177; channel++) {
            mapping.put(5000 + channel * 5, channel);
        }
        channelMapping = mapping;
    }

    /**
     * The channel of a frequency in MHz, 0 when it is not a known wifi channel. Builds the table
     * first if setChannelMapping has not run yet.
     */
    public static int convertFrequency2Channel(int frequency) {
        if (channelMapping == null) {
            setChannelMapping(null);
        }
        return channelMapping.get(frequency, 0);
    }

    /**
     * Removes every saved network whose SSID is not in the wifi list.
     */
    public static void removeWifiConfiguresNotInWifilist(WifiManager wifiManager) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) return;
        for (WifiConfiguration config : configs) {
            boolean found = false;
            for (WifiNetwork network : wifiNetworks) {
                if (quoted(network.SSID).equals(config.SSID)) {
                    found = true;
                }
            }
            if (!found) {
                Log.d(TAG, "remove " + config.SSID);
                wifiManager.removeNetwork(config.networkId);
            }
        }
    }

    /**
     * Saves and enables one network configuration per entry of the wifi list.
     */
    public static void addWifiConfigures(WifiManager wifiManager) {
        for (WifiNetwork network : wifiNetworks) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = quoted(network.SSID);
            String mode = network.securityMode.toUpperCase();
            if (mode.startsWith("WPA")) {
                config.preSharedKey = quoted(network.password);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            } else if (mode.equals("WEP")) {
                config.wepKeys[0] = quoted(network.password);
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            } else {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            }
            // a new network is saved disabled, so it is enabled without disabling the others
            int networkId = wifiManager.addNetwork(config);
            Log.d(TAG, "add " + config.SSID + " : " + networkId);
            if (networkId != -1) {
                wifiManager.enableNetwork(networkId, false);
            }
        }
    }

    // WifiConfiguration keeps SSIDs and text keys in double quotes
    private static String quoted(String text) {
        return "\"" + text + "\"";
    }
}
