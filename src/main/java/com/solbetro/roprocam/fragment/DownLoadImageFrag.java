package com.solbetro.roprocam.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solbetro.roprocam.adapter.DownloadVideoListAdapter;
import com.solbetro.roprocam.util.DownloadManager2;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.vo.DownloadFile;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.io.File;
import java.util.ArrayList;

/**
 * The image tab: the camera's photos with their thumbnails, listed, selected and downloaded as
 * the video tab does (the queue puts photos into FileUtil.IMAGE_FILE_PATH). A tap on a row shows
 * the photo, from the phone once downloaded, else from the camera.
 */
public class DownLoadImageFrag extends DownLoadVideoFrag {
	/** Rebinds the rows when a download ends, since the adapter then sets a video player on it. */
	private Handler refresh = new Handler() {
		public void handleMessage(Message msg) {
			if (((DownloadFile) msg.obj).downloadState == 3 && adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	public DownLoadImageFrag(ArrayList<SDCardFileEntity> list) {
		super(list);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		DownloadManager2.getInstance().setHandler(refresh);
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DownloadManager2.getInstance().removeHandler(refresh);
	}

	@Override
	protected DownloadVideoListAdapter createAdapter(Handler handler, ImageLoader loader) {
		return new DownloadVideoListAdapter(this, list, handler, loader) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				final SDCardFileEntity entity = listViewdatas.get(position);
				row.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showPhoto(entity);
					}
				});
				return row;
			}
		};
	}

	private void showPhoto(SDCardFileEntity entity) {
		Uri uri;
		if (entity.getDownloadStatus() == 3) {
			uri = Uri.fromFile(new File(FileUtil.IMAGE_FILE_PATH + entity.getLocalname()));
		} else {
			String path = entity.getPath().substring(3).replace("\\", "/");
			uri = Uri.parse(HttpUtils.downLoadImageFile.replace("FileNameXXX", path));
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "image/*");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Photos deleted from the gallery (names: their local file names) show as not downloaded
	 * again; the names are then cleared.
	 */
	public void deleteNotify(ArrayList<String> names) {
		for (SDCardFileEntity en : list) {
			if (en.getDownloadStatus() == 3 && names.contains(en.getLocalname())) {
				en.setDownloadStatus(0);
				en.setDownProgress(0);
				en.setLocalname(null);
			}
		}
		names.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
