/*
 * Keeps one ORMLite-backed SQLite helper for the app and hands out cached DAOs for the Tb_GaoJian
 * and Tb_GaoJianDetail tables. Callers get the helper through getInstance and then ask it for a
 * DAO. onCreate builds both tables the first time the database file is opened. onUpgrade drops
 * both tables and rebuilds them whenever the version number rises.
 */
package com.evnedor.tmip.shangchuan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Name of the database file.
	 */
	static final String DATABASE_NAME = "journalist1.db";
	/**
	 * Any time you make changes to your database objects, you may have to
	 * increase the database version.
	 */
	static final int DATABASE_VERSION = 6;

    /**
     * Created on the first getInstance call; later calls reuse it and ignore the context they
     * pass.
     */
    static DabaseHelper instance  = null;
	
	/**
	 * Filled lazily by the DAO accessors below, so each table's DAO is built once per helper.
	 */
	Dao<Tb_GaoJian, Integer> gaojian = null;
	Dao<Tb_GaoJianDetail, Integer> gaojianDetail = null;
	
	DabaseHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
		
		
	}
	

	public static DabaseHelper getInstance(Context context){
		if(instance == null){
			instance = new DabaseHelper(context);
		}
		
		return instance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		
		try {
			TableUtils.createTable(connectionSource, Tb_GaoJian.class);
			TableUtils.createTable(connectionSource, Tb_GaoJianDetail.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		
		 
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		
		try {
			// Dropping with ignoreErrors true lets the rebuild continue when a table is absent,
			// but every stored row is discarded on each version bump.
			TableUtils.dropTable(connectionSource, Tb_GaoJian.class, true);
			TableUtils.dropTable(connectionSource, Tb_GaoJianDetail.class, true);
			onCreate(database);
		} catch (SQLException e) {

			e.printStackTrace();
		}

	}
	
	/**
	 * 稿件tb_gaojian
	 * @return
	 * @throws SQLException
	 */
	public Dao<Tb_GaoJian, Integer> gaojianDao() throws SQLException{
		if(gaojian == null){
			gaojian = getDao(Tb_GaoJian.class);
		}
		
		return gaojian;
	}
	
	/**
	 * 稿件详情表
	 * @return
	 * @throws SQLException
	 */
	public Dao<Tb_GaoJianDetail, Integer> gaojianDetailDao() throws SQLException{
		if(gaojianDetail == null){
			gaojianDetail = getDao(Tb_GaoJianDetail.class);
		}
		
		return gaojianDetail;
	}
	
	

}
