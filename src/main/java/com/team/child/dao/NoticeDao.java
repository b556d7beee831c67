/*
 * Stores notices in the notice table and splits them by the state column, which the query methods
 * treat as 0 or 1. save inserts a notice and lets the database assign the id. update rewrites
 * title, detail, state and type on the row with the notice's id. The overloads taking xxtype
 * narrow either list to one notice type.
 */
package com.team.child.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.team.child.model.Notice;

import java.util.List;

public class NoticeDao extends BaseDao<Notice> {
	
	public NoticeDao(Context context) {
		super(context);
	}

	@Override
	public Notice extractData(SQLiteDatabase sqLiteDatabase, Cursor cursor) {
		Notice notice = new Notice();
		notice.setId(cursor.getInt(cursor.getColumnIndex("id")));
		notice.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		notice.setDetail(cursor.getString(cursor.getColumnIndex("detail")));
		notice.setState(cursor.getInt(cursor.getColumnIndex("state")));
		notice.setXxtype(cursor.getString(cursor.getColumnIndex("xxtype")));
		return notice;
	}

	@Override
	public void save(Notice t) {
		if (!isNull(t)) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("title", t.getTitle());
			values.put("detail", t.getDetail());
			values.put("state", t.getState());
			values.put("xxtype", t.getXxtype());
			db.insert(getTableName(), null, values);
		}
	}

	@Override
	public int update(Notice t) {
		// Stays 0 when t is null per isNull. Otherwise it becomes the number of rows whose id
		// equals t.getId().
		int rows = 0;
		if (!isNull(t)) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put("title", t.getTitle());
				values.put("detail", t.getDetail());
				values.put("state", t.getState());
				values.put("xxtype", t.getXxtype());
				// The numeric id is concatenated without quotes, and the transaction commits only
				// after this update returns without throwing.
				rows = db.update(getTableName(), values, "id = " + t.getId(), null);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return rows;
	}

	@Override
	protected String getTableName() {
		return "notice";
	}
	
	/**
	 * Rows whose state is anything other than 0 or 1 appear in neither this list nor
	 * getReadNotice.
	 */
	public List<Notice> getUnreadNotice(){
		String sql = "select * from "+getTableName()+" where state = 0";
		return find(sql);
	}
	public List<Notice> getReadNotice(){
		String sql = "select * from "+getTableName()+" where state = 1";
		return find(sql);
	}

	public List<Notice> getUnreadNotice(String xxtype){
		// Quotes in the type are doubled so it stays inside the SQL literal, and the type must
		// match exactly, with no trimming.
		String safeType = xxtype == null ? null : xxtype.replace("'", "''");
		String sql = "select * from "+getTableName()+" where state = 0 and xxtype='"+safeType+"'";
		return find(sql);
	}
	public List<Notice> getReadNotice(String xxtype){
		String safeType = xxtype == null ? null : xxtype.replace("'", "''");
		String sql = "select * from "+getTableName()+" where state = 1 and xxtype='"+safeType+"'";
		return find(sql);
	}
}
