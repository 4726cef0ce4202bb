package com.solbetro.roprocam.util;

import android.os.Environment;

/**
 * The folders under the phone's external storage where the app keeps its log, photos and videos.
 */
public class FileUtil {
	public static final String APP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DashCam/";
	public static final String APP_LOG_PATH = APP_PATH + "Log/";
	public static final String IMAGE_FILE_PATH = APP_PATH + "Image/";
	public static final String VIDEO_FILE_PATH = APP_PATH + "Video/";
}
