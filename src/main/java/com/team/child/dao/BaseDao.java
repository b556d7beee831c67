/*
 * Gives each table-specific DAO the shared query, paging and delete logic over one DBHelper
 * obtained from the context. Subclasses supply the table name, save, update and extractData, which
 * turns the cursor's current row into a T. find passes every row through extractData, while query
 * stops after the first. The public find methods and findAll log query failures through ScLog and
 * return an empty list, so their callers never see an exception.
 */
package com.team.child.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.team.child.ScLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据访问基类
 *
 * @param <T> 需访问的数据类型
 */
public abstract class BaseDao<T> implements CursorDataExtractor<T> {


    protected Context context;
    protected DBHelper dbHelper;

    /**
     * A null context fails at once with NullPointerException, before DBHelper.getInstance is
     * reached.
     */
    public BaseDao(Context context) {
        if (context == null) {
            throw new NullPointerException("context should not be null");
        }

        this.context = context;
        dbHelper = DBHelper.getInstance(context);
    }

    /**
     *
     * @param sql sql查询语句
     * @param page 当前页id
     * @param pageSize 每页条数
     * @return 查询结果集
     */
    public List<T> find(String sql, int page, int pageSize) {
        // Pages count from 1. For example, page 3 with pageSize 20 gives offset 40, so rows 41 to
        // 60 of the inner query come back.
        int index = (page - 1) * pageSize;
        try {
            // Wrapping the caller's SQL as a subquery lets the limit and offset apply on top of
            // whatever ordering or conditions it already has.
            sql = "select * from (" + sql + ") limit " + pageSize + " offset " + index;

            return find(sql);
        } catch (Exception e) {
            e.printStackTrace();
            ScLog.getInstances().write(">>>BaseDao sql=" + sql + ",error=" + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * 执行数据查询，将查询结果映射为T对象列表
     *
     * @param sql 待执行的sql
     * @return 查询结果集
     */
    public List<T> find(String sql) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        try {
            return find(sqLiteDatabase, sql);
        } catch (Exception e) {
            e.printStackTrace();
            ScLog.getInstances().write(">>>BaseDao sql=" + sql + ",error=" + e.getMessage());
            return new ArrayList<>();
        }
    }


    /**
     * 执行数据查询，将查询结果映射为T对象列表
     *
     * @param sqLiteDatabase 待执行的SQLiteDatabase
     * @param sql            待执行的sql
     * @return 查询结果集
     */
    List<T> find(SQLiteDatabase sqLiteDatabase, String sql) throws Exception {
        Log.d("SQLiteDatabase Query", sql);

        List<T> resultList = new ArrayList<T>();

        // No selection arguments are bound, so any values must already be written into the SQL
        // text.
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    resultList.add(extractData(sqLiteDatabase, cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return resultList;
    }

    /**
     * 获取第一条数据
     *
     * @param sql sql
     * @return 对象
     */
    public T query(String sql) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        return query(sqLiteDatabase, sql);
    }

    /**
     * 获取第一条数据
     *
     * @param sqLiteDatabase 待执行的SQLiteDatabase
     * @param sql            待执行的sql
     * @return 对象
     */
    T query(SQLiteDatabase sqLiteDatabase, String sql) {
        // Returns null when the query yields no rows. Unlike find, this method does not catch
        // errors, so they reach the caller.
        T obj = null;

        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                obj = extractData(sqLiteDatabase, cursor);
            }
            cursor.close();
        }

        return obj;
    }

    /**
     * 判断指定对象是否为空
     *
     * @param object 待判断的对象
     * @return 对象为空返回true，否则返回false
     */
    protected static boolean isNull(Object object) {
        // Only null or an empty List counts as empty. A non-empty List, or any other non-null
        // object, counts as present.
        boolean isNull = false;
        if (object != null) {
            if (object instanceof List<?>) {
                if (((List<?>) object).size() == 0) {
                    isNull = true;
                } else {
                    isNull = false;
                }
            }
        } else {
            isNull = true;
        }

        return isNull;
    }

    /**
     * 保存数据对象
     *
     * @param t 数据对象
     */
    public abstract void save(T t);

    /**
     * 更新数据对象
     *
     * @param t 数据对象
     * @return 受影响的行数
     */
    public abstract int update(T t);

    public int delete(int typeid) {
        // An id of zero or below returns -1 without touching the database. Otherwise the result is
        // the number of rows removed, which is 0 when none match.
        if (typeid <= 0) return -1;
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();


        return sqLiteDatabase.delete(getTableName(), "id = " + typeid, null);
    }

    public int deleteAll() {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();


        // The clause 1 = 1 matches every row, and the return value is the number of rows removed.
        return sqLiteDatabase.delete(getTableName(), "1 = 1", null);
    }

    public List<T> findAll() {
        String sql="";
        try {
            sql = "select * from " + getTableName();

            return find(sql);
        } catch (Exception e) {
            e.printStackTrace();
            ScLog.getInstances().write(">>>BaseDao sql=" + sql + ",error=" + e.getMessage());
            return new ArrayList<>();
        }

    }

    protected abstract String getTableName();

    public DBHelper getDbHelper() {
        return dbHelper;
    }

    public void setDbHelper(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

}
