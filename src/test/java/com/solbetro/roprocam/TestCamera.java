package com.solbetro.roprocam;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import camera.CameraStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * The camera stand-in shared by the tests of one sandbox, and waiting on the app's threads.
 */
public class TestCamera {
	private static CameraStandIn camera;
	/** The stand-in's card. */
	public static File folder;

	/** Started before HttpUtils is first loaded, so the app's commands reach it. */
	public static synchronized CameraStandIn get() throws Exception {
		if (camera == null) {
			folder = Files.createTempDirectory("camera").toFile();
			camera = new CameraStandIn(folder);
			System.setProperty("camera.address", camera.address());
			System.setProperty("camera.notifyPort", String.valueOf(camera.notifyPort()));
		}
		return camera;
	}

	/** Idles the main looper until the condition holds, for at most 10 s. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}
}
