// Stand-in for the camera video SDK's com.ntk.nvtkit.NVTKitModel, a device library that can't be
// had here. It decodes no video: it only lets the live view run, with the members PlayerActivity
// calls. changeMode succeeds, and videoPlayForLiveView reports that video has started (what 1)
// and sizes the view through setSize.
package com.ntk.nvtkit;

import android.app.Activity;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.videolan.libvlc.VideoInterface;

import java.util.HashMap;
import java.util.Map;

public class NVTKitModel {
	public static Map<String, String> get_liveView_FMT() {
		String host = System.getProperty("camera.address", "192.168.1.254");
		Map<String, String> links = new HashMap<String, String>();
		links.put("MovieLiveViewLink", "http://" + host + ":8192");
		links.put("PhotoLiveViewLink", "http://" + host + ":8192");
		return links;
	}

	public static void devHeartBeat() {
	}

	public static String changeMode(int newMode) {
		return String.valueOf(newMode);
	}

	public static void videoPlayForLiveView(Activity activity, VideoInterface view, Handler handler,
			SurfaceHolder holder, SurfaceView surface) {
		view.setSize(surface.getWidth(), surface.getHeight());
		handler.sendEmptyMessage(1);
	}

	public static void videoStop() {
	}
}
