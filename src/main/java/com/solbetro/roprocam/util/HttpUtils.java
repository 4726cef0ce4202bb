package com.solbetro.roprocam.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The camera's HTTP commands. The camera's address is the system property camera.address
 * (host[:port]); the device's own address is the default.
 */
public class HttpUtils {
	public static final String ADDRESS = System.getProperty("camera.address", "192.168.1.254");
	public static final String CAMERA = "http://" + ADDRESS;
	private static final String CMD = CAMERA + "/?custom=1&cmd=";

	public static final String Captrue = CMD + "1001";
	public static final String capture_Picture = CMD + "2017";
	public static final String RecordStart = CMD + "2001&par=1";
	public static final String RecordStop = CMD + "2001&par=0";
	public static final String SetRecordSize = CMD + "2002&par=";
	public static final String AudioStop = CMD + "2007&par=1";
	public static final String AudioStart = CMD + "2007&par=0";
	public static final String GetRecordStatus = CMD + "2016";
	public static final String ChangeModeCaptrue = CMD + "3001&par=0";
	public static final String ChangeModeRecord = CMD + "3001&par=1";
	public static final String SetSSID = CMD + "3003&str=";
	public static final String SetPassword = CMD + "3004&str=";
	public static final String SetDate = CMD + "3005&str=";
	public static final String SetTime = CMD + "3006&str=";
	public static final String GetAudioStatus = CMD + "3014";
	public static final String getSDFiles = CMD + "3015";
	public static final String FileList = CMD + "3015";
	public static final String ReconnectWIFI = CMD + "3018";
	public static final String getBatteryLevel = CMD + "3019";
	public static final String isOnRecord = CMD + "8121";
	public static final String cycleRecordTime = CMD + "8122";
	public static final String fileConnectDownload = CMD + "8123";
	public static final String alarmRecord = CMD + "8124";
	public static final String oneKeyFile = CMD + "8125";
	public static final String GetDeviceInvilible = CMD + "8126";
	public static final String getActiveRole = CMD + "8127";
	/** FileNameXXX stands for the file's path on the card, with / for \. */
	public static final String downLoadImageFile = CAMERA + "/FileNameXXX";
	public static final String getVideoFilesImage = CAMERA + "/FileNameXXX?custom=1&cmd=4001";

	/**
	 * Sends a command; returns the reply text, or null when the camera can't be reached.
	 */
	public static String submitGetData(String url) {
		try {
			InputStream in = getInptStream(url);
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Opens the stream of a camera file; null when the camera can't be reached.
	 */
	public static InputStream getInptStream(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			return conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
