/*
 * Mutable record for one card file as ParseXml's file-list reader builds it: that reader sets
 * name, path, size, timecode and time, while download status, progress, local name and selection
 * start at 0, null or false and are changed later by the download screen, as CameraFilesTest
 * watches through getDownloadStatus and getLocalname.
 */
package com.solbetro.roprocam.vo;

/**
 * A file on the camera's card, as the file list gives it, with its download state on the phone
 * (0 not downloaded, 1 paused, 2 downloading, 3 done, 4 waiting, 5 busy).
 */
public class SDCardFileEntity {
	private int id;
	private String name;
	private String path;
	private String prePath;
	/**
	 * Kept as the reply's text, not parsed into a number.
	 */
	private String size;
	private String timecode;
	private String time;
	private String localname;
	/**
	 * Uses the codes in the class comment; CameraFilesTest waits for 3 after a download finishes.
	 */
	private int downloadStatus;
	private int downProgress;
	private boolean select;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPrePath() {
		return prePath;
	}

	public void setPrePath(String prePath) {
		this.prePath = prePath;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getTimecode() {
		return timecode;
	}

	public void setTimecode(String timecode) {
		this.timecode = timecode;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getLocalname() {
		return localname;
	}

	public void setLocalname(String localname) {
		this.localname = localname;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public int getDownProgress() {
		return downProgress;
	}

	public void setDownProgress(int downProgress) {
		this.downProgress = downProgress;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
