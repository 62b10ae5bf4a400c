/*
 * Creates and opens the SQLite database shoucang_xinxi.db at version 1, and defines its three
 * tables when the file is first made. SQLiteOpenHelper calls onCreate only when the database does
 * not exist yet, so each table gets an autoincrement _id key plus string columns. onUpgrade only
 * logs, so raising VERSION would leave existing tables as they are.
 */
package com.evnedor.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.j256.ormlite.dao.Dao;

public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DBNAME = "shoucang_xinxi.db";
	private static final int VERSION = 1;
	Dao<ShouCangXinXi, Integer> shouCangXinXiDao = null;

	/**
	 * 实例化此类 创建一个名字为shoucang_xinxi.db的数据库，数据库版本为1
	 * 
	 * @param context
	 */
	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	/**
	 * 创建表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// These column names must match the keys that ShouCang_XinXiDao puts into ContentValues
		// and reads back by name from cursors.
		db.execSQL("CREATE TABLE shoucang_xinxi"
				+ "(_id integer primary key autoincrement, "
				+ "RID varchar(500),"
				+ "EID varchar(500),"
				+ "Title varchar(500),"
				+ "ProductID varchar(500),"
				+ "IsPics varchar(500),"
				+ "PicsUrl varchar(5000) ,"
				+ "Other1 varchar(5000) ,"
				+ "SmallPicUrl varchar(500),"
				+ "ColId varchar(500),"
				+ "UserName varchar(100))");
		db.execSQL("CREATE TABLE shoucang(_id integer primary key autoincrement, newsID varchar(500), productID varchar(500))");
		db.execSQL("CREATE TABLE shoucang_pic(_id integer primary key autoincrement, UserName varchar(100), PicName varchar(500))");
		Log.i("sql", "成功");
	}

	/**
	 * 数据库版本升级时调用
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("sql", "onUpgrade成功");
	}

}
