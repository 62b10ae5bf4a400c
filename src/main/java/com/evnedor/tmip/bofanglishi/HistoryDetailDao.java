/*
 * Reads and writes the SQLite table t_history_detail through HistoryDBOpenHelper: it lists
 * entries, inserts one, and deletes by PackID or deletes all. Each method gets a database from the
 * helper and stores it in the shared db field, which closeDB closes. closeDB therefore needs one
 * of the other methods to run first, because db is set only there.
 */
package com.evnedor.tmip.bofanglishi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class HistoryDetailDao {

	private SQLiteDatabase db;
	private HistoryDBOpenHelper h_helper;

	public HistoryDetailDao(Context context) {
		h_helper = new HistoryDBOpenHelper(context);
	}

	public void closeDB() {
		if (db.isOpen()) {
			db.close();
		}
	}

	/*
	 * 获取所有数据（同一PackID只保留最新一条）
	 */
	public List<HistoryDetailBeen> getAll() {
		List<HistoryDetailBeen> list = new ArrayList<HistoryDetailBeen>();
		Cursor cursor = null;
		db = h_helper.getReadableDatabase();
		try {
			// Sorting by _id descending puts the newest inserts first, which the duplicate check
			// relies on.
			cursor = db.query("t_history_detail", new String[] { "PackID","ImgUrl", "Title","Time" }, null, null, null, null, "_id desc");
			while (cursor.moveToNext()) {
				HistoryDetailBeen hdb = new HistoryDetailBeen();
				String PackID = cursor.getString(cursor.getColumnIndex("PackID"));
				hdb.setPackID(PackID);
				hdb.setImgUrl(cursor.getString(cursor.getColumnIndex("ImgUrl")));
				hdb.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
				hdb.setTime(cursor.getString(cursor.getColumnIndex("Time")));
				
				// With rows _id 1 (A), 2 (B), 3 (A), the read order is 3A, 2B, 1A, so the result
				// is [A from row 3, B]. Row 1 is skipped because A is already present.
				Boolean iscunzai = false;
				for (HistoryDetailBeen h : list) {
					if(PackID.equals(h.getPackID())){
						iscunzai = true;
					}
				}
				if(!iscunzai){
					list.add(hdb);
				}
				
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// This is reached only when the query or a read throws, so callers get null instead of a
		// list.
		return null;
	}

	/*
	 * 插入一条数据
	 */
	public long add(HistoryDetailBeen Item) {
		// SQLiteDatabase.insert returns -1 on failure, so -1 is returned when the row is not
		// stored.
		long rowId = -1;
		db = h_helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("PackID", Item.getPackID());
		values.put("ImgUrl", Item.getImgUrl());
		values.put("Title",Item.getTitle());
		values.put("Time", Item.getTime());
		rowId = db.insert("t_history_detail", null, values);
		db.close();
		return rowId;
	}

	/*
	 * 删除所有数据
	 */
	public boolean DeleteAll() {
		boolean isDelete = false;
		db = h_helper.getWritableDatabase();
		long del = db.delete("t_history_detail", null, null);
		// The result is false when nothing was deleted, including when the table was already
		// empty.
		if (del > 0) {
			isDelete = true;
		}
		return isDelete;
	}

	/*
	 * 根据PackID删除数据
	 */
	public boolean DelateById(String PackID) {
		boolean isDelete = false;
		db = h_helper.getWritableDatabase();
		// Every row with this PackID is removed, not only the newest one.
		long del = db.delete("t_history_detail", "PackID=?", new String[] { String.valueOf(PackID) });
		if (del > 0) {
			isDelete = true;
		}
		return isDelete;
	}

}
