/*
 * Each method opens the shared camera.db through open(), which creates the device table on first
 * use, then does one delete, insert, query or update and closes the database again, so no
 * connection is held between calls. Each camera is a row of name, SSID, password, an online flag
 * kept as 1 or 0, and a file count. The two update methods find their rows by the ssid column.
 */
package com.solbetro.roprocam.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solbetro.roprocam.vo.DeviceListViewEntity;

import java.util.ArrayList;

/**
 * The saved cameras, in the table device of the app's database.
 */
public class TableDeviceInfoUtil {
	private static final String TABLE = "device";
	private Context context;

	public TableDeviceInfoUtil(Context context) {
		this.context = context;
	}

	/** The app's database, with the table made where it is missing; callers close it. */
	private SQLiteDatabase open() {
		SQLiteDatabase db = context.openOrCreateDatabase("camera.db", Context.MODE_PRIVATE, null);
		// Runs on every open, so no separate setup step is needed; IF NOT EXISTS leaves a table
		// that is already there, and its rows, untouched.
		db.execSQL("CREATE TABLE IF NOT EXISTS device (devicename TEXT, ssid TEXT, password TEXT, online INTEGER, filenums INTEGER)");
		return db;
	}

	public void clear() {
		SQLiteDatabase db = open();
		db.delete(TABLE, null, null);
		db.close();
	}

	public void delete(String column, String value) {
		SQLiteDatabase db = open();
		// The value is bound as an argument, and every row whose column equals it is removed,
		// duplicates included.
		db.delete(TABLE, column + " = ?", new String[] { value });
		db.close();
	}

	public void insert(DeviceListViewEntity entity) {
		ContentValues values = new ContentValues();
		values.put("devicename", entity.getDeviceName());
		values.put("ssid", entity.getSSID());
		values.put("password", entity.getPassWord());
		// The flag is stored as 1 or 0, and query reads only 1 back as online.
		values.put("online", entity.isOnline() ? 1 : 0);
		values.put("filenums", entity.getFileNums());
		SQLiteDatabase db = open();
		db.insert(TABLE, null, values);
		db.close();
	}

	public ArrayList<DeviceListViewEntity> query() {
		ArrayList<DeviceListViewEntity> list = new ArrayList<DeviceListViewEntity>();
		SQLiteDatabase db = open();
		// Sorted by rowid, so the list keeps the same order from call to call.
		Cursor cursor = db.query(TABLE, null, null, null, null, null, "rowid");
		while (cursor.moveToNext()) {
			DeviceListViewEntity entity = new DeviceListViewEntity();
			entity.setDeviceName(cursor.getString(cursor.getColumnIndex("devicename")));
			entity.setSSID(cursor.getString(cursor.getColumnIndex("ssid")));
			entity.setPassWord(cursor.getString(cursor.getColumnIndex("password")));
			entity.setOnline(cursor.getInt(cursor.getColumnIndex("online")) == 1);
			entity.setFileNums(cursor.getInt(cursor.getColumnIndex("filenums")));
			list.add(entity);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Gives the camera on the network oldName its new name.
	 */
	public void updateName(String newName, String oldName) {
		ContentValues values = new ContentValues();
		values.put("devicename", newName);
		SQLiteDatabase db = open();
		// Every row with that SSID gets the new name; when no row matches, nothing changes.
		db.update(TABLE, values, "ssid = ?", new String[] { oldName });
		db.close();
	}

	/**
	 * Records the new password of the camera on the network name.
	 */
	public void updatePwd(String name, String pwd) {
		ContentValues values = new ContentValues();
		values.put("password", pwd);
		SQLiteDatabase db = open();
		db.update(TABLE, values, "ssid = ?", new String[] { name });
		db.close();
	}
}
