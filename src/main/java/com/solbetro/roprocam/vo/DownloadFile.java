package com.solbetro.roprocam.vo;

/**
 * A queued download and its progress message: downloadState 4 waiting, 2 downloading
 * (downloadSize holds the percentage), 3 done (localname set), 0 stopped.
 */
public class DownloadFile {
	public int downloadID;
	public String filename;
	public String filepath;
	public String timecode;
	public String localname;
	public int downloadState;
	public int downloadSize;
	public int totalSize;
}
