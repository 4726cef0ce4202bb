package com.solbetro.roprocam.fragment;

import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.util.ArrayList;

/**
 * The locked tab: the camera's locked videos, shown and downloaded as the video tab does.
 */
public class DownLoadLockedFrag extends DownLoadVideoFrag {
	public DownLoadLockedFrag(ArrayList<SDCardFileEntity> list) {
		super(list);
	}
}
