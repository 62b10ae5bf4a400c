/*
 * Creates history.db with a single table, t_history_detail, where each row stores a pack ID, image
 * URL, title and time as text.
 */
package com.evnedor.tmip.bofanglishi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 播放历史数据库
 */
public class HistoryDBOpenHelper extends SQLiteOpenHelper {

	public HistoryDBOpenHelper(Context context) {
		// Schema version 1. onUpgrade is empty, so a later version bump changes nothing by itself.
		super(context, "history.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The _id column autoincrements. The other columns have no uniqueness rule, so the same
		// PackID can be stored twice.
		db.execSQL("create table t_history_detail(_id integer primary key autoincrement, PackID text, ImgUrl text, Title text, Time text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
