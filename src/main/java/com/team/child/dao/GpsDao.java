/*
 * Buffers GPS fixes in the gpsingo table. save inserts latitude, longitude and time, and update
 * rewrites a row by its id. getAllGpsdata returns all rows through the inherited find, and
 * deleteall removes a batch of fixes one id at a time.
 */
package com.team.child.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.team.child.gpsdata;

import java.util.List;

/**
 * GPS 定位信息的处理
 */
public class GpsDao extends BaseDao<gpsdata> {
	public GpsDao(Context context){
		super(context);
	}
	
	@Override
	public gpsdata extractData(SQLiteDatabase sqLiteDatabase, Cursor cursor) {
		gpsdata gps = new gpsdata();
		gps.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
		gps.setId(cursor.getInt(cursor.getColumnIndex("id")));
		gps.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
		gps.setGpsTime(cursor.getString(cursor.getColumnIndex("gpstime")));
		return gps;
	}

	@Override
	public void save(gpsdata t) {
		if(!isNull(t)){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("latitude", t.getLatitude());
			values.put("longitude", t.getLongitude());
			values.put("gpstime", t.getGpsTime());
			db.insert(getTableName(), null, values);
		}
	}

	@Override
	public int update(gpsdata t) {
		// Stays 0 when t is null per isNull. Otherwise it becomes the count of rows whose id
		// matched.
		int rows = 0;
		if(!isNull(t)){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try{
			ContentValues values = new ContentValues();
			values.put("latitude", t.getLatitude());
			values.put("longitude", t.getLongitude());
			values.put("gpstime", t.getGpsTime());
			// The numeric id is concatenated unquoted, and the single update runs inside a
			// transaction that commits only once it has returned.
			rows = db.update(getTableName(), values, "id = "+t.getId(), null);
			db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
			}
		}
		return rows;
	}

	public List<gpsdata> getAllGpsdata() {
		String sql = "select * from " + getTableName();
		return find(sql);
	}
	
	/**
	 * Calls the inherited delete once per element using that element's id, so an array of three
	 * fixes issues three separate deletes. A null or empty array does nothing.
	 */
	public void deleteall(gpsdata[] t){
		if (t != null && t.length != 0){
			int iMaxSize = t.length;
			for (int idx=0; idx<iMaxSize; idx++){
				delete(t[idx].getId());
			}
		}
	}
	
	@Override
	protected String getTableName() {
		return "gpsingo";
	}
}
