/*
 * Opens music.db at schema version 5 and defines its two tables, LogInfo and DeviceInfo, for
 * MusicDBInfo and MusicDBDevice. onCreate runs on first open. onUpgrade drops both tables and
 * calls onCreate again, so any version increase discards all stored logs and devices.
 */
package com.prinonex.drmusic3.Data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MusicDBHelper extends SQLiteOpenHelper {
	private static final String TAG = "MusicDBHelper";
	private static final boolean D = true;

	private final Context mContext;

	private static String DB_NAME = "music.db";
	
	private static final int DATABASE_VERSION = 5;

	public MusicDBHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
		this.mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column names come from the LogInfo constants, so this schema stays in step with the
		// queries in MusicDBInfo; every column is NOT NULL.
		final String CREATE_TABLE_INFO = "CREATE TABLE "
				+ LogInfo.TABLE
				+ " (identity INTEGER PRIMARY KEY   AUTOINCREMENT,"
				+ LogInfo.KEY_modeName + " TEXT NOT NULL,"
				+ LogInfo.KEY_modeDetail + " TEXT NOT NULL,"
				+ LogInfo.KEY_level + " INT NOT NULL," + LogInfo.KEY_time
				+ " INT NOT NULL," + LogInfo.KEY_mode + " INT NOT NULL,"
				+ LogInfo.KEY_bodyPart + " INT NOT NULL,"
				+ LogInfo.KEY_measureMethod + " INT NOT NULL,"
				+ LogInfo.KEY_measureBefore + " INT NOT NULL,"
				+ LogInfo.KEY_measureAfter + " INT NOT NULL,"
				+ LogInfo.KEY_createTime + " DATETIME NOT NULL);";
		db.execSQL(CREATE_TABLE_INFO);
		// The UNIQUE address column is what makes MusicDBDevice.insertItem refuse a second row for
		// the same device.
		final String CREATE_TABLE_DEVICE = "CREATE TABLE "
				+ "DeviceInfo"
				+ " (identity INTEGER PRIMARY KEY   AUTOINCREMENT,"
				+ "name TEXT NOT NULL,"
				+ "address TEXT UNIQUE NOT NULL,"
				+ "model TEXT NOT NULL,"
				+ "serial TEXT NOT NULL,"
				+ "hardware TEXT NOT NULL,"
				+ "firmware TEXT NOT NULL,"
				+ "software TEXT NOT NULL,"
				+ "manufacturer TEXT NOT NULL,"
				+ "createTime DATETIME NOT NULL);";
		db.execSQL(CREATE_TABLE_DEVICE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (D) {
			Log.i(TAG, "oldVersion:" + oldVersion + ",newVersion:" + newVersion);
		}
		// For example, an install at version 4 opened with version 5 reaches here with (4, 5) and
		// loses all its rows.
		db.execSQL("DROP TABLE IF EXISTS LogInfo");
		db.execSQL("DROP TABLE IF EXISTS DeviceInfo");
		onCreate(db);
	}

}
