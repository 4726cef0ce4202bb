/*
 * Walks the app from its launch intent as a phone would. First the Robolectric Wi-Fi service is
 * set to the camera's network. Then the launch activity starts, and each round starts any queued
 * services plus the next activity the app asks for, picturing every screen as it comes up. The
 * walk ends when no activity is asked for within 5 s. If a MainActivity came up, its gallery and
 * settings tabs are opened and pictured too. Every picture is a PNG under target/screens, named
 * after the shot count.
 */
package com.solbetro.roprocam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.dkhs.roundviewbyd.R;
import com.solbetro.roprocam.service.SocketService;

import camera.CameraStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * The start command (README, "Start"): runs the app under Robolectric as the phone would, with the
 * camera stand-in as the camera, and saves a picture of each screen under target/screens/.
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private final Application app = RuntimeEnvironment.getApplication();
	private final File screens = new File("target/screens");
	/**
	 * Counts the pictures taken. Each file name starts with it, which shows the order the screens
	 * appeared in.
	 */
	private int shots = 0;

	@Test
	public void start() throws Exception {
		CameraStandIn camera = TestCamera.get();
		System.out.println("camera stand-in at " + camera.address() + ", Wi-Fi " + camera.ssid);

		// The phone joins the camera's Wi-Fi.
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		// The connection info gives the app the camera's network name. The scan result lists that
		// network as visible, secured with WPA2, with level -45 and frequency 2412.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(camera.ssid);
		shadowOf(wifi).setConnectionInfo(info);
		shadowOf(wifi).setScanResults(Collections.singletonList(
				ShadowScanResult.newInstance(camera.ssid, "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -45, 2412)));

		// The launcher starts the app; then the activities and services it asks for are started.
		screens.mkdirs();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = null;
		Activity activity = launch(launch);
		// main keeps the last MainActivity met during the walk, since the tabs are opened on it
		// afterwards.
		while (activity != null) {
			if (activity.getClass().getSimpleName().equals("MainActivity")) {
				main = activity;
			}
			activity = follow();
		}

		// Each tab of the main screen.
		if (main != null) {
			main.findViewById(R.id.found_layout).performClick();
			// settle runs the main looper for 1.5 s, giving the gallery time to load before its
			// picture.
			settle(1500);
			picture(main, "gallery");
			main.findViewById(R.id.setting_layout).performClick();
			settle(500);
			picture(main, "settings");
		}
		SocketService.stop = true;
	}

	private Activity launch(Intent intent) throws Exception {
		// The class comes from the intent's component, and asSubclass throws if that class is not
		// an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("start " + type.getSimpleName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Each activity is pictured straight after setup, before work it posts later has run.
		picture(activity, null);
		return activity;
	}

	/**
	 * Starts the services the app has asked for, and the next activity it asks for within 5 s;
	 * null when it asks for none.
	 */
	private Activity follow() throws Exception {
		// Each 50 ms round idles the main looper and starts every service queued so far. It then
		// takes one started activity intent; an intent without a component is consumed and
		// dropped, and the loop goes on.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent service;
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
				System.out.println("start service " + type.getSimpleName());
				// Started with no flags and start id 1.
				Robolectric.buildService(type, service).create().startCommand(0, 1);
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				return launch(next);
			}
			Thread.sleep(50);
		}
		return null;
	}

	private void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// The looper is idled again on every 50 ms pass, so posted work keeps running until
			// the time is up.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private void picture(Activity activity, String what) throws Exception {
		View view = activity.getWindow().getDecorView();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// The phone turns to a landscape screen; Robolectric does not.
		ActivityInfo manifest = app.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
		// The sizes are swapped when the manifest asks for landscape but the display is portrait.
		// A 480 by 800 display, for example, is drawn as 800 by 480.
		if (manifest.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && width < height) {
			width = metrics.heightPixels;
			height = metrics.widthPixels;
		}
		// Measuring and laying out the decor view at exactly that size lets it be drawn off screen
		// at the chosen orientation.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		shots++;
		// The second shot, taken on MainActivity for the gallery, is named
		// 2-MainActivity-gallery.png; without what, the suffix is left out.
		File file = new File(screens, shots + "-" + activity.getClass().getSimpleName() + (what == null ? "" : "-" + what) + ".png");
		OutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality 100 has no effect on the picture.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen " + file.getPath());
	}
}
