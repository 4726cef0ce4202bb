package com.solbetro.roprocam.util;

/**
 * Statics that other screens check (isDownloading) and set (shutDownAll, to stop its downloads).
 * Only DownloadManager2 runs a queue; nothing downloads here, so isDownloading stays false.
 */
public class DownloadManager4 {
	public static volatile boolean isDownloading = false;
	public static volatile boolean shutDownAll = false;
}
