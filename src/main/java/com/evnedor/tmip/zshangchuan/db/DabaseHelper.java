/*
 * Opens one SQLite database holding the Tb_GaoJian table. It creates the table on first open,
 * recreates it on a version change, and hands out one cached DAO for it.
 */
package com.evnedor.tmip.zshangchuan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evnedor.tmip.zshangchuan.dbtable.Tb_GaoJian;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * ORMLite helper for the upload queue (Tb_GaoJian). Callers share one instance through getInstance.
 */
public class DabaseHelper extends OrmLiteSqliteOpenHelper {

	static final String DATABASE_NAME = "zshangchuan.db";
	static final int DATABASE_VERSION = 1;

	/**
	 * Created on the first getInstance call from the application context, so the shared helper
	 * holds no activity.
	 */
	static DabaseHelper instance = null;

	Dao<Tb_GaoJian, Integer> gaojian = null;

	DabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static DabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Tb_GaoJian.class);
		} catch (SQLException e) {
			// A failure is only printed, so the database still opens, but without the table.
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Dropping the table discards every queued upload; the true flag ignores errors if the
			// table is absent.
			TableUtils.dropTable(connectionSource, Tb_GaoJian.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public Dao<Tb_GaoJian, Integer> gaojianDao() throws SQLException {
		// The DAO is built on the first call and reused by later calls.
		if (gaojian == null) {
			gaojian = getDao(Tb_GaoJian.class);
		}
		return gaojian;
	}
}
