package com.solbetro.roprocam.fragment;

import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.util.ArrayList;

/**
 * A tab of the camera's preview videos, shown and downloaded as the video tab does.
 */
public class DownLoadPreviewFrag extends DownLoadVideoFrag {
	public DownLoadPreviewFrag(ArrayList<SDCardFileEntity> list) {
		super(list);
	}
}
