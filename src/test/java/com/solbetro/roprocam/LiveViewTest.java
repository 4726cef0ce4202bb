/*
 * Drives PlayerActivity under Robolectric against the CameraStandIn from TestCamera, after setUp
 * has joined the camera's Wi-Fi. Each test sets fields on the camera, launches the activity, then
 * waits through await until views, camera fields, toasts or dialogs show the expected result,
 * because answers arrive asynchronously. The helpers read state back from the screen: image gives
 * the resource id a drawable was built from, text the shown text, toast the latest toast's
 * message. parkRecordTimeThread runs after every test and needs player, so every test must call
 * launch.
 */
package com.solbetro.roprocam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dkhs.roundviewbyd.R;
import com.solbetro.roprocam.activity.DeviceSettingActivity;
import com.solbetro.roprocam.activity.DownLoadFileActivity;
import com.solbetro.roprocam.activity.PlayerActivity;
import com.solbetro.roprocam.service.SocketService;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.DownloadManager2;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.OneKeyDownloadThread;
import com.solbetro.roprocam.util.Utils;

import camera.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The live view against the camera stand-in. Each launch leaves a record-time
 * thread that spins while not recording; @After parks it.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
	private CameraStandIn camera;
	/**
	 * Kept so a test can take the same activity through its later lifecycle steps: pause, stop and
	 * destroy.
	 */
	private ActivityController<PlayerActivity> controller;
	private PlayerActivity player;

	@Before
	public void setUp() throws Exception {
		camera = TestCamera.get();
		// The Wi-Fi is joined before any launch, so the activity starts already on the camera's
		// network.
		TestCamera.joinWifi(camera.ssid);
	}

	@After
	public void parkRecordTimeThread() throws Exception {
		// The thread spins only while not recording. Marking the activity as recording through the
		// private field isRecordVideo is what stops it spinning, and this needs the player set by
		// launch.
		java.lang.reflect.Field recording = PlayerActivity.class.getDeclaredField("isRecordVideo");
		recording.setAccessible(true);
		recording.set(player, true);
		// Cleared so that a later test does not start with the camera recording.
		camera.recording = false;
	}

	private void launch() {
		// setup() takes the activity through create, start and resume, so findViewById works on it
		// right away.
		controller = Robolectric.buildActivity(PlayerActivity.class).setup();
		player = controller.get();
	}

	private int image(int id) {
		// Matches by the resource id that Robolectric's drawable shadow records when a drawable is
		// built from a resource.
		return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private String text(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// With no toast yet this returns an empty string, so a waiting condition keeps failing
		// instead of throwing. The message is read from the tvMsg view inside the toast's custom
		// view.
		return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.tvMsg)).getText().toString();
	}

	/** The running record-time threads of the live views. */
	private static Set<Thread> recordTimeThreads() {
		// A thread is picked only if a frame containing RecodtimeUpdate is on its stack at the
		// moment of the scan.
		Set<Thread> threads = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (Arrays.toString(t.getStackTrace()).contains("RecodtimeUpdate")) {
				threads.add(t);
			}
		}
		return threads;
	}

	private void click(int id) {
		player.findViewById(id).performClick();
	}

	private void await(Callable<Boolean> condition) throws Exception {
		TestCamera.await(condition);
	}

	/** The wait dialog of the last command is gone: its answer has come. */
	private static boolean answered() {
		// Reads the latest dialog of any kind, so a dialog must already have been shown; otherwise
		// getLatestDialog has nothing to return.
		return !ShadowAlertDialog.getLatestDialog().isShowing();
	}

	private int photos() {
		// Counts what the camera holds in CARDV/PHOTO under TestCamera.folder, so each capture
		// that reaches the camera adds one.
		return new File(TestCamera.folder, "CARDV/PHOTO").list().length;
	}

	@Test
	public void showsTheCamerasStateAndSetsItsClock() throws Exception {
		// All this state is set before launch, so the activity reads it when it starts: recording,
		// audio on, resolution index 1, locked, battery level 2.
		camera.recording = true;
		// The record clock is started 65000 ms back, so the recording has been running for over a
		// minute when the view opens.
		camera.recordStartMillis = System.currentTimeMillis() - 65000;
		camera.audio = 1;
		camera.resolution = 1;
		camera.lock = 1;
		camera.battery = 2;
		// date is cleared so that the wait can see the activity set the camera's clock. The wait
		// ends only once date and time are both non-null again.
		camera.date = null;
		launch();
		await(() -> image(R.id.player_luxiang) == R.drawable.luxiang_press
				&& image(R.id.menu_luyin_image) == R.drawable.menu_luyin_red && image(R.id.menu_file_image) == R.drawable.live_lock_press
				&& image(R.id.player_battery) == R.drawable.battery_2 && text(R.id.player_time).matches("\\d\\d:\\d\\d")
				&& camera.date != null && camera.time != null);
		// Resolution 1 on the camera must show as the selected entry at index 1 of the static list
		// Commend.recordResolutiondatalist.
		assertTrue(Commend.recordResolutiondatalist.get(1).isSelect());
		// The surface is expected to span the full display width.
		assertEquals(player.getWindowManager().getDefaultDisplay().getWidth(), player.findViewById(R.id.surface).getLayoutParams().width);
	}

	@Test
	public void recordsLocksAndTakesPhotosAsked() throws Exception {
		// Threads left by earlier launches are noted first, so the later count covers only this
		// launch.
		Set<Thread> others = recordTimeThreads();
		launch();
		await(() -> image(R.id.player_luxiang) == R.drawable.luxiang_none);
		// With a download marked as running, the record click must first ask for confirmation.
		// Confirming must then set DownloadManager2.shutDownAll.
		DownloadManager2.isDownloading = true;
		click(R.id.player_luxiang);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> camera.recording && answered() && toast().equals(player.getString(R.string.tip_setting_success))
				&& image(R.id.player_luxiang) == R.drawable.luxiang_press && !text(R.id.player_luxiang_time).equals("00:00:00"));
		assertTrue(DownloadManager2.shutDownAll);
		// Both flags are static and outlive the test, so they are reset before going on.
		DownloadManager2.isDownloading = false;
		DownloadManager2.shutDownAll = false;

		int before = photos();
		click(R.id.player_capture);
		// A photo taken while recording must add one file and must not stop the recording.
		await(() -> photos() == before + 1 && answered() && camera.recording);
		// lock is cleared first so that the wait can see the menu_file click set it back to 1.
		camera.lock = 0;
		click(R.id.menu_file);
		await(() -> camera.lock == 1 && answered() && image(R.id.menu_file_image) == R.drawable.live_lock_press);

		// The earlier success toast is cleared, so the wait below needs a new one from the stop.
		ShadowToast.reset();
		click(R.id.player_luxiang);
		await(() -> !camera.recording && answered() && image(R.id.player_luxiang) == R.drawable.luxiang_none
				&& toast().equals(player.getString(R.string.tip_setting_success)));
		click(R.id.player_capture);
		// A photo taken when not recording must add a second file and leave camera.mode at 1.
		await(() -> photos() == before + 2 && camera.mode == 1);

		// With card at -11, the start must answer with the card_full toast and leave the camera
		// idle.
		camera.card = -11;
		ShadowToast.reset();
		click(R.id.player_luxiang);
		await(() -> answered() && toast().equals(player.getString(R.string.card_full)));
		assertTrue(!camera.recording);
		camera.card = 0;
		click(R.id.menu_setting);
		// Handing result code 22 back from the settings screen must finish the live view.
		shadowOf(player).receiveResult(shadowOf(player).getNextStartedActivity(), 22, null);
		assertTrue(player.isFinishing());
		// Volume up is not consumed: onKeyDown returns false for it.
		assertFalse(player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		Set<Thread> mine = recordTimeThreads();
		mine.removeAll(others);
		// Exactly one new record-time thread must belong to this launch.
		assertEquals(1, mine.size());
		// After destroy, each thread of this launch gets up to 5 s to end, and it must no longer
		// be alive.
		controller.pause().stop().destroy();
		for (Thread t : mine) {
			t.join(5000);
			assertFalse(t.isAlive());
		}
	}

	@Test
	public void audioResolutionBrightnessAndTheOtherScreens() throws Exception {
		camera.audio = 1;
		launch();
		await(() -> image(R.id.menu_luyin_image) == R.drawable.menu_luyin_red);
		click(R.id.menu_luyin);
		await(() -> camera.audio == 0 && image(R.id.menu_luyin_image) == R.drawable.menu_luyin);

		ListView list = (ListView) player.findViewById(R.id.fenbianlv_list);
		// Item 2 of fenbianlv_list must set the camera's resolution to 2 and mark index 2 of the
		// shared list as selected.
		list.performItemClick(null, 2, 2);
		await(() -> camera.resolution == 2);
		assertTrue(Commend.recordResolutiondatalist.get(2).isSelect());

		// An upward drag of 100 px, from y 300 to 200 in two moves 20 ms apart, must raise the
		// window brightness above 0.5. It must also store that value, as text, under
		// playerScreenBrightness.
		long t = SystemClock.uptimeMillis();
		player.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		player.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 250, 0));
		player.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 200, 0));
		float brightness = player.getWindow().getAttributes().screenBrightness;
		assertTrue(brightness > 0.5f);
		assertEquals(String.valueOf(brightness), Utils.getValueFromPrefrence(player, "playerScreenBrightness"));

		click(R.id.menu_setting);
		Intent settings = shadowOf(player).getNextStartedActivity();
		assertEquals(DeviceSettingActivity.class.getName(), settings.getComponent().getClassName());
		// The settings intent carries the camera's network name in the extra divicename.
		assertEquals(camera.ssid, settings.getStringExtra("divicename"));
		click(R.id.player_playback);
		Intent files = shadowOf(player).getNextStartedActivity();
		assertEquals(DownLoadFileActivity.class.getName(), files.getComponent().getClassName());

		// ingFiles is a static list shared across runs, so it is cleared before the back press.
		OneKeyDownloadThread.ingFiles.clear();
		int before = oneKeyPhotosOnPhone();
		// Leaving with back must finish the activity and fetch two one-key photos into
		// FileUtil.IMAGE_FILE_PATH.
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(player.isFinishing());
		await(() -> oneKeyPhotosOnPhone() == before + 2);
	}

	private static int oneKeyPhotosOnPhone() {
		String[] names = new File(FileUtil.IMAGE_FILE_PATH).list();
		// A folder that does not exist yet lists as null and counts as zero.
		return names == null ? 0 : names.length;
	}

	@Test
	public void hearsTheCameraAndFetchesOneKeyPhotosWhenLeft() throws Exception {
		launch();
		// The service is started by hand so the camera's notifications reach the activity. The
		// wait ends once it is connected and player_time shows text, and a 300 ms pause follows
		// before the first notify.
		Robolectric.buildService(SocketService.class).create().startCommand(0, 1);
		await(() -> SocketService.isConnected && text(R.id.player_time).length() > 0);
		Thread.sleep(300);
		// Each notify is followed by a wait for the change it must cause, so the codes take effect
		// in this order.
		camera.notify(-104);
		await(() -> image(R.id.menu_file_image) == R.drawable.live_lock_press);
		camera.notify(4);
		await(() -> image(R.id.menu_luyin_image) == R.drawable.menu_luyin_red);
		// battery is set to 5 before -25 is sent, and the battery image must then become
		// battery_empty.
		camera.battery = 5;
		camera.notify(-25);
		await(() -> image(R.id.player_battery) == R.drawable.battery_empty);
		camera.notify(-9);
		await(() -> toast().equals(player.getString(R.string.VideoManager_slowCardTip)));
		camera.notify(1);
		await(() -> image(R.id.player_luxiang) == R.drawable.luxiang_press);
		camera.notify(2);
		await(() -> image(R.id.player_luxiang) == R.drawable.luxiang_none);
		// -106 must bring up a dialog, and -107 must close it again.
		camera.notify(-106);
		await(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
		camera.notify(-107);
		await(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
		OneKeyDownloadThread.ingFiles.clear();
		int before = oneKeyPhotosOnPhone();
		// This one-key fetch is set off by -34 while the live view stays open, and must add two
		// photos.
		camera.notify(-34);
		await(() -> oneKeyPhotosOnPhone() == before + 2);
		// 7 must show an alert dialog, and 3 must then finish the live view.
		camera.notify(7);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		camera.notify(3);
		await(() -> player.isFinishing());
		// Set so the service started above does not keep running into later tests.
		SocketService.stop = true;
	}
}
