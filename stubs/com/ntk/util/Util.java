// Stand-in for the camera video SDK's com.ntk.util.Util, a device library that can't be had here:
// only the live view links that PlayerActivity sets.
package com.ntk.util;

public class Util {
	public static String movie_url;
	public static String photo_url;
}
