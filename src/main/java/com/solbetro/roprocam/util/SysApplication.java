package com.solbetro.roprocam.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the app's screens so that exit() can close them all and end the app.
 */
public class SysApplication {
	private static SysApplication instance;
	private List<Activity> activities = new LinkedList<Activity>();

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		System.exit(0);
	}
}
