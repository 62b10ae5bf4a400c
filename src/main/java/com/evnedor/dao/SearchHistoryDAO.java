/*
 * Keeps a list of search strings in seach_table, opened through SeachDBOpenHelper. Each method
 * reopens the database into the shared db field. insert, deleteAll and selectAll close it again
 * before returning, but deleteRow leaves it open. closedb reads db directly, so another method
 * must have set the field first.
 */
package com.evnedor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/*
 * 本类：1、负责管理数据库增加、删除、查询功能的编写
 */
public class SearchHistoryDAO {
		private SeachDBOpenHelper dbhelper;
		private SQLiteDatabase db;
		
		/*
		 * 性质：方法
		 * 作用：获取DBOpenHelper对象
		 */
		public SearchHistoryDAO(Context context){
			dbhelper=new SeachDBOpenHelper(context);
		}
		
		/*
		 * 性质：方法
		 * 作用：增加一条搜索记录
		 */
		public long insert(String seach)
		{
			long rowId;
			db = dbhelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("content", seach);
			 rowId=db.insert("seach_table", null, values);
			db.close();
			return rowId;
		}
		
		/*
		 * 性质：方法
		 * 作用：删除所有的数据
		 */
		public void deleteAll(){
			db = dbhelper.getWritableDatabase();
			db.execSQL("delete from seach_table");
			db.close();
		}
		
		/*
		 * 性质：方法
		 * 作用：更新一条数据（未实现）
		 */
		public void update(){
			
		}
		
		/*
		 * 性质：方法
		 * 作用：按内容删除一条搜索记录
		 */
		public long deleteRow(String search){
			db =dbhelper.getWritableDatabase();
			// Returns the number of rows removed, and every row with exactly this content goes, so
			// duplicate entries are cleared together.
			return db.delete("seach_table", "content=?", new String[] { String.valueOf(search) });
			
		}
		
		/*
		 * 性质：方法
		 * 作用：查询所有搜索到的记录的名称
		 */
		public List<String> selectAll(){
			List<String> listbean  = new ArrayList<String>();
			
			db = dbhelper.getReadableDatabase();
			Cursor cursor = null;
			try{	
				cursor = db.query("seach_table", new String[]{"content"}, null,null, null, null, null);
				while(cursor.moveToNext()){
					
					String content = cursor.getString(cursor.getColumnIndex("content"));
					// Rows whose content is null are skipped, so the list can be shorter than the
					// row count.
					if(content!=null){
						listbean.add(content);
					}
					
					
				}
			}catch(Exception e){
				// Any query error returns null instead of a list, and the finally block still
				// runs.
				return null;
			}finally{
				// The database is closed here only when a cursor was obtained.
				if(cursor!=null){
					cursor.close();
					db.close();
				}
			}
			return listbean;
		}
		
		/*
		 * 性质：方法
		 * 作用：关闭数据库
		 */
		public void closedb(){
			if(db.isOpen()){
				db.close();
			}
			
		}
}
