/*
 * Reads and writes rows of the Tb_GaoJian table through one ORMLite Dao, which the shared instance
 * fetches from DabaseHelper when getInstance is first called. Each query method builds a
 * QueryBuilder, joins its equality filters with AND, sorts the rows and returns the list. A query
 * that throws returns null, so callers must tell null (failure) apart from an empty list (no
 * match). Deletes first fetch the matching rows with queryForEq and then delete them one by one,
 * and write methods report success as a boolean instead of throwing SQLException.
 */
package com.evnedor.tmip.zshangchuan.dbdao;

import android.content.Context;

import com.evnedor.tmip.zshangchuan.db.DabaseHelper;
import com.evnedor.tmip.zshangchuan.dbtable.Tb_GaoJian;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class GaoJianDao {

    /**
     * Created by the first getInstance call; every later call returns this object whatever Context
     * is passed.
     */
    static GaoJianDao instance = null;                // 单例对象
    DabaseHelper db = null;                                // 数据库帮助对象
    /**
     * Stays null if the helper throws in the constructor. The query methods then return null
     * through their catch-all, while insert, delete, delete1, delete2, update and getMaxId catch
     * only SQLException and let the NullPointerException reach the caller.
     */
    Dao<Tb_GaoJian, Integer> gaoJian = null;                // Tb_GaoJian的Dao对象

    // 构造函数
    GaoJianDao(Context context) {
        try {
            db = DabaseHelper.getInstance(context);
            gaoJian = db.gaojianDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 获取该Dao的一个实例
    public static GaoJianDao getInstance(Context context) {
        if (instance == null) {
            instance = new GaoJianDao(context);
        }
        return instance;
    }

    public List<Tb_GaoJian> queryByPath(String path) {
        List<Tb_GaoJian> list = null;
        try {
            QueryBuilder<Tb_GaoJian, Integer> qb = gaoJian.queryBuilder();
            qb.where().eq("path", path);
            // Passing false sorts in descending order, so the highest id comes first; the other
            // id-sorted queries below use the same order.
            qb.orderBy("id", false);
            list = qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<Tb_GaoJian> query() {
        List<Tb_GaoJian> list = null;
        try {
            // Unlike the other queries, this one drops the exception without printing it; a
            // failure still yields null.
            list = gaoJian.queryBuilder().orderBy("id", false).query();
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * 根据ID和保存标志来查找
     * @param ID
     * @param saveflag
     * @return
     */
    public List<Tb_GaoJian> queryByID(String ID, int saveflag) {
        List<Tb_GaoJian> list = null;
        try {
            QueryBuilder<Tb_GaoJian, Integer> qb = gaoJian.queryBuilder();
            // Both conditions must hold, so a row with the right id but a different saveflag is
            // not returned.
            qb.where().eq("id", ID).and().eq("saveflag", saveflag);
            qb.orderBy("id", false);
            list = qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据保存目录来查找
     * @param savedate
     * @return
     */
    public List<Tb_GaoJian> queryBydate(String savedate) {
        List<Tb_GaoJian> list = null;
        try {
            QueryBuilder<Tb_GaoJian, Integer> qb = gaoJian.queryBuilder();
            qb.where().eq("saveDate", savedate);
            // Every matched row shares the same saveDate, so this sort does not set their order
            // relative to each other.
            qb.orderBy("saveDate", false);
            list = qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same lookup as queryByID without the saveflag condition, so rows with any saveflag are
     * returned.
     */
    public List<Tb_GaoJian> queryByID1(String ID) {
        List<Tb_GaoJian> list = null;
        try {
            QueryBuilder<Tb_GaoJian, Integer> qb = gaoJian.queryBuilder();
            qb.where().eq("id", ID);
            qb.orderBy("id", false);
            list = qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据用户id来查找
     *
     * @param userId
     * @return
     */
    public List<Tb_GaoJian> queryByUserId(String userId) {
        List<Tb_GaoJian> list = null;
        try {
            QueryBuilder<Tb_GaoJian, Integer> qb = gaoJian.queryBuilder();
            qb.where().eq("userId", userId);
            qb.orderBy("id", false);
            list = qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据用户id来查找
     *
     * @param userId
     * @return
     */
    public List<Tb_GaoJian> queryByUserIdAndSf(String userId, int saveflag) {
        List<Tb_GaoJian> list = null;
        try {
            QueryBuilder<Tb_GaoJian, Integer> qb = gaoJian.queryBuilder();
            qb.where().eq("userId", userId).and()
                    .eq("saveflag", saveflag);
            qb.orderBy("id", false);
            list = qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * 根据上传类型来查找
     *
     * @param type
     * @return
     */
    public List<Tb_GaoJian> queryByType(String type) {
        List<Tb_GaoJian> list = null;
        try {
            QueryBuilder<Tb_GaoJian, Integer> qb = gaoJian.queryBuilder();
            qb.where().eq("type", type);
            qb.orderBy("id", false);
            list = qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据上传类型来查找
     *
     * @param type,userId
     * @return
     */
    public List<Tb_GaoJian> queryByType(String type, String userId) {
        List<Tb_GaoJian> list = null;
        try {
            QueryBuilder<Tb_GaoJian, Integer> qb = gaoJian.queryBuilder();
            qb.where().eq("type", type).and().eq("userId", userId);
            qb.orderBy("id", false);
            list = qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Status is matched against the isSubmit column, and the filters run in the order type,
     * userId, isSubmit, which differs from the parameter order.
     */
    public List<Tb_GaoJian> queryByType(String type, String Status, String userId) {
        List<Tb_GaoJian> list = null;
        try {
            QueryBuilder<Tb_GaoJian, Integer> qb = gaoJian.queryBuilder();
            qb.where().eq("type", type).and().eq("userId", userId).and().eq("isSubmit", Status);
            qb.orderBy("id", false);
            list = qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取等待详情
     *
     * @param isWait
     * @param userId
     * @return
     */
    public List<Tb_GaoJian> queryByWaiting(String isWait, String userId) {
        List<Tb_GaoJian> list = null;
        try {
            QueryBuilder<Tb_GaoJian, Integer> qb = gaoJian.queryBuilder();
            // Rows whose triggerTime is null are left out, and Boolean.TRUE sorts in ascending
            // order, so the earliest triggerTime comes first.
            qb.where().eq("isWait", isWait).and().eq("userId", userId)
                    .and().isNotNull("triggerTime");
            qb.orderBy("triggerTime", Boolean.TRUE);
            list = qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns false for a null argument or when create throws SQLException.
     */
    public boolean insert(Tb_GaoJian gaojian) {
        boolean result = false;
        if (gaojian != null) {
            try {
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
                // Looks up stored rows by the passed object's id rather than deleting the object
                // itself. It therefore returns false when no stored row has that id, for example
                // when the row was already deleted.
                List<Tb_GaoJian> list = gaoJian.queryForEq("id", gaojian.getId());
                if (list != null && list.size() > 0) {
                    for (Tb_GaoJian tb : list) {
                        gaoJian.delete(tb);
                    }
                    result = true;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Description:删除图集保存目录
     * @param savedate
     * @return
     */
    public boolean delete2(String savedate) {
        boolean result = false;
        try {
            // Removes every row stored under this saveDate and returns false when there are none.
            // If a delete throws partway through, the earlier rows stay deleted and false is still
            // returned, because result is set only after the loop.
            List<Tb_GaoJian> list = gaoJian.queryForEq("saveDate", savedate);
            if (list != null && list.size() > 0) {
                for (Tb_GaoJian tb : list) {
                    gaoJian.delete(tb);
                }
                result = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Description:删除图集图
     * @param gaojian
     * @return
     */
    public boolean delete1(Tb_GaoJian gaojian) {
        boolean result = false;
        if (gaojian != null) {
            try {
                // Deletes by the row's saveDate, so every other row that shares that saveDate is
                // removed as well, not only this one.
                List<Tb_GaoJian> list = gaoJian.queryForEq("saveDate", gaojian.getSaveDate());
                if (list != null && list.size() > 0) {
                    for (Tb_GaoJian tb : list) {
                        gaoJian.delete(tb);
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
                // Dao.update returns the number of changed rows, which is ignored here, so true is
                // returned even when no stored row matched the id.
                gaoJian.update(gaojian);
                result = true;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 查询ID为最大的
     *
     * @return
     */
    public int getMaxId() {
        // Stays -1 when the table is empty or the query throws SQLException.
        int maxid = -1;
        QueryBuilder<Tb_GaoJian, Integer> qb = gaoJian.queryBuilder();
        qb.orderBy("id", false);
        try {
            // With stored ids 3, 7 and 5, the descending sort puts 7 first, so queryForFirst
            // returns that row and the method returns 7.
            Tb_GaoJian tb = qb.queryForFirst();
            if (tb != null) {
                maxid = tb.getId();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return maxid;
    }
}
