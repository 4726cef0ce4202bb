package com.solbetro.roprocam.util;

/**
 * The queue of the camera-file tabs (each DownloadVideoListAdapter sets its handler here).
 * shutDownAll stops the running download and empties the queue; isDownloading is true while its
 * worker runs.
 */
public class DownloadManager2 extends DownloadQueue {
	public static volatile boolean isDownloading = false;
	public static volatile boolean shutDownAll = false;
	private static DownloadManager2 instance;

	public static synchronized DownloadManager2 getInstance() {
		if (instance == null) {
			instance = new DownloadManager2();
		}
		return instance;
	}

	protected void setDownloading(boolean downloading) {
		isDownloading = downloading;
	}

	protected boolean isShutDown() {
		return shutDownAll;
	}

	protected void setShutDown(boolean shutDown) {
		shutDownAll = shutDown;
	}
}
