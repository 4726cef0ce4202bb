package com.solbetro.roprocam.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;

import com.dkhs.roundviewbyd.R;

import java.util.Arrays;
import java.util.List;

/**
 * The Wi-Fi recorded at start, the camera models the app accepts, preferences and common dialogs.
 */
public class Utils {
	/** The network the phone was on at start, rejoined when the app leaves the front. */
	public static int connectId = -1;
	public static String connectSSID;
	public static boolean isDeviceConnect = false;
	/** The camera models (the GetDeviceInvilible reply) the app accepts. */
	public static final List<String> deviceFlag = Arrays.asList("DVR-W1", "DVR-W2");
	private static final String PREFERENCES = "settings";

	public static boolean isAppOnForeground(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.processName.equals(context.getPackageName())
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public static String getValueFromPrefrence(Context context, String key) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void setValueToPrefrence(Context context, String key, String value) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * Once the app is no longer in front, rejoins the network recorded at start.
	 */
	public static void reConnectBack(Context context) {
		if (connectId != -1 && !isAppOnForeground(context)) {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			wifiManager.enableNetwork(connectId, true);
		}
	}

	/**
	 * Asks before breaking off the running downloads; confirm runs the listener.
	 */
	public static void alertDownloadingDialog(Context context, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(R.string.tips).setMessage(R.string.downloading_stop)
				.setPositiveButton(R.string.confirm, listener).setNegativeButton(R.string.cancer, null).show();
	}
}
