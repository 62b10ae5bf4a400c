/*
 * Creates and upgrades the SQLite file push_message.db, which holds the single table push_table.
 */
package com.baidu.vshixj.push;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The push message database: table push_table, read and written by PushDao. */
public class PushMessageDBHelper extends SQLiteOpenHelper {

	public PushMessageDBHelper(Context context) {
		// Schema version 1. Raising this number makes Android call onUpgrade on the next open.
		super(context, "push_message.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table push_table(_id integer primary key autoincrement, ID varchar(20), "
				+ "Title varchar(100), content text, date varchar(30), nvid varchar(20), itype varchar(10))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table with every stored message in it, then rebuilds it empty
		// through onCreate.
		db.execSQL("drop table if exists push_table");
		onCreate(db);
	}
}
