package com.solbetro.roprocam.util;

/**
 * A download queue with its own statics, which other screens check (isDownloading, true while its
 * worker runs) and set (shutDownAll, which stops the running download and empties the queue).
 */
public class DownloadManager3 extends DownloadQueue {
	public static volatile boolean isDownloading = false;
	public static volatile boolean shutDownAll = false;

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
