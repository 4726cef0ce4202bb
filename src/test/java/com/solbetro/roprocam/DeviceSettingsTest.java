/*
 * Exercises the device settings screens under Robolectric against the camera from TestCamera.
 * setUp gives the camera SSID DVR_000001 and password 12345678 and inserts a matching device row
 * with an empty password. Each test types into EditTexts, clicks save and reads the latest toast's
 * tvMsg text, then after a success checks both the camera and the table. A successful rename
 * finishes its screen with result 10439581, which the settings screen answers by finishing with
 * 22.
 */
package com.solbetro.roprocam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dkhs.roundviewbyd.R;
import com.solbetro.roprocam.activity.DeviceSettingActivity;
import com.solbetro.roprocam.activity.DeviceSettingNameActivity;
import com.solbetro.roprocam.activity.DeviceSettingPwdActivity;
import com.solbetro.roprocam.util.TableDeviceInfoUtil;
import com.solbetro.roprocam.vo.DeviceListViewEntity;

import camera.CameraStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Renaming the camera's Wi-Fi and changing its password, with their input checks.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
	private CameraStandIn camera;
	private TableDeviceInfoUtil table;

	@Before
	public void setUp() throws Exception {
		camera = TestCamera.get();
		// Starting values the tests then expect the screens to change.
		camera.ssid = "DVR_000001";
		camera.password = "12345678";
		table = new TableDeviceInfoUtil(RuntimeEnvironment.getApplication());
		DeviceListViewEntity device = new DeviceListViewEntity();
		device.setDeviceName("DVR_000001");
		device.setSSID("DVR_000001");
		device.setPassWord("");
		table.insert(device);
	}

	/**
	 * Every screen gets the same name, under the key given: divicename for the settings screen,
	 * devicename for the other two.
	 */
	private static Intent named(Class<?> screen, String extra) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, "DVR_000001");
	}

	/**
	 * Reads the toast's custom layout, so each toast checked must carry a view with a tvMsg
	 * TextView.
	 */
	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return ((TextView) toast.getView().findViewById(R.id.tvMsg)).getText().toString();
	}

	/** The latest toast's text, once it is seen to have been made on the main thread. */
	private static String mainThreadToast() throws Exception {
		// Toast's private mHandler shows which looper made the toast; the success path must raise
		// it on the main thread even though it completes after the click.
		java.lang.reflect.Field handler = Toast.class.getDeclaredField("mHandler");
		handler.setAccessible(true);
		assertEquals(Looper.getMainLooper(), ((Handler) handler.get(ShadowToast.getLatestToast())).getLooper());
		return toast();
	}

	/** Types the texts into the fields and saves; returns the message shown. */
	private static String save(Activity screen, int button, int[] fields, String... texts) {
		// texts[i] goes into fields[i], so texts needs at least as many entries as fields.
		for (int i = 0; i < fields.length; i++) {
			((EditText) screen.findViewById(fields[i])).setText(texts[i]);
		}
		screen.findViewById(button).performClick();
		// Read right after the click, so each rejected input must toast before performClick
		// returns.
		return toast();
	}

	@Test
	public void settingsScreenOpensBothAndClosesTheLiveViewOnSuccess() {
		// setup() runs create through resume, so the name from the extra is already shown.
		DeviceSettingActivity settings = Robolectric.buildActivity(DeviceSettingActivity.class, named(DeviceSettingActivity.class, "divicename")).setup().get();
		assertEquals("DVR_000001", ((TextView) settings.findViewById(R.id.device_name)).getText().toString());
		settings.findViewById(R.id.setting_pwd_layout).performClick();
		// Both rows start their screens; only the password screen's extra is checked here.
		Intent pwd = shadowOf(settings).getNextStartedActivity();
		assertEquals(DeviceSettingPwdActivity.class.getName(), pwd.getComponent().getClassName());
		assertEquals("DVR_000001", pwd.getStringExtra("devicename"));
		settings.findViewById(R.id.setting_name_layout).performClick();
		Intent name = shadowOf(settings).getNextStartedActivity();
		assertEquals(DeviceSettingNameActivity.class.getName(), name.getComponent().getClassName());
		// Feeding back the rename screen's result 10439581 makes settings finish with result 22.
		shadowOf(settings).receiveResult(name, 10439581, new Intent());
		assertTrue(settings.isFinishing());
		assertEquals(22, shadowOf(settings).getResultCode());
	}

	@Test
	public void renameChecksTheNameThenReachesTheCameraAndTheTable() throws Exception {
		DeviceSettingNameActivity screen = Robolectric.buildActivity(DeviceSettingNameActivity.class, named(DeviceSettingNameActivity.class, "devicename")).setup().get();
		// The name is split into the fixed prefix DVR_ and the editable rest.
		assertEquals("DVR_", ((TextView) screen.findViewById(R.id.name_start)).getText().toString());
		assertEquals("000001", ((EditText) screen.findViewById(R.id.edit_name)).getText().toString());
		int[] field = { R.id.edit_name };
		// Empty and hyphenated names are invalid; a 30-character one is too long.
		assertEquals(screen.getString(R.string.WiFiPasswordConfig_invalid_ssid), save(screen, R.id.saveDeviceName, field, ""));
		assertEquals(screen.getString(R.string.WiFiPasswordConfig_invalid_ssid), save(screen, R.id.saveDeviceName, field, "a-b"));
		assertEquals(screen.getString(R.string.wifi_max_length), save(screen, R.id.saveDeviceName, field, "abcdefghijklmnopqrstuvwxyz0123"));
		// The valid input is saved as DVR_ plus it, on the camera and in the first table row, and
		// the screen finishes with 10439581.
		save(screen, R.id.saveDeviceName, field, "garage");
		TestCamera.await(() -> screen.isFinishing());
		assertEquals(screen.getString(R.string.updatesuccess), mainThreadToast());
		assertEquals("DVR_garage", camera.ssid);
		assertEquals("DVR_garage", table.query().get(0).getDeviceName());
		assertEquals(10439581, shadowOf(screen).getResultCode());
	}

	@Test
	public void newPasswordIsCheckedThenReachesTheCameraAndTheTable() throws Exception {
		DeviceSettingPwdActivity screen = Robolectric.buildActivity(DeviceSettingPwdActivity.class, named(DeviceSettingPwdActivity.class, "devicename")).setup().get();
		int[] fields = { R.id.edit_new_password, R.id.edit_confire_password };
		// Three characters give error2 and differing fields error1; the third pair also differs
		// yet gets the invalid-password message, so characters are checked before the match.
		assertEquals(screen.getString(R.string.update_password_error2), save(screen, R.id.saveDevicepwd, fields, "abc", "abc"));
		assertEquals(screen.getString(R.string.update_password_error1), save(screen, R.id.saveDevicepwd, fields, "abcdefgh", "abcdefgi"));
		assertEquals(screen.getString(R.string.WiFiPasswordConfig_invalid_password), save(screen, R.id.saveDevicepwd, fields, "abcdefgh", "abc-efgh"));
		// Eight matching characters are accepted and reach the camera and the first table row.
		save(screen, R.id.saveDevicepwd, fields, "abcdefgh", "abcdefgh");
		TestCamera.await(() -> screen.isFinishing());
		assertEquals(screen.getString(R.string.updatesuccess), mainThreadToast());
		assertEquals("abcdefgh", camera.password);
		assertEquals("abcdefgh", table.query().get(0).getPassWord());
	}
}
