/*
 * Lists the video files in listViewdatas as rows showing a thumbnail, name, time, size in
 * megabytes, a selection mark and a download state, and starts, queues or stops their downloads
 * through the DownloadManager2 singleton. Progress from that manager comes back on mHandler, which
 * finds the row by name plus timecode in listIndexMap, copies the new state onto the entity and
 * redraws only that row with updateView. Row clicks either stream the file from the camera URL or
 * play the downloaded local copy, asking first to stop downloads when any of the four managers
 * reports one in progress. setListView must be called before any download message reaches
 * mHandler, and initIndexMap must be rerun whenever listViewdatas changes.
 */
package com.solbetro.roprocam.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dkhs.roundviewbyd.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.solbetro.roprocam.fragment.DownLoadVideoFrag;
import com.solbetro.roprocam.util.DownloadManager1;
import com.solbetro.roprocam.util.DownloadManager2;
import com.solbetro.roprocam.util.DownloadManager3;
import com.solbetro.roprocam.util.DownloadManager4;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.TableDownloadFileInfoUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.vo.DownloadFile;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DownloadVideoListAdapter extends BaseAdapter {
	/**
	 * Shared with the caller; positions in this list double as download IDs and as the values in
	 * listIndexMap.
	 */
	public ArrayList<SDCardFileEntity> listViewdatas;
	private LayoutInflater inflater = null;
	private DownLoadVideoFrag fragment;
	/**
	 * Outer handler that receives a message with what 2 and arg1 set to the row position each time
	 * a thumbnail toggles the selection.
	 */
	private Handler handler;
	/**
	 * Stays null until setListView is called, and updateView dereferences it on every download
	 * message for a known file.
	 */
	private ListView listView;
	/**
	 * Holds at most one spinner, the one opened for the latest status 5 message.
	 */
	private ProgressDialog dialog;

	public DownloadVideoListAdapter(DownLoadVideoFrag fragment,
			ArrayList<SDCardFileEntity> listViewdatas, Handler handler,
			ImageLoader loader) {
		// fragment.view must already exist here, since the inflater comes from its context.
		inflater = (LayoutInflater) fragment.view.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fragment = fragment;
		this.listViewdatas = listViewdatas;
		this.handler = handler;
		downloadManager = DownloadManager2.getInstance();
		// Routes the manager's progress messages to mHandler so rows can be matched and redrawn.
		downloadManager.setHandler(mHandler);
		this.imageLoader = loader;
		// The stub shown while loading, the image for an empty URI and the image for a failed load
		// are all picture_no; results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.picture_no)
				.showImageForEmptyUri(R.drawable.picture_no)
				.showImageOnFail(R.drawable.picture_no).cacheInMemory(true)
				.cacheOnDisc(true).build();
		initIndexMap();
	}

	/**
	 * Rebuilds the key map from scratch; the key is name and timecode joined as strings, so a name
	 * "a.mp4" with timecode 120 gives "a.mp4120". When two entries share a key, the later position
	 * wins.
	 */
	public void initIndexMap() {
		listIndexMap.clear();
		if (listViewdatas != null) {
			for (int i = 0; i < listViewdatas.size(); i++) {
				SDCardFileEntity en = listViewdatas.get(i);
				listIndexMap.put(en.getName() + en.getTimecode(), i);
			}
		}
	}

	public void setListView(ListView view) {
		this.listView = view;
	}

	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Lets mHandler find a row from a DownloadFile in constant time instead of scanning the list.
	 */
	private Map<String, Integer> listIndexMap = new HashMap<String, Integer>();

	/**
	 * Cached as the row view's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		public ImageView file_thumb_img;
		public TextView nameText;
		public TextView timeText;
		public TextView sizeText;
		public ImageView tag_image;
		public ImageView select_img;
		public ImageView download_btn_img;
		public TextView download_alreay_text;
		public LinearLayout download_progress_layout;
		public ProgressBar download_progressbar;
		public TextView download_progress_text;

	}

	/**
	 * selectItems holds row positions as decimal strings; a non-numeric entry throws
	 * NumberFormatException and an out-of-range one throws IndexOutOfBoundsException. The first
	 * pass marks every file not yet downloaded as waiting and redraws, so all chosen rows show the
	 * wait state before any is handed to the manager.
	 */
	public void batchDownload(ArrayList<String> selectItems) {
		for (int i = 0; i < selectItems.size(); i++) {
			String index = selectItems.get(i);
			SDCardFileEntity se = listViewdatas
					.get(Integer.valueOf(index));
			if (se.getDownloadStatus() != 3) {
				se.setDownloadStatus(4);
			}
		}
		this.notifyDataSetChanged();

		for (int i = 0; i < selectItems.size(); i++) {
			String index = selectItems.get(i);
			SDCardFileEntity se = listViewdatas
					.get(Integer.valueOf(index));
			// After the first pass these entries are at status 4, so exactly the same set is
			// queued.
			if (se.getDownloadStatus() != 3) {
				// The position becomes the download ID, the same value stopDownload later receives
				// for a waiting row.
				se.setId(Integer.valueOf(index));
				DownloadFile downloadFile = new DownloadFile();
				downloadFile.filename = se.getName();
				downloadFile.downloadID = se.getId();
				downloadFile.downloadState = 4;
				downloadFile.downloadSize = se.getDownProgress();
				// The size string must parse as an int; a size above 2147483647 bytes throws
				// NumberFormatException.
				downloadFile.totalSize = Integer.valueOf(se.getSize());
				downloadFile.filepath = se.getPath();
				downloadFile.timecode = se.getTimecode();
				downloadManager.startDownload(downloadFile);
			}
		}
	}

	public DownloadManager2 downloadManager;

	public int getCount() {
		return listViewdatas.size();
	}

	public Object getItem(int position) {
		return listViewdatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * With every row disabled the ListView's own item-click handling never fires; clicks reach
	 * only the listeners set on the row view and its children in getView.
	 */
	public boolean areAllItemsEnabled() {
		return false;
	}

	public boolean isEnabled(int position) {
		return false;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		final SDCardFileEntity entity = listViewdatas.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.download_listitem, null);
			holder = new ViewHolder();
			// 得到各个控件的对象
			holder.file_thumb_img = (ImageView) convertView
					.findViewById(R.id.file_thumb_img);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.file_name_text);
			holder.tag_image = (ImageView) convertView
					.findViewById(R.id.file_tag_img);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.file_time_text);
			holder.sizeText = (TextView) convertView
					.findViewById(R.id.file_size_text);

			holder.select_img = (ImageView) convertView
					.findViewById(R.id.select_tag_img);
			holder.download_btn_img = (ImageView) convertView
					.findViewById(R.id.download_btn_img);
			holder.download_alreay_text = (TextView) convertView
					.findViewById(R.id.download_alreay_text);
			holder.download_progress_layout = (LinearLayout) convertView
					.findViewById(R.id.download_progress_layout);
			holder.download_progressbar = (ProgressBar) convertView
					.findViewById(R.id.download_progressbar);
			holder.download_progress_text = (TextView) convertView
					.findViewById(R.id.download_progress_text);
			// The tag icon is the same on every row, so it is set once at inflation and survives
			// recycling.
			holder.tag_image.setImageResource(R.drawable.download_tag_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameText.setText(entity.getName());
		holder.timeText.setText(entity.getTime());
		// Bytes to megabytes, rounded to two decimals: 1000000 bytes gives 0.9537,
		// Math.round(95.37) is 95, so the text reads "0.95Mb".
		float sizef = Float.valueOf(entity.getSize()) / (1024 * 1024);
		float sizeTextValue = Math.round(sizef * 100) / 100f;
		holder.sizeText.setText(String.valueOf(sizeTextValue) + "Mb");
		// Resets the thumbnail first so a recycled row does not keep showing the previous file's
		// image while the new one loads.
		holder.file_thumb_img.setImageResource(R.drawable.picture_no);
		String path = entity.getPath();
		// Drops the first three characters and turns backslashes into slashes, so "X:\a\b.mp4"
		// becomes "a/b.mp4"; a path shorter than three characters throws.
		path = path.substring(3, path.length());
		path = path.replace("\\", "/");

		this.imageLoader.displayImage(
				HttpUtils.getVideoFilesImage.replace("FileNameXXX", path),
				holder.file_thumb_img, options, animateFirstListener);
		/**
		 * 如果此项被选中，那么则设置为显示状态，否则，设置为隐藏状态
		 */
		if (entity.isSelect() == true) {
			holder.select_img.setVisibility(View.VISIBLE);
		} else {
			holder.select_img.setVisibility(View.GONE);
		}

		// Final copy so the anonymous click listener can reach this row's holder.
		final ViewHolder holder1 = holder;
		holder.file_thumb_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean isSe = entity.isSelect();
				/**
				 * 选中状态取反，并通知外部
				 */
				if (isSe == true) {
					holder1.select_img.setVisibility(View.GONE);
					entity.setSelect(false);
				} else {
					holder1.select_img.setVisibility(View.VISIBLE);
					entity.setSelect(true);
				}

				Message me = new Message();
				me.what = 2;
				me.arg1 = position;
				handler.sendMessage(me);
			}
		});

		int status = entity.getDownloadStatus();
		if (status == 0) {//未下载
			holder.download_btn_img
					.setImageResource(R.drawable.download_btn_img);
			holder.download_alreay_text.setVisibility(View.VISIBLE);
			holder.download_alreay_text.setText(R.string.undownload);
			holder.download_progress_layout.setVisibility(View.GONE);
			// prePath is preferred only when longer than three characters, because the player
			// listener strips the first three.
			if (entity.getPrePath() != null && entity.getPrePath().length() > 3) {
				convertView.setOnClickListener(new videoOnlinePlayerListenre(
						entity.getPrePath()));
			} else {
				convertView.setOnClickListener(new videoOnlinePlayerListenre(
						entity.getPath()));
			}
		} else if (status == 1) {//下载暂停
			holder.download_btn_img.setImageResource(R.drawable.download_btn_img);
			holder.download_alreay_text.setVisibility(View.GONE);
			holder.download_progress_layout.setVisibility(View.VISIBLE);
			if (entity.getPrePath() != null && entity.getPrePath().length() > 3) {
				convertView.setOnClickListener(new videoOnlinePlayerListenre(
						entity.getPrePath()));
			} else {
				convertView.setOnClickListener(new videoOnlinePlayerListenre(
						entity.getPath()));
			}
		} else if (status == 2) {//正在下载
			holder.download_btn_img.setImageResource(R.drawable.stop_btn_img);
			holder.download_alreay_text.setVisibility(View.GONE);
			holder.download_progress_layout.setVisibility(View.VISIBLE);
			if (entity.getPrePath() != null && entity.getPrePath().length() > 3) {
				convertView.setOnClickListener(new videoOnlinePlayerListenre(
						entity.getPrePath()));
			} else {
				convertView.setOnClickListener(new videoOnlinePlayerListenre(
						entity.getPath()));
			}
		} else if (status == 4) {//等待下载中
			holder.download_alreay_text
					.setText(R.string.waitdownload);
			holder.download_btn_img.setImageResource(R.drawable.stop_btn_img);
			if (entity.getPrePath() != null && entity.getPrePath().length() > 3) {
				convertView.setOnClickListener(new videoOnlinePlayerListenre(
						entity.getPrePath()));
			} else {
				convertView.setOnClickListener(new videoOnlinePlayerListenre(
						entity.getPath()));
			}
		} else if (status == 3) {//已经下载好了
			holder.download_btn_img
					.setImageResource(R.drawable.download_already_btn);
			holder.download_alreay_text.setVisibility(View.VISIBLE);
			holder.download_alreay_text.setText(R.string.alreadydownload);
			holder.download_progress_layout.setVisibility(View.GONE);
			// Downloaded rows play the local copy named by the manager-reported localname instead
			// of streaming.
			convertView.setOnClickListener(new videoPlayerListener(entity
					.getLocalname()));
		}

		// Rebuilt on every getView so a recycled row's button always acts on the entity and
		// position currently shown.
		holder.download_btn_img.setOnClickListener(new downloadBtnOnClickListener(entity,holder,position));

		return convertView;
	}

	/**
	 * Button behaviour by status: 0 queues the file as waiting, 2 stops the running download, 4
	 * cancels the wait; statuses 1 and 3 do nothing.
	 */
	class downloadBtnOnClickListener implements View.OnClickListener {
		SDCardFileEntity entity;
		ViewHolder holder ;
		int position;
		public downloadBtnOnClickListener(SDCardFileEntity entity,ViewHolder holder,int position) {
            this.entity = entity;
            this.holder = holder;
            this.position = position;
		}

		@Override
		public void onClick(View v) {
			int status = entity.getDownloadStatus();
			if (status == 0) {//未下载,则开始下载
				// The position serves as download ID so that a later cancel can pass the same
				// value to stopDownload.
				entity.setId(position);
				entity.setDownloadStatus(4);
				DownloadFile downloadFile = new DownloadFile();
				downloadFile.filename = entity.getName();
				downloadFile.downloadID = entity.getId();
				downloadFile.downloadState = 4;
				downloadFile.downloadSize = entity.getDownProgress();
				downloadFile.totalSize = Integer.valueOf(entity.getSize());
				downloadFile.filepath = entity.getPath();
				downloadFile.timecode = entity.getTimecode();
				// The holder is updated directly rather than through notifyDataSetChanged, so only
				// this row redraws.
				holder.download_alreay_text
						.setText(R.string.waitdownload);
				holder.download_btn_img
						.setImageResource(R.drawable.stop_btn_img);
				downloadManager.startDownload(downloadFile);
			} else if (status == 2) {//正在下载,则停止下载
				// The entity's status is left unchanged here; the row changes only when mHandler
				// receives the manager's next state.
				downloadManager.stopIngDownload();
			} else if (status == 4) {//等待下载中,则停止等待下载.
				entity.setDownloadStatus(0);
				holder.download_alreay_text.setText(R.string.undownload);
				holder.download_btn_img
						.setImageResource(R.drawable.download_btn_img);
				downloadManager.stopDownload(position);
			}
		}

	}

	/**
	 * Builds the streaming URL as HttpUtils.CAMERA, a slash, then the path with its first three
	 * characters removed and backslashes turned into slashes.
	 */
	class videoOnlinePlayerListenre implements View.OnClickListener {
		String path;

		public videoOnlinePlayerListenre(String path) {
			super();
			this.path = path;
			this.path = this.path.substring(3, path.length());
			this.path = this.path.replace("\\", "/");
		}

		public void onClick(View v) { //列表项点击事件,如果有没有处于下载状态的,利用相同模式在线播放:否则提示是否中断下载.
			// The four managers' static isDownloading flags are checked together; only when all
			// four are false does playback start at once.
			if ((DownloadManager1.isDownloading == false)
					&& (DownloadManager2.isDownloading == false)
					&& (DownloadManager3.isDownloading == false)
					&& (DownloadManager4.isDownloading == false)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("oneshot", 0);
				intent.putExtra("configchange", 0);
				String url = HttpUtils.CAMERA + "/" + this.path;
				Log.i("PreViewLi", "url:" + url);
				Uri uri = Uri.parse(url);
				intent.setDataAndType(uri, "video/*");
				fragment.startActivity(intent);
			} else {

				// On confirmation each manager that is downloading gets shutDownAll set, and the
				// same ACTION_VIEW intent as the direct branch opens the stream.
				Utils.alertDownloadingDialog(fragment.getActivity(),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (DownloadManager1.isDownloading == true) {
									DownloadManager1.shutDownAll = true;
								}
								if (DownloadManager2.isDownloading == true) {
									DownloadManager2.shutDownAll = true;
								}
								if (DownloadManager3.isDownloading == true) {
									DownloadManager3.shutDownAll = true;
								}
								if (DownloadManager4.isDownloading == true) {
									DownloadManager4.shutDownAll = true;
								}
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("oneshot", 0);
								intent.putExtra("configchange", 0);
								String url = HttpUtils.CAMERA + "/" + path;
								
								Uri uri = Uri.parse(url);

								intent.setDataAndType(uri, "video/*");
								fragment.startActivity(intent);
							}

						});

			}
		}
	}

	/**
	 * Plays the downloaded file at FileUtil.VIDEO_FILE_PATH plus the local name, with the same
	 * confirm-and-stop step as streaming when any manager is downloading.
	 */
	class videoPlayerListener implements View.OnClickListener { //列表项点击事件,如果有没有处于下载状态的,利用默认播放器播放.否则提示是否中断下载
		public videoPlayerListener(String filename) {
			this.filename = filename;
		}

		String filename;

		public void onClick(View v) {
			if ((DownloadManager1.isDownloading == false)
					&& (DownloadManager2.isDownloading == false)
					&& (DownloadManager3.isDownloading == false)
					&& (DownloadManager4.isDownloading == false)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("oneshot", 0);
				intent.putExtra("configchange", 0);
				Uri uri = Uri
						.fromFile(new File(FileUtil.VIDEO_FILE_PATH + filename));
				intent.setDataAndType(uri, "video/*");
				fragment.startActivity(intent);
			} else {

				Utils.alertDownloadingDialog(fragment.getActivity(),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (DownloadManager1.isDownloading == true) {
									DownloadManager1.shutDownAll = true;
								}
								if (DownloadManager2.isDownloading == true) {
									DownloadManager2.shutDownAll = true;
								}
								if (DownloadManager3.isDownloading == true) {
									DownloadManager3.shutDownAll = true;
								}
								if (DownloadManager4.isDownloading == true) {
									DownloadManager4.shutDownAll = true;
								}
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("oneshot", 0);
								intent.putExtra("configchange", 0);
								Uri uri = Uri.fromFile(new File(
										FileUtil.VIDEO_FILE_PATH + filename));
								intent.setDataAndType(uri, "video/*");
								fragment.startActivity(intent);
							}

						});

			}
		}
	}

	/**
	 * Fades a thumbnail in over 500 ms only the first time its URI finishes loading; the list is
	 * static, so it is shared by every adapter instance, and synchronized.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Bound to the Looper of the thread that builds the adapter, so construction must happen on a
	 * Looper thread such as the UI thread. msg.obj must be a DownloadFile; files whose name plus
	 * timecode are not in listIndexMap are ignored.
	 */
	private Handler mHandler = new Handler() {

		// 重写消息处理的方法
		@Override
		public void handleMessage(Message msg) {

			// 接收消息并且去更新UI线程上的控件内容
			DownloadFile downloadFile = (DownloadFile) msg.obj;

			String key = downloadFile.filename + downloadFile.timecode;
			Integer index = listIndexMap.get(key);
			if (index != null) {
				SDCardFileEntity appFile = listViewdatas.get(index);
				// Copies progress, state and local name onto the entity so a later getView redraws
				// the row from current data.
				appFile.setDownProgress(downloadFile.downloadSize);
				appFile.setDownloadStatus(downloadFile.downloadState);
				appFile.setLocalname(downloadFile.localname);
				// Status 5 shows a modal spinner that cannot be cancelled, in place of any shown
				// before. Only a later message with any other status dismisses it. If the fragment
				// is detached, getActivity() is null and the spinner is skipped.
				if (appFile.getDownloadStatus() == 5) {
					try {
						if (dialog != null) {
							dialog.dismiss();
						}
						dialog = new ProgressDialog(fragment.getActivity());
						dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						dialog.setMessage(fragment.getActivity()
								.getString(R.string.operation_wait));
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					} catch (Exception e) {

					}
				} else {
					if (dialog != null) {
						dialog.dismiss();
					}
					// Records the finished file through TableDownloadFileInfoUtil.insert, called
					// again for each status 3 message about it.
					if (appFile.getDownloadStatus() == 3) {
						SDCardFileEntity app = listViewdatas.get(index);
						TableDownloadFileInfoUtil util = new TableDownloadFileInfoUtil(
								fragment.view.getContext());
						util.insert(app.getName(), app.getTime(), app.getSize(),
								app.getLocalname());
					}
					// Redraws only this row; rows off screen take the new state from the entity
					// when getView next binds them.
					updateView(index);
				}

			}
		}
	};

	/**
	 * Maps a list position to a child view: with the first visible position at 10, index 12 is
	 * child 2. Positions off screen are skipped.
	 */
	private void updateView(int index) {
		int visiblePos = listView.getFirstVisiblePosition();
		int lastVisble = listView.getLastVisiblePosition();
		if (visiblePos <= index && index <= lastVisble) {
			View view = listView.getChildAt(index - visiblePos);
			SDCardFileEntity app = listViewdatas.get(index);
			ViewHolder holder = (ViewHolder) view.getTag();
			switch (app.getDownloadStatus()) {
			case 0:// 未下载
				holder.download_btn_img
						.setImageResource(R.drawable.download_btn_img);
				holder.download_alreay_text.setVisibility(View.VISIBLE);
				holder.download_alreay_text.setText(R.string.undownload);
				holder.download_progress_layout.setVisibility(View.GONE);
				// Clears the bar so a restarted download begins from the stored progress.
				holder.download_progressbar.setProgress(app.getDownProgress());
				break;
			case 2:// 正在下载
				holder.download_progress_layout.setVisibility(View.VISIBLE);
				holder.download_alreay_text.setVisibility(View.GONE);
				// The progress value is shown as a percent, so 42 reads "42%".
				holder.download_progress_text.setText(app.getDownProgress()
						+ "%");
				holder.download_progressbar.setProgress(app.getDownProgress());
				break;
			case 3:// 下载成功
				holder.download_btn_img
						.setImageResource(R.drawable.download_already_btn);
				holder.download_alreay_text.setVisibility(View.VISIBLE);
				holder.download_alreay_text.setText(R.string.alreadydownload);
				holder.download_progress_layout.setVisibility(View.GONE);
				view.setOnClickListener(new videoPlayerListener(app
						.getLocalname()));
				break;
			// Status 1 and 4 land here: the progress area is shown, but its bar and text are left
			// unchanged.
			default:
				holder.download_alreay_text.setVisibility(View.GONE);
				holder.download_progress_layout.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
}
