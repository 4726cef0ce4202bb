/*
 * Builds short toasts that use the custom context_toast layout, placed at the bottom and raised by
 * 80 px. The two overloads differ only in whether the text comes from a string resource or a plain
 * String. The caller must still call show().
 */
package com.solbetro.roprocam.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dkhs.roundviewbyd.R;

public class xToast {
	public static  Toast makeText(Context context,int resId) {
		Toast ValueToast = new Toast(context);
		// The y value 80 moves the toast 80 pixels up from the bottom edge.
		ValueToast.setGravity(Gravity.BOTTOM, 0, 80);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获取布局文件的视图
		View view = inflater.inflate(R.layout.context_toast, null);
		// 获取布局文件视图中的TextView
		TextView MsgTextView = (TextView) view.findViewById(R.id.tvMsg);
		// resId must be a string resource; setText(int) throws Resources.NotFoundException for any
		// other id.
		MsgTextView.setText(resId);
		ValueToast.setView(view);
		ValueToast.setDuration(Toast.LENGTH_SHORT);
		return ValueToast;
	}
	/**
	 * Same as the resource overload, but takes the text directly; null shows an empty message.
	 */
	public static  Toast makeText(Context context,String Msg) {
		Toast ValueToast = new Toast(context);
		ValueToast.setGravity(Gravity.BOTTOM, 0, 80);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获取布局文件的视图
		View view = inflater.inflate(R.layout.context_toast, null);
		// 获取布局文件视图中的TextView
		TextView MsgTextView = (TextView) view.findViewById(R.id.tvMsg);
		MsgTextView.setText(Msg);
		ValueToast.setView(view);
		ValueToast.setDuration(Toast.LENGTH_SHORT);
		return ValueToast;
	}
}
