/*
 * Lists the files in the phone's image and video folders in a grid, newest first, and fills in
 * thumbnails on a background thread. Selection is kept in two places that move together: each
 * BitmapEntity's select state and the shared Commend.deleteFileList of file names. setSelect turns
 * select mode on and setCancer clears both places. A delete removes the files, records deleted
 * photos in DownLoadFileActivity.deleteImageList, reloads the grid and sends message 1 to the
 * handler.
 */
package com.solbetro.roprocam.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dkhs.roundviewbyd.R;
import com.solbetro.roprocam.activity.DownLoadFileActivity;
import com.solbetro.roprocam.adapter.BitmapAdapter;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.vo.BitmapEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The gallery (tab 2): the photos and videos downloaded to the phone, newest first. In select mode
 * a tap selects a file and the delete control deletes the selected ones (Commend.deleteFileList);
 * otherwise a tap opens the file in the phone's viewer.
 */
public class Fragment2 extends Fragment {
	/**
	 * The handler receives message 1 after a delete.
	 */
	private Handler handler;
	/**
	 * refreshImgeList rebuilds this list in place, and the adapter holds the same list, so after a
	 * rebuild it only needs notifying.
	 */
	private ArrayList<BitmapEntity> dataList = new ArrayList<BitmapEntity>();
	private BitmapAdapter adapter;
	private View deleteView;
	/**
	 * Kept in a field so that views and entities created later, in onCreateView and
	 * refreshImgeList, take on the current mode.
	 */
	private boolean selectMode = false;
	/**
	 * Carries the thumbnail thread's finish back to the UI thread, where the adapter may be
	 * notified.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/** Used by the framework when it restores the fragment. */
	public Fragment2() {
	}

	public Fragment2(Handler handler) {
		this.handler = handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment2, container, false);
		GridView gridView = (GridView) view.findViewById(R.id.gallery_grid);
		gridView.setEmptyView(view.findViewById(R.id.gallery_empty));
		adapter = new BitmapAdapter(getActivity(), dataList, inflater);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				BitmapEntity entity = dataList.get(position);
				// In select mode a tap toggles the entity and keeps deleteFileList in step: the
				// name is added once, without duplicates, when selected and removed when
				// deselected.
				if (selectMode) {
					entity.setSelect(!entity.isSelect());
					if (entity.isSelect()) {
						if (!Commend.deleteFileList.contains(entity.getFileName())) {
							Commend.deleteFileList.add(entity.getFileName());
						}
					} else {
						Commend.deleteFileList.remove(entity.getFileName());
					}
					adapter.notifyDataSetChanged();
				} else {
					open(entity.getFileName());
				}
			}
		});
		deleteView = view.findViewById(R.id.delete_btn);
		deleteView.setVisibility(selectMode ? View.VISIBLE : View.GONE);
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSelected();
			}
		});
		refreshImgeList();
		return view;
	}

	/**
	 * Only names ending in .MOV or .mov count as video and are looked up in the video folder;
	 * every other name is looked up in the image folder.
	 */
	private static boolean isVideo(String name) {
		return name.endsWith(".MOV") || name.endsWith(".mov");
	}

	private void open(String name) {
		boolean video = isVideo(name);
		File file = new File((video ? FileUtil.VIDEO_FILE_PATH : FileUtil.IMAGE_FILE_PATH) + name);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), video ? "video/*" : "image/*");
		// If no app can show the file, the tap only logs the exception.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void deleteSelected() {
		if (Commend.deleteFileList.isEmpty()) {
			return;
		}
		// A photo is recorded only when its delete succeeds; videos are removed without being
		// recorded.
		for (String name : Commend.deleteFileList) {
			if (isVideo(name)) {
				new File(FileUtil.VIDEO_FILE_PATH + name).delete();
			} else if (new File(FileUtil.IMAGE_FILE_PATH + name).delete()) {
				// The camera file screen shows these photos as not downloaded again.
				DownLoadFileActivity.deleteImageList.add(name);
			}
		}
		// The selection is cleared and select mode is left before the reload, so the rebuilt
		// entities start unselected and without the select flag.
		Commend.deleteFileList.clear();
		selectMode = false;
		deleteView.setVisibility(View.GONE);
		refreshImgeList();
		handler.sendEmptyMessage(1);
	}

	/** Select mode on. */
	public void setSelect() {
		selectMode = true;
		// This flags only the current entities; entities built later take the flag from selectMode
		// in refreshImgeList.
		for (BitmapEntity entity : dataList) {
			entity.setSelectFlag(true);
		}
		// deleteView is null until the view exists; onCreateView then applies the mode.
		if (deleteView != null) {
			deleteView.setVisibility(View.VISIBLE);
		}
		notifyAdapter();
	}

	/**
	 * Selects every entity without turning select mode on.
	 */
	public void selectAll() {
		for (BitmapEntity entity : dataList) {
			entity.setSelect(true);
			if (!Commend.deleteFileList.contains(entity.getFileName())) {
				Commend.deleteFileList.add(entity.getFileName());
			}
		}
		notifyAdapter();
	}

	/** Select mode off, the selection cleared. */
	public void setCancer() {
		selectMode = false;
		for (BitmapEntity entity : dataList) {
			entity.setSelect(false);
			entity.setSelectFlag(false);
		}
		// The shared list is cleared as well, so names selected earlier cannot be deleted by a
		// later delete.
		Commend.deleteFileList.clear();
		if (deleteView != null) {
			deleteView.setVisibility(View.GONE);
		}
		notifyAdapter();
	}

	/** Back to the normal mode, as when the tab is shown. */
	public void initSelct() {
		setCancer();
	}

	/** Reloads the files of the photo and video folders; thumbnails follow from a thread. */
	public void refreshImgeList() {
		List<File> files = new ArrayList<File>();
		File[] images = new File(FileUtil.IMAGE_FILE_PATH).listFiles();
		File[] videos = new File(FileUtil.VIDEO_FILE_PATH).listFiles();
		if (images != null) {
			files.addAll(Arrays.asList(images));
		}
		if (videos != null) {
			files.addAll(Arrays.asList(videos));
		}
		// Sorted descending by lastModified, so the newest file from either folder comes first.
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		dataList.clear();
		for (File file : files) {
			// Subfolders get no entry.
			if (file.isFile()) {
				BitmapEntity entity = new BitmapEntity();
				entity.setFileName(file.getName());
				entity.setSelectFlag(selectMode);
				dataList.add(entity);
			}
		}
		notifyAdapter();
		// The thread gets a copy, so a later refresh that clears dataList does not disturb its
		// loop. The entities themselves are shared, so their bitmaps appear in the rows still
		// shown.
		new Thread(new ThumbnailThread(new ArrayList<BitmapEntity>(dataList))).start();
	}

	private void notifyAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The stream is closed even when decoding throws.
	 */
	private static Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	class ThumbnailThread implements Runnable {
		private List<BitmapEntity> entities;

		ThumbnailThread(List<BitmapEntity> entities) {
			this.entities = entities;
		}

		@Override
		public void run() {
			// A failed thumbnail leaves the entity's bitmap null, and the loop moves on to the
			// next file.
			for (BitmapEntity entity : entities) {
				String name = entity.getFileName();
				Bitmap bitmap = null;
				try {
					if (isVideo(name)) {
						bitmap = ThumbnailUtils.createVideoThumbnail(FileUtil.VIDEO_FILE_PATH + name,
								MediaStore.Images.Thumbnails.MINI_KIND);
					} else {
						File file = new File(FileUtil.IMAGE_FILE_PATH + name);
						BitmapFactory.Options options = new BitmapFactory.Options();
						// This first pass only reads the size into outWidth and outHeight; no
						// bitmap is produced.
						options.inJustDecodeBounds = true;
						decode(file, options);
						// The longer side is divided by 240, with a minimum of 1. A 4000x3000
						// photo gives 16 and decodes at about 250x187; a 200 px image gives 0,
						// which is raised to 1.
						options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 240);
						options.inJustDecodeBounds = false;
						bitmap = decode(file, options);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				entity.setBitmap(bitmap);
			}
			// The adapter is notified once after all files are done, not after each thumbnail.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					notifyAdapter();
				}
			});
		}
	}
}
