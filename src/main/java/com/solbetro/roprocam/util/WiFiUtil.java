package com.solbetro.roprocam.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's Wi-Fi.
 */
public class WiFiUtil {
	private static WifiManager manager(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * The connected network's SSID as the phone reports it, in quotes; null when there is none.
	 */
	public static String getConnectedSSID(Context context) {
		WifiInfo info = manager(context).getConnectionInfo();
		return info == null ? null : info.getSSID();
	}

	public static void OpenWifi(Context context) {
		WifiManager wifiManager = manager(context);
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	public static void disconnect(Context context) {
		manager(context).disconnect();
	}
}
