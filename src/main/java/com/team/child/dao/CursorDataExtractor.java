/*
 * Contract for turning the cursor's current row into one object of type T.
 */
package com.team.child.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 解析数据库中查询得来的数据
 */
public interface CursorDataExtractor<T> {
	T extractData(SQLiteDatabase sqLiteDatabase, Cursor cursor);
}
