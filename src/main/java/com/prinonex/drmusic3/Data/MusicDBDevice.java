/*
 * Reads and writes DeviceInfo rows in the shared music.db through MusicDBHelper. Each method opens
 * the database, does its work and closes it again, so calls need no setup order. close() releases
 * the helper for good, and no method may be called after it. A device is kept unique by its
 * address on insert and is found by identity on update and delete.
 */
package com.prinonex.drmusic3.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MusicDBDevice {
	private static final String TAG = "MusicDBDevice";
	private static final boolean D = true;
	private MusicDBHelper dbHelper;
	private SQLiteDatabase db;
	public MusicDBDevice(Context ctx) {
		dbHelper = new MusicDBHelper(ctx);
	}
	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
	}
	/**
	 * Appends to mRows without clearing it and returns mRows.size(), so the count includes any
	 * entries the caller passed in. Rows come newest first, and cursor indices 0 to 9 follow the
	 * column order of the SELECT.
	 */
	public int selectAllItem(ArrayList<DeviceInfo> mRows) {
		db = dbHelper.getReadableDatabase();
		final String SelectStateMent = "SELECT identity,"
				+ "name,address,"
				+ "model,serial,"
				+ "hardware,firmware,"
				+ "software,manufacturer"
				+ ",createTime FROM "
				+ "DeviceInfo order by "
				+ "createTime desc";

		if (D)
			Log.i(TAG, "Query:" + SelectStateMent);
		Cursor c = db.rawQuery(SelectStateMent, null);
		while (c.moveToNext()) {
			DeviceInfo di = new DeviceInfo();
			di.setIdentity(c.getInt(0));
			di.setName(c.getString(1));
			di.setAddress(c.getString(2));
			di.setModel(c.getString(3));
			di.setSerial(c.getString(4));
			di.setHardware(c.getString(5));
			di.setFirmware(c.getString(6));
			di.setSoftware(c.getString(7));
			di.setManufacturer(c.getString(8));
			SimpleDateFormat sdfFromDB = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// A date that fails to parse only prints a stack trace; the row is still added, with
			// no createTime.
			try {
				Date date = sdfFromDB.parse(c.getString(9));
				di.setCreateTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			mRows.add(di);
		}
		c.close();
		db.close();
		return mRows.size();
	}
	public void insertItem(DeviceInfo di) {
		ContentValues value = new ContentValues();
		value.put("name", di.getName());
		value.put("address", di.getAddress());
		value.put("model", di.getModel());
		value.put("serial", di.getSerial());
		value.put("hardware", di.getHardware());
		value.put("firmware", di.getFirmware());
		value.put("software", di.getSoftware());
		value.put("manufacturer", di.getManufacturer());
		SimpleDateFormat sdfToDB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String createDateTime = sdfToDB.format(new Date());
		value.put("createTime", createDateTime);
		// insertOrThrow raises on a constraint failure instead of returning -1, which lets the
		// catch below detect a repeated address. The new identity is not written back to di.
		db = dbHelper.getWritableDatabase();
		try {
			db.insertOrThrow("DeviceInfo", null, value);
		} catch (SQLException exp) {
			// address is unique, so a known device is not added again
			if (D)
				Log.i(TAG, " Duplication Data : No additional device");
		}
		db.close();
	}
	/**
	 * Rewrites every column except identity and createTime on the row whose identity matches di.
	 */
	public void updateItem(DeviceInfo di) {
		ContentValues value = new ContentValues();
		value.put("name", di.getName());
		value.put("address", di.getAddress());
		value.put("model", di.getModel());
		value.put("serial", di.getSerial());
		value.put("hardware", di.getHardware());
		value.put("firmware", di.getFirmware());
		value.put("software", di.getSoftware());
		value.put("manufacturer", di.getManufacturer());
		db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		// If update throws, setTransactionSuccessful is skipped and endTransaction rolls the
		// change back.
		try {
			db.update("DeviceInfo", value, "identity="
					+ di.getIdentity(), null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}
	public void deleteItem(DeviceInfo di) {
		db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("DeviceInfo", "identity="
					+ di.getIdentity(), null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}
}
