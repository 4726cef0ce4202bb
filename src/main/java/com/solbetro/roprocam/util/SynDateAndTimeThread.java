package com.solbetro.roprocam.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Sets the camera's date and time from the phone's clock.
 */
public class SynDateAndTimeThread implements Runnable {
	public void run() {
		String[] now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).split(" ");
		HttpUtils.submitGetData(HttpUtils.SetDate + now[0]);
		HttpUtils.submitGetData(HttpUtils.SetTime + now[1]);
	}
}
