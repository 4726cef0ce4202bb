package com.solbetro.roprocam.util;

import android.content.Context;

/**
 * Run when the live view is left: fetches the one-key photos not yet on the phone.
 */
public class CheckOneKeyFile implements Runnable {
	private Context context;

	public CheckOneKeyFile(Context context) {
		this.context = context;
	}

	public void run() {
		new OneKeyDownloadThread(context, false).run();
	}
}
