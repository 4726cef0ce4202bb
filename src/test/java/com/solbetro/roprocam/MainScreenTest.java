/*
 * Exercises SplashScreen, MainActivity with its tabs, and Fragment1 under Robolectric, with the
 * camera from TestCamera. setUp empties the device table and joins the camera's Wi-Fi, so each
 * test starts with no saved devices and the phone on the camera's network. Activities the app
 * starts are never run. Instead nextStarted waits for the next started intent, keeps it in started
 * and returns its class. Tests that change camera.model or start SocketService restore them in
 * finally blocks.
 */
package com.solbetro.roprocam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dkhs.roundviewbyd.R;
import com.solbetro.roprocam.activity.DownLoadFileActivity;
import com.solbetro.roprocam.activity.MainActivity;
import com.solbetro.roprocam.activity.PlayerActivity;
import com.solbetro.roprocam.activity.SplashScreen;
import com.solbetro.roprocam.fragment.Fragment1;
import com.solbetro.roprocam.service.SocketService;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.TableDeviceInfoUtil;
import com.solbetro.roprocam.vo.BitmapEntity;
import com.solbetro.roprocam.vo.DeviceListViewEntity;

import camera.CameraStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private CameraStandIn camera;
	private TableDeviceInfoUtil table;
	/**
	 * Holds the intent of the last activity nextStarted found; it is assigned inside the wait's
	 * condition.
	 */
	private Intent started;

	@Before
	public void setUp() throws Exception {
		camera = TestCamera.get();
		table = new TableDeviceInfoUtil(app);
		table.clear();
		TestCamera.joinWifi(camera.ssid);
	}

	private void save(String ssid) {
		DeviceListViewEntity device = new DeviceListViewEntity();
		device.setDeviceName(ssid);
		device.setSSID(ssid);
		device.setPassWord("");
		device.setOnline(true);
		table.insert(device);
	}

	/** Waits for the next activity the app starts and keeps its intent in started. */
	private Class<?> nextStarted() throws Exception {
		// The assignment sits inside the condition, so the intent kept is the one that ended the
		// wait. Each call consumes one started intent.
		TestCamera.await(() -> (started = shadowOf(app).getNextStartedActivity()) != null);
		return Class.forName(started.getComponent().getClassName());
	}

	private MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private String title(MainActivity main) {
		return main.getActionBar().getTitle().toString();
	}

	private String row(MainActivity main, int position, int id) {
		ListView list = (ListView) main.findViewById(R.id.device_list);
		// Builds the row straight from the adapter, so a row can be read even if the list has not
		// laid it out. The text returned is that of view id in that row.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void startSavesAnAcceptedCameraOnlyAndOpensTheMainScreen() throws Exception {
		// A start with an accepted camera model must save exactly one device, online and with the
		// camera's ssid, then open MainActivity.
		Robolectric.buildActivity(SplashScreen.class).setup();
		assertEquals(MainActivity.class, nextStarted());
		List<DeviceListViewEntity> devices = table.query();
		assertEquals(1, devices.size());
		assertEquals(camera.ssid, devices.get(0).getSSID());
		assertTrue(devices.get(0).isOnline());
		String model = camera.model;
		// With an unknown model the splash must still open MainActivity, and the device table must
		// end up empty.
		camera.model = "OTHER-CAM";
		try {
			Robolectric.buildActivity(SplashScreen.class).setup();
			assertEquals(MainActivity.class, nextStarted());
			assertTrue(table.query().isEmpty());
		} finally {
			camera.model = model;
		}
	}

	@Test
	public void deviceListPutsSeenDevicesFirstAndOpensTheConnectedOne() throws Exception {
		// DVR_AWAY is saved first, yet it must list second: the device currently seen comes first,
		// marked Online.
		save("DVR_AWAY");
		save(camera.ssid);
		MainActivity main = main();
		// The connected camera is saved: the main screen opens its live view by itself.
		assertEquals(PlayerActivity.class, nextStarted());
		assertEquals(camera.ssid, row(main, 0, R.id.device_name));
		assertEquals("Online", row(main, 0, R.id.device_state));
		assertEquals("DVR_AWAY", row(main, 1, R.id.device_name));
		assertEquals("Offline", row(main, 1, R.id.device_state));
		ListView list = (ListView) main.findViewById(R.id.device_list);
		// A tap on the offline row must start nothing and show the device_connect_first toast. The
		// always-true wait goes through TestCamera.await before the check.
		list.performItemClick(null, 1, 1);
		TestCamera.await(() -> true);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(main.getString(R.string.device_connect_first), text(ShadowToast.getLatestToast().getView()));
		list.performItemClick(null, 0, 0);
		assertEquals(PlayerActivity.class, nextStarted());
	}

	private static String text(View toast) {
		return ((TextView) toast.findViewById(R.id.tvMsg)).getText().toString();
	}

	@Test
	public void addDeviceSavesAnAcceptedCameraAndOnlyRefreshesOnOthers() throws Exception {
		MainActivity main = main();
		// Adding while joined to an accepted camera must save it, list it first and open its live
		// view.
		shadowOf(main).clickMenuItem(R.id.action_device_add);
		assertEquals(PlayerActivity.class, nextStarted());
		assertEquals(camera.ssid, table.query().get(0).getSSID());
		assertEquals(camera.ssid, row(main, 0, R.id.device_name));
		table.clear();
		String model = camera.model;
		camera.model = "OTHER-CAM";
		try {
			// With an unknown model the add must close its wait dialog without saving and leave
			// the list empty. After a 700 ms pause it must still have started no activity.
			shadowOf(main).clickMenuItem(R.id.action_device_add);
			Dialog dialog = ShadowDialog.getLatestDialog();
			TestCamera.await(() -> !dialog.isShowing());
			assertTrue(table.query().isEmpty());
			assertEquals(0, ((ListView) main.findViewById(R.id.device_list)).getAdapter().getCount());
			Thread.sleep(700);
			TestCamera.await(() -> true);
			assertNull(shadowOf(app).getNextStartedActivity());
		} finally {
			camera.model = model;
		}
	}

	@Test
	public void galleryDeletesTheSelectedFilesAndOpensAFile() throws Exception {
		// Two photos and a video are made in the phone folders; c.JPG is the one expected to
		// survive.
		File photo = file(FileUtil.IMAGE_FILE_PATH, "a.JPG");
		File video = file(FileUtil.VIDEO_FILE_PATH, "b.MOV");
		File kept = file(FileUtil.IMAGE_FILE_PATH, "c.JPG");
		// Static and read later by the test, so it is cleared before the gallery opens.
		DownLoadFileActivity.deleteImageList.clear();
		MainActivity main = main();
		// found_layout opens the gallery tab, and the wait ends once its grid exists.
		main.findViewById(R.id.found_layout).performClick();
		TestCamera.await(() -> main.findViewById(R.id.gallery_grid) != null);
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gallery_grid);
		shadowOf(main).clickMenuItem(R.id.action_photo_select);
		// Select all must put every grid item into Commend.deleteFileList. Cancel must empty it
		// and hide delete_btn.
		shadowOf(main).clickMenuItem(R.id.action_select_all);
		assertEquals(grid.getAdapter().getCount(), Commend.deleteFileList.size());
		shadowOf(main).clickMenuItem(R.id.action_select_cancer);
		assertTrue(Commend.deleteFileList.isEmpty());
		assertEquals(View.GONE, main.findViewById(R.id.delete_btn).getVisibility());
		shadowOf(main).clickMenuItem(R.id.action_photo_select);
		tap(grid, "a.JPG");
		tap(grid, "b.MOV");
		// A second tap on c.JPG in selection mode unselects it, so only a.JPG and b.MOV are
		// deleted.
		tap(grid, "c.JPG");
		tap(grid, "c.JPG");
		main.findViewById(R.id.delete_btn).performClick();
		TestCamera.await(() -> true);
		assertFalse(photo.exists());
		assertFalse(video.exists());
		assertTrue(kept.exists());
		// Only photo names go into deleteImageList: b.MOV, a video, is not listed.
		assertEquals(List.of("a.JPG"), DownLoadFileActivity.deleteImageList);
		assertTrue(Commend.deleteFileList.isEmpty());
		assertEquals(View.GONE, main.findViewById(R.id.delete_btn).getVisibility());
		// After the delete, the select item must be offered in a fresh menu again.
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.action_photo_select).isVisible());
		tap(grid, "c.JPG");
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(kept), view.getData());
		assertEquals("image/*", view.getType());
	}

	private static File file(String folder, String name) throws Exception {
		// The phone folders may not exist yet, hence mkdirs. createNewFile leaves an existing file
		// as it is.
		new File(folder).mkdirs();
		File file = new File(folder, name);
		file.createNewFile();
		return file;
	}

	/**
	 * Taps every item whose file name equals name; a name not in the grid taps nothing.
	 */
	private static void tap(AdapterView<?> grid, String name) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((BitmapEntity) grid.getAdapter().getItem(i)).getFileName().equals(name)) {
				grid.performItemClick(null, i, i);
			}
		}
	}

	@Test
	public void settingsShowStorageAndSwitchTheLanguage() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.setting_layout).performClick();
		TestCamera.await(() -> main.findViewById(R.id.setting_storage) != null);
		// Opening storage from the settings tab must set the title to Storage and show
		// FileUtil.VIDEO_FILE_PATH as the video path.
		main.findViewById(R.id.setting_storage).performClick();
		TestCamera.await(() -> main.findViewById(R.id.storage_image_path) != null);
		assertEquals("Storage", title(main));
		assertEquals(FileUtil.VIDEO_FILE_PATH, ((TextView) main.findViewById(R.id.storage_video_path)).getText().toString());
		// The home item returns from storage to the settings list.
		shadowOf(main).clickMenuItem(android.R.id.home);
		TestCamera.await(() -> main.findViewById(R.id.setting_language) != null);
		assertEquals("Settings", title(main));
		main.findViewById(R.id.setting_language).performClick();
		TestCamera.await(() -> main.findViewById(R.id.language_chinese) != null);
		assertEquals("Language", title(main));
		// Back on the language page must return to settings instead of leaving the app.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Settings", title(main));
		TestCamera.await(() -> main.findViewById(R.id.setting_language) != null);
		main.findViewById(R.id.setting_language).performClick();
		TestCamera.await(() -> main.findViewById(R.id.language_chinese) != null);
		main.findViewById(R.id.language_chinese).performClick();
		// The app starts over from the launcher, in Chinese (Robolectric resets the locale after).
		assertEquals(SplashScreen.class, nextStarted());
		assertTrue(main.isFinishing());
		// The string is read from the application, to show that the switch reached the app's
		// resources.
		assertEquals("设备", app.getString(R.string.menu_device));
	}

	@Test
	public void firstBackOnlyWarns() throws Exception {
		MainActivity main = main();
		// The first back must only show the warning toast; the screen must not finish.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Press back again to exit", text(ShadowToast.getLatestToast().getView()));
		assertFalse(main.isFinishing());
		// Volume up is not consumed: onKeyDown returns false.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void cameraNotificationsDriveTheMainScreen() throws Exception {
		save(camera.ssid);
		MainActivity main = main();
		// SOCKER_RCV is broadcast from another installed package, with a -106 status in its
		// content. idle() runs the main looper, so any receiver would have run before the check
		// that no dialog opened.
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(app.getPackageManager()).installPackage(other);
		app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(SocketService.SOCKER_RCV).putExtra("action", "RcvStr")
				.putExtra("content", "<Function><Cmd>3020</Cmd><Status>-106</Status></Function>"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
		// The service is started by hand and given 300 ms after connecting before the first
		// notify.
		Robolectric.buildService(SocketService.class).create().startCommand(0, 1);
		TestCamera.await(() -> SocketService.isConnected);
		Thread.sleep(300);
		try {
			// With only the main screen open, 1 and 2 must start and stop recording on the camera,
			// and -33 must start it again.
			camera.recording = false;
			camera.notify(1);
			TestCamera.await(() -> camera.recording);
			camera.notify(2);
			TestCamera.await(() -> !camera.recording);
			camera.notify(-33);
			TestCamera.await(() -> camera.recording);
			// 3 must mark the saved device Offline in the list.
			camera.notify(3);
			TestCamera.await(() -> "Offline".equals(row(main, 0, R.id.device_state)));
			// -106 must open a dialog, kept as repair, that -107 then closes.
			camera.notify(-106);
			TestCamera.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			Dialog repair = ShadowDialog.getLatestDialog();
			camera.notify(-107);
			TestCamera.await(() -> !repair.isShowing());
			// 7 must open a different alert dialog whose dialog_title2 shows
			// Gloal_force_disconnect.
			camera.notify(7);
			TestCamera.await(() -> ShadowAlertDialog.getLatestAlertDialog() != repair);
			Dialog forced = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(forced.isShowing());
			assertEquals(main.getString(R.string.Gloal_force_disconnect), ((TextView) forced.findViewById(R.id.dialog_title2)).getText().toString());
		} finally {
			// Runs even when a wait fails, so the service stops and the camera is left idle for
			// later tests.
			SocketService.stop = true;
			camera.recording = false;
		}
	}

	@Test
	public void networkNameMarksItsDeviceOnlineQuotedOrNot() {
		Fragment1 list = new Fragment1(new Handler());
		DeviceListViewEntity device = new DeviceListViewEntity();
		device.setSSID("DVR_A");
		list.dataList.add(device);
		// A quoted network name, as WifiInfo reports it, must still match the saved DVR_A.
		// refreshDeivceList must then clear the online flag again.
		list.ssidOnline("\"DVR_A\"");
		assertTrue(device.isOnline());
		list.refreshDeivceList();
		assertFalse(device.isOnline());
	}
}
