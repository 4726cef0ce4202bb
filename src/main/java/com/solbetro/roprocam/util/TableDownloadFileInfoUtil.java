package com.solbetro.roprocam.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera files downloaded to the phone (name and time as the camera lists them, the local
 * file name), in the table downloadfile of the app's database; onekey marks the one-key photos.
 */
public class TableDownloadFileInfoUtil {
	private static final String TABLE = "downloadfile";
	private Context context;

	public TableDownloadFileInfoUtil(Context context) {
		this.context = context;
	}

	/** The app's database, with the table made where it is missing; callers close it. */
	private SQLiteDatabase open() {
		SQLiteDatabase db = context.openOrCreateDatabase("camera.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS downloadfile (name TEXT, time TEXT, size TEXT, localname TEXT, onekey INTEGER)");
		return db;
	}

	public void insert(String name, String time, String size, String localname) {
		insert(name, time, size, localname, 0);
	}

	public void insertOnKeyDownloadFile(String name, String time, String size, String localname) {
		insert(name, time, size, localname, 1);
	}

	private void insert(String name, String time, String size, String localname, int onekey) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("time", time);
		values.put("size", size);
		values.put("localname", localname);
		values.put("onekey", onekey);
		SQLiteDatabase db = open();
		db.insert(TABLE, null, values);
		db.close();
	}

	/**
	 * Name + time of every one-key photo already fetched.
	 */
	public List<String> queryOneKey() {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = open();
		Cursor cursor = db.query(TABLE, new String[] { "name", "time" }, "onekey = 1", null, null, null, null);
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0) + cursor.getString(1));
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * The local name of a camera file already downloaded, or null.
	 */
	public String queryLocalname(String name, String time) {
		SQLiteDatabase db = open();
		Cursor cursor = db.query(TABLE, new String[] { "localname" }, "name = ? AND time = ?", new String[] { name, time },
				null, null, "rowid DESC");
		String localname = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		db.close();
		return localname;
	}
}
