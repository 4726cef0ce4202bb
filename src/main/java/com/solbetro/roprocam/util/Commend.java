package com.solbetro.roprocam.util;

import com.solbetro.roprocam.vo.GraphicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared between screens: the live view's resolution choices (by the camera's resolution
 * index), whether the gallery must reload, and the gallery's files chosen for deleting.
 */
public class Commend {
	public static List<GraphicItem> recordResolutiondatalist = new ArrayList<GraphicItem>();
	public static boolean fresh_Local_Image = false;
	public static ArrayList<String> deleteFileList = new ArrayList<String>();

	public static void init() {
		recordResolutiondatalist = new ArrayList<GraphicItem>();
		recordResolutiondatalist.add(new GraphicItem("1080P"));
		recordResolutiondatalist.add(new GraphicItem("720P"));
		recordResolutiondatalist.add(new GraphicItem("WVGA"));
	}
}
