/*
 * Builds a spinner ProgressDialog with the repairing message and returns it without showing it, so
 * the caller must call show and later dismiss.
 */
package com.solbetro.roprocam.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.dkhs.roundviewbyd.R;

/**
 * The dialog shown while the camera repairs a file (notifications -106/-107).
 */
public class LoadingDialogUtil {
	public static ProgressDialog getFileRecovDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(context.getResources().getString(R.string.file_repairing));
		// Neither the back key nor a tap outside closes it, so it stays up until code dismisses
		// it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
