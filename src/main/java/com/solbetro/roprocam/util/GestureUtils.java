/*
 * Reads the display's width and height in pixels from the context's resources and returns them
 * together in a Screen, a plain holder with public fields.
 */
package com.solbetro.roprocam.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels.
 */
public class GestureUtils {
	public static Screen getScreenPix(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Screen(dm.widthPixels, dm.heightPixels);
	}

	public static class Screen {
		public int widthPixels;
		public int heightPixels;

		public Screen(int widthPixels, int heightPixels) {
			this.widthPixels = widthPixels;
			this.heightPixels = heightPixels;
		}
	}
}
