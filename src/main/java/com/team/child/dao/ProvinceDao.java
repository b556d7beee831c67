/*
 * Keeps the provinceinfo table of text ids and names. save replaces the row with the same id by
 * deleting and reinserting it, and update rewrites the row that has that id. getProvincedata
 * returns every row through the inherited find.
 */
package com.team.child.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.team.child.model.Provinceinfo;

import java.util.List;

/**
 * 省份表
 */
public class ProvinceDao extends BaseDao<Provinceinfo> {

	public ProvinceDao(Context context) {
		super(context);
	}

	@Override
	public Provinceinfo extractData(SQLiteDatabase sqLiteDatabase, Cursor cursor) {
		Provinceinfo province = new Provinceinfo();
		province.setId(cursor.getString(cursor.getColumnIndex("id")));
		province.setProvincename(cursor.getString(cursor.getColumnIndex("name")));
		return province;
	}

	@Override
	public void save(Provinceinfo t) {
		if(!isNull(t)){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String safeId = t.getId() == null ? null : t.getId().replace("'", "''");
			// Deleting first means saving the same id twice leaves a single row holding the latest
			// name.
			db.execSQL("delete from "+getTableName()+" where id='"+safeId+"'");
			ContentValues values = new ContentValues();
			values.put("id", t.getId());
			values.put("name", t.getProvincename());
			
			db.insert(getTableName(), null, values);
		}
	}
	
	@Override
	public int update(Provinceinfo t) {
		int rows = 0;
		if(!isNull(t)){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try{
				ContentValues values = new ContentValues();
				values.put("id", t.getId());
				values.put("name", t.getProvincename());
				
				// The id is text, so it is quoted with its inner quotes doubled. The returned
				// count is 0 when no province has this id, and no row is inserted in that case.
				String safeId = t.getId() == null ? null : t.getId().replace("'", "''");
				rows = db.update(getTableName(), values, "id = '"+safeId+"'", null);
				
				db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
			}
		}
		return rows;
	}
	
	public List<Provinceinfo> getProvincedata() {
		String sql = "select * from " + getTableName();
		return find(sql);
	}	

	@Override
	protected String getTableName() {
		return "provinceinfo";
	}
}
