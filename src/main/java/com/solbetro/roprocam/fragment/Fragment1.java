package com.solbetro.roprocam.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dkhs.roundviewbyd.R;
import com.solbetro.roprocam.util.WiFiUtil;
import com.solbetro.roprocam.view.xToast;
import com.solbetro.roprocam.vo.DeviceListViewEntity;

import java.util.ArrayList;

/**
 * The device list (tab 1). MainActivity fills dataList and notifies adapter; tapping the device
 * whose Wi-Fi the phone is on sends message 9 (open the live view) to the handler.
 */
public class Fragment1 extends Fragment {
	private Handler handler;
	public ArrayList<DeviceListViewEntity> dataList = new ArrayList<DeviceListViewEntity>();
	// Made with the fragment and reading the current dataList, so MainActivity can notify it before
	// the view exists and after it replaces the list.
	public BaseAdapter adapter = new DeviceAdapter();

	/** Used by the framework when it restores the fragment. */
	public Fragment1() {
	}

	public Fragment1(Handler handler) {
		this.handler = handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment1, container, false);
		ListView listView = (ListView) view.findViewById(R.id.device_list);
		listView.setEmptyView(view.findViewById(R.id.device_empty));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				DeviceListViewEntity device = dataList.get(position);
				String currSSID = unquote(WiFiUtil.getConnectedSSID(getActivity()));
				if (currSSID != null && currSSID.equals(device.getSSID()) && handler != null) {
					handler.sendEmptyMessage(9);
				} else {
					xToast.makeText(getActivity(), R.string.device_connect_first).show();
				}
			}
		});
		return view;
	}

	/** The camera's Wi-Fi has dropped: every device is shown offline. */
	public void refreshDeivceList() {
		for (DeviceListViewEntity device : dataList) {
			device.setOnline(false);
		}
		adapter.notifyDataSetChanged();
	}

	public void nofityData() {
		adapter.notifyDataSetChanged();
	}

	/** Marks the device on the network ssid (quoted or not) online. */
	public void ssidOnline(String ssid) {
		ssid = unquote(ssid);
		for (DeviceListViewEntity device : dataList) {
			if (device.getSSID() != null && device.getSSID().equals(ssid)) {
				device.setOnline(true);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private static String unquote(String ssid) {
		if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	class DeviceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment1_item, parent, false);
			}
			DeviceListViewEntity device = dataList.get(position);
			TextView name = (TextView) view.findViewById(R.id.device_name);
			TextView state = (TextView) view.findViewById(R.id.device_state);
			name.setText(device.getDeviceName());
			if (device.isOnline()) {
				state.setText(R.string.device_online);
				state.setTextColor(0xff0ab2fb);
			} else {
				state.setText(R.string.device_offline);
				state.setTextColor(Color.GRAY);
			}
			return view;
		}
	}
}
