/*
 * Keeps the city table. save replaces any row with the same id by deleting it and inserting the
 * new values. extractData maps the name column onto cityname, and getCitydata returns every row
 * through the inherited find.
 */
package com.team.child.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.team.child.model.City;

import java.util.List;

/**
 * 城市表
 */
public class CityDao extends BaseDao<City> {

	public CityDao(Context context) {
		super(context);
	}

	@Override
	public City extractData(SQLiteDatabase sqLiteDatabase, Cursor cursor) {
		City city = new City();
		city.setId(cursor.getString(cursor.getColumnIndex("id")));
		city.setCityname(cursor.getString(cursor.getColumnIndex("name")));
		city.setProvinceid(cursor.getString(cursor.getColumnIndex("provinceid")));
		return city;
	}

	@Override
	public void save(City t) {
		if(!isNull(t)){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String safeId = t.getId() == null ? null : t.getId().replace("'", "''");
			// Deleting first makes save act as a replace, so saving the same city id twice leaves
			// one row holding the latest values. The id's single quotes are doubled to keep it
			// inside the literal.
			db.execSQL("delete from "+getTableName()+" where id='"+safeId+"'");
			ContentValues values = new ContentValues();
			values.put("id", t.getId());
			values.put("name", t.getCityname());
			values.put("provinceid", t.getProvinceid());
			
			db.insert(getTableName(), null, values);
		}
	}
	
	@Override
	public int update(City t) {
		return 0;
	}

	public List<City> getCitydata() {
		String sql = "select * from " + getTableName();
		return find(sql);
	}	
	
	@Override
	protected String getTableName() {
		return "city";
	}
}
