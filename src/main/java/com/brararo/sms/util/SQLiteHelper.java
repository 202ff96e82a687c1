/*
 * Creates and opens the app's single-table SQLite database, which Util uses as a local cache of
 * message texts.
 */
package com.brararo.sms.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "brararo.db";
	/**
	 * Raising this makes onUpgrade run, and since it only logs, the existing table is left
	 * unchanged.
	 */
	public static final int VERSION = 1;
	// 表名与列名
	public static final String TABLE_NAME = "brararo";
	public static final String ID = "id";
	public static final String TEXT = "text";
	public static final String TYPE = "type";

	public SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	/**
	 * 数据库首次创建时执行的方法
	 */
	@Override
	
	public void onCreate(SQLiteDatabase db) {
		// 实现创建表的功能
		String str_sql = "CREATE TABLE " + TABLE_NAME + "(" + ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + TEXT + " text, "
				+ TYPE + " INTEGER);";
		// Runs only when the database file does not exist yet.
		db.execSQL(str_sql);
	}

	/**
	 * 当数据库版本号升高时执行该方法
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 仅记录日志
		Log.v("brararo", "onUpgrade");
	}

}
