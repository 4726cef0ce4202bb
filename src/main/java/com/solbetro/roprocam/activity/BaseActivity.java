package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.os.Bundle;

import com.solbetro.roprocam.util.SysApplication;

/**
 * The base of the device setting screens: each is added to SysApplication, so exit() closes it.
 */
public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
	}
}
