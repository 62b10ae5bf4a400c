/*
 * Adds, lists, looks up and deletes favourites in the shoucang_xinxi table through DBOpenHelper.
 * The two insert methods fill the same ten columns, writing empty strings into the ones their kind
 * of entry does not use. The IsPics value then acts as the tag that getBytag and
 * deteleByRIDandIsPics filter on. Every method reopens the database into the shared db field, and
 * CloseDB closes whichever handle was opened last, so it needs an earlier call to have set it.
 * Reads return either a Cursor the caller must close or ShouCangXinXi objects built from rows.
 */
package com.evnedor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ShouCang_XinXiDao {
	private DBOpenHelper helper;// 用于调用SQLiteDatabase对象
	private SQLiteDatabase db;// SQLiteDatabase对象

	public ShouCang_XinXiDao(Context context) {
		helper = new DBOpenHelper(context);// 实例化DBOpenHelper对象
	}

	/*
	 * 关闭数据库方法
	 */
	public void CloseDB() {
		if (db.isOpen()) {// 判断SQLiteDatabase对象是否连接 true：已连接,false：已断开连接
			db.close();// 关闭SQLiteDatabase对象
		}

	}

	/*
	 * 增加收藏图集
	 * 
	 * @param RID 图集ID 必填
	 * 
	 * @return long 返回数据库中的编号,如果为-1则添加失败，否则就是行号
	 */
	public long addTuJi(String RID, String Title, String IsPics,
			String PicsUrl, String SmallPicUrl, String Other1, String UserName) {
		// A picture-set entry leaves EID, ProductID and ColId empty. The result is the new row ID,
		// or -1 if the insert fails, and the handle stays open.
		db = helper.getWritableDatabase();// 获取可读可写的SQLiteDatabase对象
		ContentValues values = new ContentValues();// 返回/设置与表行列匹配的数据值
		values.put("RID", RID);// 添加RID
		values.put("EID", "");
		values.put("Title", Title);
		values.put("ProductID", "");
		values.put("IsPics", IsPics);
		values.put("PicsUrl", PicsUrl);
		values.put("Other1", Other1);
		values.put("SmallPicUrl", SmallPicUrl);
		values.put("ColId", "");
		values.put("UserName", UserName);
		return db.insert("shoucang_xinxi", "_id", values);// 插入
	}

	/*
	 * 增加收藏新闻
	 */
	public long addNew(String RID, String Title, String ColId,
			String SmallPicUrl, String Other1, String EID, String UserName) {
		// A news entry leaves ProductID, IsPics and PicsUrl empty, so its IsPics is the empty
		// string; getBytag("") would match it and getBytag("1") would not.
		db = helper.getWritableDatabase();// 获取可读可写的SQLiteDatabase对象
		ContentValues values = new ContentValues();// 返回/设置与表行列匹配的数据值
		values.put("RID", RID);// 添加RID
		values.put("EID", EID);
		values.put("Title", Title);
		values.put("ProductID", "");
		values.put("IsPics", "");
		values.put("PicsUrl", "");
		values.put("Other1", Other1);
		values.put("SmallPicUrl", SmallPicUrl);
		values.put("ColId", ColId);
		values.put("UserName", UserName);
		return db.insert("shoucang_xinxi", "_id", values);// 插入
	}

	/*
	 * 获取所有收藏
	 */
	public Cursor getAll() {
		// If opening or querying throws, the exception is printed and null is returned, so callers
		// must check before iterating. Otherwise rows come newest first.
		Cursor cursor = null;// 游标(功能类似JDBC中的ResultSet)
		try {
			db = helper.getReadableDatabase();// 获取可读的SQLiteDatabase对象
			cursor = db.query(
					"shoucang_xinxi",
					new String[] { "_id", "RID", "EID", "Title", "ProductID",
							"IsPics", "PicsUrl", "Other1", "SmallPicUrl",
							"ColId", "UserName" }, null, null, null, null,
					"_id desc");// 查询
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/*
	 * 根据RID获取产品信息（取第一条）
	 * 
	 * @param RID 新闻ID 必填
	 * 
	 * @return ShouCangXinXi 收藏对象
	 */
	public ShouCangXinXi getByRID(String RID) {
		ShouCangXinXi shouCangXinXi = null;
		try {
			db = helper.getReadableDatabase();
			// RID is selected twice. Both columns carry the same value, so whichever index
			// getColumnIndex picks gives the same string.
			Cursor cursor = db
					.rawQuery(
							"select _id,RID, RID, EID, Title, ProductID, IsPics,PicsUrl, Other1, SmallPicUrl, ColId, UserName from shoucang_xinxi where RID=?",
							new String[] { RID });
			// Only the first matching row is read, and no ORDER BY fixes which row that is when
			// several share the RID. No match or an exception yields null.
			if (cursor.moveToNext()) {
				shouCangXinXi = new ShouCangXinXi(cursor.getString(cursor
						.getColumnIndex("_id")), cursor.getString(cursor
						.getColumnIndex("RID")), cursor.getString(cursor
						.getColumnIndex("EID")), cursor.getString(cursor
						.getColumnIndex("Title")), cursor.getString(cursor.getColumnIndex("ProductID")),
						cursor.getString(cursor.getColumnIndex("IsPics")),
						cursor.getString(cursor.getColumnIndex("PicsUrl")),
						cursor.getString(cursor.getColumnIndex("Other1")),
						cursor.getString(cursor.getColumnIndex("SmallPicUrl")),
						cursor.getString(cursor.getColumnIndex("ColId")),
						cursor.getString(cursor.getColumnIndex("UserName")));
			}

		} catch (Exception e) {
			e.printStackTrace();
			shouCangXinXi = null;
		}
		return shouCangXinXi;
	}
	
	
	/*
	 * 根据标志获取产品信息
	 * @param tag 标志  必填
	 * @return List<ShouCangXinXi> 收藏对象列表
	 */
	public List<ShouCangXinXi> getBytag(String tag) {
		// Stays empty when no row has this IsPics value, and is replaced by null if anything
		// throws.
		List<ShouCangXinXi> list = new ArrayList<ShouCangXinXi>();
		ShouCangXinXi shouCangXinXi = null;
		try {
			db = helper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"select _id,RID, RID, EID, Title, ProductID, IsPics,PicsUrl, Other1, SmallPicUrl, ColId, UserName from shoucang_xinxi where IsPics=?",
							new String[] { tag });
			while (cursor.moveToNext()) {
				shouCangXinXi = new ShouCangXinXi(cursor.getString(cursor
						.getColumnIndex("_id")), cursor.getString(cursor
						.getColumnIndex("RID")), cursor.getString(cursor
						.getColumnIndex("EID")), cursor.getString(cursor
						.getColumnIndex("Title")), cursor.getString(cursor.getColumnIndex("ProductID")),
						cursor.getString(cursor.getColumnIndex("IsPics")),
						cursor.getString(cursor.getColumnIndex("PicsUrl")),
						cursor.getString(cursor.getColumnIndex("Other1")),
						cursor.getString(cursor.getColumnIndex("SmallPicUrl")),
						cursor.getString(cursor.getColumnIndex("ColId")),
						cursor.getString(cursor.getColumnIndex("UserName")));
				list.add(shouCangXinXi);
			}
			// The database is closed on both the success path and the exception path here, unlike
			// getByRID, which leaves it open.
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
			db.close();
			list = null;
		}
		return list;
	}
	/*
	 * 根据RID删除产品信息
	 * @param RID 收藏ID  
	 * @return boolean
	 */
	public boolean deteleByRID(String RID) {
		boolean state = false;
		int deleted=0;
		// An empty RID skips the database and returns false. A null RID throws here, because
		// length() is called before any check.
		if (RID.length() > 0) {
			try {
				db = helper.getWritableDatabase();
				// The delete runs in a transaction. If it throws, setTransactionSuccessful is
				// skipped, endTransaction rolls back, and deleted is reset to 0, so the method returns
				// false.
				db.beginTransaction();
				deleted = db.delete("shoucang_xinxi", "RID = ?", new String[] { RID });// 执行删除
				// 数据库事务设置为成功，代表可以提交事务当中的所有sql语句，如果没有提交则所有语句回滚
				db.setTransactionSuccessful();
			} catch (Exception e) {
				deleted = 0;
				e.printStackTrace();
			}
			db.endTransaction();
			// A count of zero, whether from no matching row or from the caught exception, is
			// reported as false.
			if(deleted>0){
				state = true;
			}
		}
		return state;
	}
	
	/*
	 * 根据RID和标识信息删除收藏 
	 * @param RID 收藏ID
	 * @param IsPics 标志  
	 * @return boolean
	 */
	public boolean deteleByRIDandIsPics(String RID,String IsPics){
		boolean state = false;
		int deleted=0;
		if (RID.length() > 0) {
			try {
				db = helper.getWritableDatabase();
				db.beginTransaction();
				// Both conditions must hold. For example, RID "5" with IsPics "1" removes only the
				// picture-set row and keeps a news row with RID "5", whose IsPics is "".
				deleted = db.delete("shoucang_xinxi", "RID = ? and IsPics = ?", new String[] { RID, IsPics });// 执行删除
				// 数据库事务设置为成功，代表可以提交事务当中的所有sql语句，如果没有提交则所有语句回滚
				db.setTransactionSuccessful();
			} catch (Exception e) {
				deleted = 0;
				e.printStackTrace();
			}
			// As in deteleByRID, this commits only if setTransactionSuccessful was reached;
			// otherwise the delete is rolled back and deleted is already 0.
			db.endTransaction();
			if(deleted>0){
				state = true;
			}
		}
		return state;
	}
	
}
