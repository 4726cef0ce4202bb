package com.solbetro.roprocam.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dkhs.roundviewbyd.R;

/**
 * The settings list (tab 3): Storage sends message 4, Language message 6 to the handler.
 */
public class Fragment3 extends Fragment {
	private Handler handler;

	/** Used by the framework when it restores the fragment. */
	public Fragment3() {
	}

	public Fragment3(Handler handler) {
		this.handler = handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment3, container, false);
		view.findViewById(R.id.setting_storage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(4);
			}
		});
		view.findViewById(R.id.setting_language).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(6);
			}
		});
		return view;
	}
}
