package com.solbetro.roprocam;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import camera.CameraStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The camera stand-in shared by the tests of one sandbox, and waiting on the app's threads.
 */
public class TestCamera {
	private static CameraStandIn camera;
	/** The stand-in's card. */
	public static File folder;

	/** Started before HttpUtils is first loaded, so the app's commands reach it. */
	public static synchronized CameraStandIn get() throws Exception {
		if (camera == null) {
			folder = Files.createTempDirectory("camera").toFile();
			camera = new CameraStandIn(folder);
			System.setProperty("camera.address", camera.address());
			System.setProperty("camera.notifyPort", String.valueOf(camera.notifyPort()));
		}
		return camera;
	}

	/** Joins the phone's Wi-Fi to the network ssid, which the scan also finds. */
	public static void joinWifi(String ssid) {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi).setConnectionInfo(info);
		shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "", -50, 2412)));
	}

	/** Idles the main looper until the condition holds, for at most 10 s. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}
}
