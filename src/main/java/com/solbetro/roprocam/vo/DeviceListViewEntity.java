/*
 * Plain holder for one saved camera entry, filled and read through getters and setters with no
 * checks; DeviceSettingsTest builds one with name, SSID and an empty password and inserts it into
 * the device table.
 */
package com.solbetro.roprocam.vo;

/**
 * A saved camera: its name, Wi-Fi SSID and password, whether it is online, its file count.
 */
public class DeviceListViewEntity {
	private String deviceName;
	private String SSID;
	private String passWord;
	private boolean online;
	/**
	 * Stays 0 until set.
	 */
	private int fileNums;

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getSSID() {
		return SSID;
	}

	public void setSSID(String SSID) {
		this.SSID = SSID;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public int getFileNums() {
		return fileNums;
	}

	public void setFileNums(int fileNums) {
		this.fileNums = fileNums;
	}
}
