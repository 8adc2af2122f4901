/*
 * Stores and reads session log rows in the LogInfo table of music.db, using MusicDBHelper to open
 * the database. Each method opens the database on entry and closes it before returning, reusing
 * the db field, so no open or call order is needed; close() drops the helper for good. Both select
 * methods append LogInfo objects built from the cursor, newest first. insertItem writes a row
 * stamped with the current time and hands its id back on the object, and the update and delete
 * methods then use that id as the key.
 */
package com.prinonex.drmusic3.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MusicDBInfo {
	private static final String TAG = "MusicDBInfo";
	private static final boolean D = true;
	private MusicDBHelper dbHelper;
	private SQLiteDatabase db;

	public MusicDBInfo(Context ctx) {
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
	 * Returns only rows whose time is strictly greater than limit: with limit 60, a row with time
	 * 60 is dropped and one with 61 is kept. Results are appended to mRows, and the returned count
	 * is the list's full size, including earlier entries.
	 */
	public int selectAllItemWhereTime(ArrayList<LogInfo> mRows, int limit) {
		db = dbHelper.getReadableDatabase();
		final String SelectStateMent = "SELECT " + LogInfo.KEY_identity + ","
				+ LogInfo.KEY_modeName + "," + LogInfo.KEY_modeDetail + ","
				+ LogInfo.KEY_level + "," + LogInfo.KEY_time + ","
				+ LogInfo.KEY_mode + "," + LogInfo.KEY_bodyPart + ","
				+ LogInfo.KEY_measureMethod + "," + LogInfo.KEY_measureBefore
				+ "," + LogInfo.KEY_measureAfter + "," + LogInfo.KEY_createTime
				+ " FROM " + LogInfo.TABLE + " WHERE " + LogInfo.KEY_time
				+ " > " + limit + " order by " + LogInfo.KEY_createTime
				+ " desc";
		if (D)
			Log.i(TAG, "Query:" + SelectStateMent);
		// Descending order on the text createTime gives newest first, because yyyy-MM-dd HH:mm:ss
		// sorts the same way as time.
		Cursor c = db.rawQuery(SelectStateMent, null);

		while (c.moveToNext()) {
			LogInfo di = new LogInfo();
			// Cursor indices 0 to 10 follow the SELECT column order. An unparsable date leaves
			// createTime unset, but the row is still kept.
			di.setIdentity(c.getInt(0));
			di.setModeName(c.getString(1));
			di.setModeDetail(c.getString(2));
			di.setLevel(c.getInt(3));
			di.setTime(c.getInt(4));
			di.setMode(c.getInt(5));
			di.setBodyPart(c.getInt(6));
			di.setMeasureMethod(c.getInt(7));
			di.setMeasureBefore(c.getInt(8));
			di.setMeasureAfter(c.getInt(9));
			SimpleDateFormat sdfFromDB = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				Date date = sdfFromDB.parse(c.getString(10));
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

	/**
	 * Same mapping as selectAllItemWhereTime, without the time filter.
	 */
	public int selectAllItem(ArrayList<LogInfo> mRows) {
		db = dbHelper.getReadableDatabase();
		final String SelectStateMent = "SELECT " + LogInfo.KEY_identity + ","
				+ LogInfo.KEY_modeName + "," + LogInfo.KEY_modeDetail + ","
				+ LogInfo.KEY_level + "," + LogInfo.KEY_time + ","
				+ LogInfo.KEY_mode + "," + LogInfo.KEY_bodyPart + ","
				+ LogInfo.KEY_measureMethod + "," + LogInfo.KEY_measureBefore
				+ "," + LogInfo.KEY_measureAfter + "," + LogInfo.KEY_createTime
				+ " FROM " + LogInfo.TABLE + " order by "
				+ LogInfo.KEY_createTime + " desc";
		if (D)
			Log.i(TAG, "Query:" + SelectStateMent);
		Cursor c = db.rawQuery(SelectStateMent, null);
		while (c.moveToNext()) {
			LogInfo di = new LogInfo();
			di.setIdentity(c.getInt(0));
			di.setModeName(c.getString(1));
			di.setModeDetail(c.getString(2));
			di.setLevel(c.getInt(3));
			di.setTime(c.getInt(4));
			di.setMode(c.getInt(5));
			di.setBodyPart(c.getInt(6));
			di.setMeasureMethod(c.getInt(7));
			di.setMeasureBefore(c.getInt(8));
			di.setMeasureAfter(c.getInt(9));
			SimpleDateFormat sdfFromDB = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				Date date = sdfFromDB.parse(c.getString(10));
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

	public void insertItem(LogInfo di) {
		ContentValues value = new ContentValues();
		value.put(LogInfo.KEY_modeName, di.getModeName());
		value.put(LogInfo.KEY_modeDetail, di.getModeDetail());
		value.put(LogInfo.KEY_level, di.getLevel());
		value.put(LogInfo.KEY_time, di.getTime());
		value.put(LogInfo.KEY_mode, di.getMode());
		// 身体部位
		value.put(LogInfo.KEY_bodyPart, di.getBodyPart());
		// 使用方法
		value.put(LogInfo.KEY_measureMethod, di.getMeasureMethod());
		// 測定前(mmHG)
		value.put(LogInfo.KEY_measureBefore, di.getMeasureBefore());
		// 測定後(mmHG)
		value.put(LogInfo.KEY_measureAfter, di.getMeasureAfter());
		SimpleDateFormat sdfToDB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String createDateTime = sdfToDB.format(new Date());
		value.put(LogInfo.KEY_createTime, createDateTime);
		db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		// identity stays 0 only if insert throws. db.insert itself returns -1 on failure instead
		// of throwing, so -1 is what a failed insert usually leaves on di.
		int identity = 0;
		try {
			identity = (int) db.insert(LogInfo.TABLE, null, value);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			// Writing the id back in finally happens even when the insert throws, so di carries
			// the new id for later calls such as updateMeasureBody.
			di.setIdentity(identity);
		}
		db.close();
	}

	// 更新測定記錄
	public void updateMeasureBody(LogInfo di) {
		// Changes only the four measurement columns and leaves mode, level, time and createTime as
		// they were. The row is matched by identity, so di must hold the id set by insertItem or
		// by a select.
		ContentValues value = new ContentValues();
		value.put(LogInfo.KEY_bodyPart, di.getBodyPart());
		value.put(LogInfo.KEY_measureMethod, di.getMeasureMethod());
		value.put(LogInfo.KEY_measureBefore, di.getMeasureBefore());
		value.put(LogInfo.KEY_measureAfter, di.getMeasureAfter());
		db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.update(LogInfo.TABLE, value, LogInfo.KEY_identity + "="
					+ di.getIdentity(), null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}

	/**
	 * Changes only the mode name, detail, level, time and mode columns; the measurement columns
	 * are left to updateMeasureBody.
	 */
	public void updateItem(LogInfo di) {
		ContentValues value = new ContentValues();
		value.put(LogInfo.KEY_modeName, di.getModeName());
		value.put(LogInfo.KEY_modeDetail, di.getModeDetail());
		value.put(LogInfo.KEY_level, di.getLevel());
		value.put(LogInfo.KEY_time, di.getTime());
		value.put(LogInfo.KEY_mode, di.getMode());
		db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.update(LogInfo.TABLE, value, LogInfo.KEY_identity + "="
					+ di.getIdentity(), null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}

	/**
	 * Deletes the row whose identity matches; with no match nothing is removed and no error
	 * results.
	 */
	public void deleteItem(LogInfo di) {
		db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(LogInfo.TABLE, LogInfo.KEY_identity + "="
					+ di.getIdentity(), null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}
}
