/*
 * Stores push messages in the push_table table of the database opened through PushMessageDBHelper,
 * and reads them back as PushBean objects. Each method gets a fresh SQLiteDatabase from the helper
 * and keeps it in the shared db field, so the field holds whatever handle the most recent call
 * opened. Insert closes its handle after writing, while the lookup, list and delete methods leave
 * theirs open. GetAllPushMessage returns rows newest first by ordering on the _id column.
 */
package com.baidu.vshixj.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class PushDao {
	PushMessageDBHelper db_helper = null;
	/**
	 * Reassigned by every method except the constructor, so its value between calls depends on
	 * which method ran last.
	 */
	SQLiteDatabase db;
	public PushDao(Context context) {
		db_helper = new PushMessageDBHelper(context);
	}

	// 添加一条数据
	public long Insert(PushBean push) {
		long rowId = 0;
		 db = db_helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("ID", push.getID());
		values.put("Title", push.getTitle());
		values.put("content", push.getContent());
		values.put("date", push.getDate());
		values.put("nvid", push.getNvid());
		values.put("itype", push.getItype());
		// insert returns the new row ID, or -1 when SQLite rejects the row, and that value goes
		// straight back to the caller.
		rowId = db.insert("push_table", null, values);
		db.close();
		return rowId;
	}

	public boolean Isexist(String id) {
		// Becomes true only when a row with this ID exists and that row's first column reads as an
		// integer above zero; no match, or any exception, leaves it false.
		boolean isexist = false;
		db= db_helper.getReadableDatabase();
		try {
			String sql = "select * from push_table where ID=?";
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });
			if (cursor.moveToNext()){
				int count  = cursor.getInt(0);
				if(count>0){
					isexist= true;
					
				}else{
					isexist= false;
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isexist;
	}

	// 查询所有，出错时返回null
	public List<PushBean> GetAllPushMessage() {
		// Holds one PushBean per row. An empty table gives an empty list, while any exception
		// returns null instead, so callers must handle both.
		List<PushBean> alldata = new ArrayList<PushBean>();
		db = db_helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			// 所有字段
			cursor = db.query("push_table", new String[] { "ID", "Title",
					"content", "nvid", "itype", "date" }, null, null, null,
					null, "_id desc");
			// 游标移到下一位
			while (cursor.moveToNext()) {
				PushBean pushBean = new PushBean();
				pushBean.setID(cursor.getString(cursor.getColumnIndex("ID")));
				pushBean.setTitle(cursor.getString(cursor
						.getColumnIndex("Title")));
				pushBean.setContent(cursor.getString(cursor
						.getColumnIndex("content")));
				pushBean.setDate(cursor.getString(cursor.getColumnIndex("date")));
				pushBean.setItype(cursor.getString(cursor.getColumnIndex("itype")));
				pushBean.setNvid(cursor.getString(cursor.getColumnIndex("nvid")));
				alldata.add(pushBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on the normal path and on the exception path, so the cursor is closed even when
			// null is returned.
			if (cursor != null) {
				cursor.close();

			}
		}
		return alldata;
	}

	public boolean DeleteByID(String ID) {
		boolean isDelete = false;
		db = db_helper.getWritableDatabase();
		// Every row with this ID is removed in one call, and the method reports true whenever at
		// least one was deleted.
		long deleted = db.delete("push_table", "ID=?", new String[] { ID });
		if (deleted > 0) {
			isDelete = true;
		}
		return isDelete;
	}

	public boolean DeleteByconttent(String content) {
		boolean isDelete = false;
		db = db_helper.getWritableDatabase();
		// Matches the whole content text exactly, so several rows with identical content are all
		// removed together.
		long deleted = db.delete("push_table", "content=?", new String[] { content });
		if (deleted > 0) {
			isDelete = true;
		}
		return isDelete;
	}

}
