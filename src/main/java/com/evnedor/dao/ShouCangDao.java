package com.evnedor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/*
 * 收藏功能DAO
 * 包含方法：
 * 		构造方法 ShouCangDao(Context context)
 * 		关闭数据库 CloseDB()
 * 		获取所有的收藏过的ID Cursor getAll()
 * 		根据新闻ID查询该ID有没有被收藏 Cursor getByNewsTD(String newsID)
 * 		根据新闻ID和产品ID收藏 long add(String newsID,String productID)
 */

public class ShouCangDao {

	/**
	 * The three DAOs in this package each build their own DBOpenHelper on shoucang_xinxi.db.
	 */
	private DBOpenHelper helper;//用于调用SQLiteDatabase对象
	private SQLiteDatabase db;//SQLiteDatabase对象

	public ShouCangDao(Context context) {
		helper = new DBOpenHelper(context);//实例化DBOpenHelper对象
	}

	/*
	 * 关闭数据库方法
	 */
	public void CloseDB() {
		// Needs an earlier getAll, getByNewsTD or add to have set db, or this throws
		// NullPointerException.
		if (db.isOpen()) {//判断SQLiteDatabase对象是否连接  true：已连接,false：已断开连接
			db.close();//关闭SQLiteDatabase对象
		}

	}
/*
 * 获取所有的收藏信息
 * @return Cursor 含"_id", "newsID", "productID"三个存放ID的数据
 */
	public Cursor getAll() {
		// Returns null if the query throws. The caller must check for null and close the cursor it
		// gets.
		Cursor cursor = null;//游标(功能类似JDBC中的ResultSet)
		try {
			db = helper.getReadableDatabase();//获取可读的SQLiteDatabase对象
			cursor = db.query("shoucang", new String[] { "_id", "newsID", "productID" }, null, null, null, null,
					"_id desc");//查询
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/*
	 * 根据新闻ID获取产品ID
	 * @param newsID 新闻ID  必填
	 * @return Cursor 游标(功能类似JDBC中的ResultSet)
	 */
	public Cursor getByNewsTD(String newsID) {
		Cursor cursor=null;
		try{
			db = helper.getReadableDatabase();
			// An empty cursor means this newsID has no row. Results come newest first.
			cursor=db.rawQuery("select _id,productID from shoucang where newsID=? order by _id desc", new String[]{newsID});
			Log.i("sql", "查选呵呵");
		}catch(Exception e){
			e.printStackTrace();
			Log.i("sql", "查选失败");
		}
		return cursor;
	}

	
	/*
	 * 增加收藏
	 * @param newsID 新闻ID  必填
	 * @param productID 产品ID  必填
	 * @return long 返回数据库中的编号,如果为-1则添加失败，否则就是行号
	 */
	public long add(String newsID, String productID) {
		long Rowid;
		db=helper.getWritableDatabase();//获取可读可写的SQLiteDatabase对象
		ContentValues values=new ContentValues();//返回/设置与表行列匹配的数据值
		values.put("newsID", newsID);//添加newsID
		values.put("productID",productID);//添加productID
		// Passing "_id" as the null-column hack lets insert still write a row if values were ever
		// empty.
		Rowid=db.insert("shoucang", "_id",values);//插入
		Log.i("sql", "tianjiachengle");
		return Rowid;
	}
	
	
}
