/*
 * Stores check-in photo records in the checkinfo table and reads them back filtered by user, cid
 * and check number. save inserts a row from a Checkphoto, and extractData rebuilds one from a
 * cursor. query builds a filtered select that the inherited find turns into a list.
 */
package com.team.child.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.team.child.model.Checkphoto;

import java.util.List;

/**
 * 巡店照片签到表
 */
public class CheckPhotoDao extends BaseDao<Checkphoto> {

	public CheckPhotoDao(Context context) {
		super(context);
	}

	@Override
	public Checkphoto extractData(SQLiteDatabase sqLiteDatabase, Cursor cursor) {
		Checkphoto photo = new Checkphoto();
		photo.setChecknum(cursor.getInt(cursor.getColumnIndex("checknum")));
		photo.setId(cursor.getInt(cursor.getColumnIndex("id")));
		photo.setPhotopath(cursor.getString(cursor.getColumnIndex("photopath")));
		photo.setPhototime(cursor.getString(cursor.getColumnIndex("phototime")));
		photo.setCid(cursor.getString(cursor.getColumnIndex("cid")));
		photo.setServerphotoid(cursor.getString(cursor.getColumnIndex("serverphotoid")));
		photo.setUid(cursor.getString(cursor.getColumnIndex("uid")));
		return photo;
	}

	@Override
	public void save(Checkphoto t) {
		if(!isNull(t)){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("checknum", t.getChecknum());
			values.put("photopath", t.getPhotopath());
			values.put("phototime", t.getPhototime());
			values.put("cid",t.getCid());
			values.put("serverphotoid", t.getServerphotoid());
			values.put("uid", t.getUid());
			
			db.insert(getTableName(), null, values);
		}
	}
	
	@Override
	public int update(Checkphoto t) {
		return 0;
	}

	@Override
	protected String getTableName() {
		return "checkinfo";
	}
	
	public List<Checkphoto> query(String uid,String cid,String checknum){
		// uid and cid get their single quotes doubled so each stays inside its quoted literal.
		String safeUid = uid == null ? null : uid.replace("'", "''");
		String safeCid = cid == null ? null : cid.replace("'", "''");
		// checknum arrives as text. sqlEscapeString quotes and escapes it, and the CAST turns it
		// into a number, so "3" becomes CAST('3' AS NUMERIC) and compares as 3. A null checknum
		// yields checknum=null, which SQL comparison never treats as true, so no row matches.
		String num = checknum == null ? "null" : "CAST(" + DatabaseUtils.sqlEscapeString(checknum) + " AS NUMERIC)";
		String sql = "select * from "+getTableName()+" where uid='"+safeUid+"' and cid='"+safeCid+"' and checknum="+num;
		return find(sql);
	}
}
