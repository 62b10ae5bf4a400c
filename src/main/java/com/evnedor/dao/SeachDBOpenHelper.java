/*
 * Opens the SQLite file seach.db at schema version 1 and creates its one text-column table on
 * first use.
 */
package com.evnedor.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
 * 本类：搜索历史数据库，表seach_table(content)，由SearchHistoryDAO使用
 */
public class SeachDBOpenHelper extends SQLiteOpenHelper {
	private static final String DBNAME = "seach.db";
	private static final int VERSION = 1;

	public SeachDBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite does not enforce the varchar(500) length, so longer text is still stored.
		db.execSQL("CREATE TABLE seach_table"
				+ "(_id integer primary key autoincrement, "
				+ "content varchar(500))");
	}

	/**
	 * This is empty, so raising VERSION alone leaves an existing table with its old schema.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
