/*
 * Shows the camera name from the "divicename" extra and opens either the name or the password
 * editor, passing that name on under the key "devicename". onActivityResult looks only at the
 * editor's result code: one of the two change codes is passed up as 22 and the screen finishes.
 */
package com.solbetro.roprocam.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dkhs.roundviewbyd.R;

/**
 * The camera's settings, opened from the live view with extra "divicename": its Wi-Fi name and
 * password. When either is changed the camera reconnects, so this screen closes with result 22 and
 * the live view closes too.
 */
public class DeviceSettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The name and password editors return these codes when the setting was changed;
	 * onActivityResult checks resultCode against them and ignores requestCode.
	 */
	private static final int NAME_CHANGED = 10439581;
	private static final int PASSWORD_CHANGED = 10439582;
	private String deviceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionBarColor));
		actionBar.setTitle(R.string.settings);
		setContentView(R.layout.device_setting);
		// Null when the extra is absent, and that null is then passed on to whichever editor
		// opens.
		deviceName = getIntent().getStringExtra("divicename");
		((TextView) findViewById(R.id.device_name)).setText(deviceName);
		findViewById(R.id.setting_name_layout).setOnClickListener(this);
		findViewById(R.id.setting_pwd_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two rows get this listener, so any click that is not on the name row opens the
		// password editor.
		Intent intent = new Intent(this, v.getId() == R.id.setting_name_layout ? DeviceSettingNameActivity.class
				: DeviceSettingPwdActivity.class);
		intent.putExtra("devicename", deviceName);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as RESULT_CANCELED when the editor is backed out of, leaves this
		// screen open.
		if (resultCode == NAME_CHANGED || resultCode == PASSWORD_CHANGED) {
			setResult(22);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow enabled in onCreate finishes the screen without setting a result.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
