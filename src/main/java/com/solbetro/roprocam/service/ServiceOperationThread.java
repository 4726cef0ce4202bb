/*
 * When run, passes the stored URL to HttpUtils.submitGetData, so that call can be made on another
 * thread.
 */
package com.solbetro.roprocam.service;

import com.solbetro.roprocam.util.HttpUtils;

/**
 * Sends one command to the camera.
 */
public class ServiceOperationThread implements Runnable {
	private String url;

	public ServiceOperationThread(String url) {
		this.url = url;
	}

	public void run() {
		HttpUtils.submitGetData(url);
	}
}
