/*
 * Turns each GraphicItem into a padded TextView, reusing the recycled view when the list passes
 * one back. Only the text, colour and weight are reset for each row.
 */
package com.solbetro.roprocam.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solbetro.roprocam.vo.GraphicItem;

import java.util.List;

/**
 * The rows of the live view's resolution list; the selected one is marked in blue and bold.
 */
public class LeftBarListAdapter extends BaseAdapter {
	private Context context;
	private List<GraphicItem> list;

	public LeftBarListAdapter(Context context, List<GraphicItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because every row this adapter returns is a TextView.
		TextView text = (TextView) convertView;
		if (text == null) {
			text = new TextView(context);
			// 12dp converted to pixels: at density 2.0 the padding is 24 px.
			int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
			text.setPadding(padding, padding, padding, padding);
			text.setTextSize(16);
		}
		GraphicItem item = list.get(position);
		text.setText(item.getText());
		// Colour and typeface are set on every call, not only when the view is created, so a
		// recycled row does not keep the previous item's selected look.
		text.setTextColor(item.isSelect() ? 0xff0ab2fb : 0xff333333);
		text.setTypeface(null, item.isSelect() ? Typeface.BOLD : Typeface.NORMAL);
		return text;
	}
}
