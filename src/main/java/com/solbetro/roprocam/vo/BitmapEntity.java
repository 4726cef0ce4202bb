package com.solbetro.roprocam.vo;

import android.graphics.Bitmap;

/**
 * A photo or video in the phone's gallery: its file name, thumbnail, whether it is selected and
 * whether select mode is on.
 */
public class BitmapEntity {
	private String fileName;
	private Bitmap bitmap;
	private boolean select;
	private boolean selectFlag;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isSelectFlag() {
		return selectFlag;
	}

	public void setSelectFlag(boolean selectFlag) {
		this.selectFlag = selectFlag;
	}
}
