/*
 * Stand-in for the outside library com.kevincheng.deviceextensions (device control on a rooted tablet; no registry
 * here serves it), written from its caller mqtt/MQTTManager.kt. A plain stand-in of the device: there is no root
 * access and nothing to reboot.
 */
package com.kevincheng.deviceextensions;

import android.util.Log;

/**
 * The device the app runs on.
 */
public final class Device {

	private static final String TAG = "Device";

	private Device() {
	}

	/**
	 * Whether the app may run commands as root. Never here.
	 */
	public static boolean isRootAccessGiven() {
		return false;
	}

	/**
	 * Reboots the device. Here it is only logged that a reboot was asked for.
	 */
	public static void restart() {
		Log.w(TAG, "A reboot of the device was asked for; there is no device to reboot.");
	}
}
