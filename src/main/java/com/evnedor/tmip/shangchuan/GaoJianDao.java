/*
 * Wraps the Tb_GaoJian DAO from DabaseHelper in one shared object that offers list queries,
 * insert, update, delete and a highest-id lookup. Every query sorts by id descending, so the
 * newest rows come first. Every method catches database errors itself: the list queries then
 * return null, the boolean methods return false and getMaxId returns -1.
 */
package com.evnedor.tmip.shangchuan;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class GaoJianDao {
	static GaoJianDao instance = null;
	DabaseHelper db = null;
	Dao<Tb_GaoJian, Integer> gaoJian = null;

	GaoJianDao(Context context) {
		try {
			db = DabaseHelper.getInstance(context);
			// If the DAO cannot be built, the error is only printed and gaoJian stays null.
			gaoJian = db.gaojianDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static GaoJianDao getInstance(Context context) {
		if (instance == null) {
			instance = new GaoJianDao(context);
		}

		return instance;
	}

	public List<Tb_GaoJian> query() {
		List<Tb_GaoJian> list = null;
		try {
			list = gaoJian.queryBuilder()
					.orderBy("id", false)
					.query();
		} catch (Exception e) {
			
		}
		return list;
	}

	public List<Tb_GaoJian> queryByID(String ID) {
		List<Tb_GaoJian> list = null;
		try {

			QueryBuilder<Tb_GaoJian, Integer> qb = gaoJian.queryBuilder();
			Where<Tb_GaoJian, Integer> where = qb.where();
			where.eq("id", ID);
			qb.orderBy("id", false);

			list = qb.query();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}
	public List<Tb_GaoJian> queryByUserId(String userId) {
		List<Tb_GaoJian> list = null;
		try {

			QueryBuilder<Tb_GaoJian, Integer> qb = gaoJian.queryBuilder();
			Where<Tb_GaoJian, Integer> where = qb.where();
			where.eq("userId", userId);
			qb.orderBy("id", false);

			list = qb.query();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	public List<Tb_GaoJian> queryByType(String type) {
		List<Tb_GaoJian> list = null;
		try {
			
			QueryBuilder<Tb_GaoJian, Integer> qb = gaoJian.queryBuilder();
			Where<Tb_GaoJian, Integer> where = qb.where();
			where.eq("type", type);
			qb.orderBy("id", false);
			
			list = qb.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	public List<Tb_GaoJian> queryByType(String type, String userId) {
		List<Tb_GaoJian> list = null;
		try {
			
			QueryBuilder<Tb_GaoJian, Integer> qb = gaoJian.queryBuilder();
			Where<Tb_GaoJian, Integer> where = qb.where();
			where.eq("type", type)
				 .and()
				 .eq("userId", userId);
			qb.orderBy("id", false);
			
			list = qb.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	public List<Tb_GaoJian> queryByType(String type, String Status, String userId) {
		List<Tb_GaoJian> list = null;
		try {
			
			QueryBuilder<Tb_GaoJian, Integer> qb = gaoJian.queryBuilder();
			// All three conditions must hold, and Status is compared with the isSubmit column
			// rather than the status column.
			Where<Tb_GaoJian, Integer> where = qb.where();
			where.eq("type", type)
			.and()
			.eq("userId", userId)
			.and()
			.eq("isSubmit", Status);
			qb.orderBy("id", false);
			
			list = qb.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}

	public boolean insert(Tb_GaoJian gaojian) {
		boolean result = false;
		if (gaojian != null) {
			try {
				// ORMLite writes the generated id back into gaojian, so the caller can read it
				// after a true result.
				gaoJian.create(gaojian);
				result = true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public boolean delete(Tb_GaoJian gaojian) {
		boolean result = false;
		if (gaojian != null) {
			try {
				// Looks rows up by the entity's id and deletes each match, so false means either
				// no row had that id or the lookup failed.
				List<Tb_GaoJian> list = gaoJian.queryForEq("id", gaojian.getId());
				if (list != null && list.size() > 0) {
					for(Tb_GaoJian tb_GaoJian : list){
						gaoJian.delete(tb_GaoJian);
					}
					result = true;
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public boolean update(Tb_GaoJian gaojian) {
		boolean result = false;

		if (gaojian != null) {
			try {
				// The count of changed rows is not checked, so true means only that no exception
				// occurred, even when no row had this id.
				gaoJian.update(gaojian);
				result = true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return result;
	}
	public int getMaxId(){
		int maxId = -1;
		QueryBuilder<Tb_GaoJian, Integer> qb = gaoJian.queryBuilder();
		// Descending order makes the first row the largest id: for ids 3, 7 and 5, queryForFirst
		// returns 7, and an empty table leaves -1.
		qb.orderBy("id", false);
		try {
			Tb_GaoJian tb = qb.queryForFirst();
			if(tb != null){
				maxId = tb.getId();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return maxId;
	}
}
