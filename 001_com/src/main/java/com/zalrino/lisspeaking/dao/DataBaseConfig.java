/*
 * Creates one shared xUtils DbUtils for the "lisspeaking" database at version 1, with transactions
 * and debug logging on. It exposes that database through the static db field. getdb returns null
 * until getDataBaseConfig or the constructor has run. The upgrade listener only logs the two
 * versions and migrates nothing.
 */
package com.zalrino.lisspeaking.dao;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.DbUtils;

public class DataBaseConfig {

	private static final String TAG = "DataBaseConfig";
	public static DataBaseConfig dataBaseConfig;

	private DbUtils.DaoConfig dc;
	public static DbUtils db;

	public static DataBaseConfig getDataBaseConfig(Context context) {
		if (dataBaseConfig == null) {
			dataBaseConfig = new DataBaseConfig(context);
		}
		return dataBaseConfig;
	}

	/**
	 * Each direct construction builds a new DbUtils and overwrites the static db.
	 */
	public DataBaseConfig(Context context) {
		dc = new DbUtils.DaoConfig(context);
		dc.setDbName("lisspeaking");
		dc.setDbVersion(1); // 数据库版本号
		dc.setDbUpgradeListener(new DbUpgradeListener());
		db = DbUtils.create(dc);
		db.configAllowTransaction(true);
		db.configDebug(true);
	}

	public static DbUtils getdb() {

		return db;
	}

	public class DbUpgradeListener implements DbUtils.DbUpgradeListener {
		@Override
		public void onUpgrade(DbUtils mdb, int oldVersion, int newVersion) {
			Log.e(TAG, "oldVersion=" + oldVersion + "=====newVersion="
					+ newVersion);
		}
	}

}
