/*
 * Two rows, one for each language, send message 7 to the host's handler with the language code in
 * arg1; the fragment itself changes no setting.
 */
package com.solbetro.roprocam.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dkhs.roundviewbyd.R;

/**
 * The language choice: message 7 to the handler, arg1 0 for Chinese and 1 for English.
 */
public class Fragment6 extends Fragment {
	/**
	 * Set only by the one-argument constructor; choose sends to it without a check.
	 */
	private Handler handler;

	/** Used by the framework when it restores the fragment. */
	public Fragment6() {
	}

	public Fragment6(Handler handler) {
		this.handler = handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment6, container, false);
		view.findViewById(R.id.language_chinese).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choose(0);
			}
		});
		view.findViewById(R.id.language_english).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choose(1);
			}
		});
		return view;
	}

	private void choose(int language) {
		// what 7 marks a language choice, and arg1 carries 0 or 1, so the receiver needs no other
		// data.
		Message msg = new Message();
		msg.what = 7;
		msg.arg1 = language;
		handler.sendMessage(msg);
	}
}
