package com.evnedor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ShouCangPicDao {

	private DBOpenHelper helper;// 用于调用SQLiteDatabase对象
	private SQLiteDatabase db;// SQLiteDatabase对象

	public ShouCangPicDao(Context context) {
		helper = new DBOpenHelper(context);// 实例化DBOpenHelper对象
	}

	/*
	 * 关闭数据库方法
	 */
	public void CloseDB() {
		// Needs an earlier getAll or add to have set db, or this throws NullPointerException.
		if (db.isOpen()) {// 判断SQLiteDatabase对象是否连接 true：已连接,false：已断开连接
			db.close();// 关闭SQLiteDatabase对象
		}

	}

	/*
	 * 获取所有的收藏信息
	 * 
	 * @return Cursor 含"_id", "UserName", "PicName"三列数据
	 */
	public Cursor getAll() {
		// Returns null when the query throws. The caller owns the returned cursor and must close
		// it.
		Cursor cursor = null;// 游标(功能类似JDBC中的ResultSet)
		try {
			db = helper.getReadableDatabase();// 获取可读的SQLiteDatabase对象
			cursor = db.query("shoucang_pic", new String[] { "_id",
					"UserName", "PicName" }, null, null, null, null,
					"_id desc");// 查询
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/*
	 * 增加收藏
	 * 
	 * @param UserName 用户名
	 * 
	 * @param PicName 图片名
	 * 
	 * @return long 返回数据库中的编号,如果为-1则添加失败，否则就是行号
	 */
	public long add(String UserName, String PicName) {
		long Rowid;
		db = helper.getWritableDatabase();// 获取可读可写的SQLiteDatabase对象
		ContentValues values = new ContentValues();// 返回/设置与表行列匹配的数据值
		values.put("UserName", UserName);// 添加UserName
		values.put("PicName", PicName);// 添加PicName
		// "_id" as the null-column hack keeps an empty values set insertable.
		Rowid = db.insert("shoucang_pic", "_id", values);// 插入
		Log.i("sql", "tianjiachengle");
		return Rowid;
	}

}
