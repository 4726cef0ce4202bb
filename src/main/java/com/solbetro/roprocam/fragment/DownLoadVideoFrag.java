package com.solbetro.roprocam.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.dkhs.roundviewbyd.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solbetro.roprocam.activity.DownLoadFileActivity;
import com.solbetro.roprocam.adapter.DownloadVideoListAdapter;
import com.solbetro.roprocam.util.DownloadManager2;
import com.solbetro.roprocam.util.TableDownloadFileInfoUtil;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.io.File;
import java.util.ArrayList;

/**
 * The video tab of the camera-file screen: the camera's files through DownloadVideoListAdapter.
 * A tap on a thumbnail toggles that row in the selection (the adapter's what-2 messages), the
 * download button queues the selected rows, and files already on the phone show as downloaded.
 * The other tabs are this class with their own lists.
 */
public class DownLoadVideoFrag extends Fragment {
	/** The tab's layout; the adapter takes its context from it. */
	public View view;
	protected ArrayList<SDCardFileEntity> list;
	protected DownloadVideoListAdapter adapter;
	/** Positions of the selected rows, as the adapter's batchDownload takes them. */
	private ArrayList<String> selectItems = new ArrayList<String>();
	/** The adapter's handler, registered with DownloadManager2 by the adapter. */
	private Handler registered;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				String index = String.valueOf(msg.arg1);
				selectItems.remove(index);
				if (list.get(msg.arg1).isSelect()) {
					selectItems.add(index);
				}
			}
		}
	};

	public DownLoadVideoFrag(ArrayList<SDCardFileEntity> list) {
		this.list = list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.download_fragment, container, false);
		markDownloaded();
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(getActivity().getApplicationContext()));
		}
		adapter = createAdapter(handler, loader);
		registered = DownloadManager2.getInstance().getHandler();
		ListView listView = (ListView) view.findViewById(R.id.download_list);
		listView.setEmptyView(view.findViewById(R.id.download_empty));
		adapter.setListView(listView);
		listView.setAdapter(adapter);
		view.findViewById(R.id.download_selected_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				downloadSelected();
			}
		});
		return view;
	}

	protected DownloadVideoListAdapter createAdapter(Handler handler, ImageLoader loader) {
		return new DownloadVideoListAdapter(this, list, handler, loader);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DownloadManager2.getInstance().removeHandler(registered);
	}

	/** Rows whose file is in the download table and still on the phone show as downloaded. */
	private void markDownloaded() {
		TableDownloadFileInfoUtil util = new TableDownloadFileInfoUtil(getActivity());
		for (SDCardFileEntity en : list) {
			if (en.getDownloadStatus() != 0) {
				continue;
			}
			String localname = util.queryLocalname(en.getName(), en.getTime());
			if (localname != null && new File(DownloadManager2.folderOf(en.getName()) + localname).exists()) {
				en.setDownloadStatus(3);
				en.setDownProgress(100);
				en.setLocalname(localname);
			}
		}
	}

	/** Queues the selected rows not already queued, then clears the selection. */
	private void downloadSelected() {
		if (selectItems.isEmpty()) {
			Toast.makeText(getActivity(), R.string.download_none_selected, Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<String> items = new ArrayList<String>();
		for (String index : selectItems) {
			int status = list.get(Integer.valueOf(index)).getDownloadStatus();
			if (status != 2 && status != 4) {
				items.add(index);
			}
		}
		adapter.batchDownload(items);
		selectCancer();
		if (getActivity() instanceof DownLoadFileActivity) {
			DownLoadFileActivity activity = (DownLoadFileActivity) getActivity();
			activity.checked = false;
			activity.updateMenu();
		}
	}

	public void selectAll() {
		selectItems.clear();
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setSelect(true);
			selectItems.add(String.valueOf(i));
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void selectCancer() {
		selectItems.clear();
		for (SDCardFileEntity en : list) {
			en.setSelect(false);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
