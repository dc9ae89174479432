/*
 * Bundles one Wi-Fi network's SSID, password and security mode, all set by the constructor.
 */
package com.fenletor.goqueuereceipt.network;

public class WifiNetwork {
    /**
     * These fields have no access modifier, so only code in this package can reach them.
     */
    String SSID;
    String password;
    String securityMode;

    public WifiNetwork(String SSID, String password, String securityMode) {
        this.SSID = SSID;
        this.password = password;
        this.securityMode = securityMode;
    }
}
