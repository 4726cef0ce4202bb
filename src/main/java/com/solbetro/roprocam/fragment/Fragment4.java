/*
 * Fills four text views with the image and video folder paths and, for each folder, the summed
 * size of the files directly inside it, formatted by the platform and placed into the storage_used
 * string.
 */
package com.solbetro.roprocam.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dkhs.roundviewbyd.R;
import com.solbetro.roprocam.util.FileUtil;

import java.io.File;

/**
 * Storage: the folders the app saves photos and videos into, and the space their files take.
 */
public class Fragment4 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment4, container, false);
		((TextView) view.findViewById(R.id.storage_image_path)).setText(FileUtil.IMAGE_FILE_PATH);
		((TextView) view.findViewById(R.id.storage_image_size)).setText(used(FileUtil.IMAGE_FILE_PATH));
		((TextView) view.findViewById(R.id.storage_video_path)).setText(FileUtil.VIDEO_FILE_PATH);
		((TextView) view.findViewById(R.id.storage_video_size)).setText(used(FileUtil.VIDEO_FILE_PATH));
		return view;
	}

	/**
	 * Counts only the folder's direct entries, and a subfolder adds its own File.length, not the
	 * size of its contents. If the folder is missing or unreadable, listFiles returns null and the
	 * size shown is zero bytes.
	 */
	private String used(String folder) {
		long bytes = 0;
		File[] files = new File(folder).listFiles();
		if (files != null) {
			for (File file : files) {
				bytes += file.length();
			}
		}
		return getString(R.string.storage_used, Formatter.formatFileSize(getActivity(), bytes));
	}
}
