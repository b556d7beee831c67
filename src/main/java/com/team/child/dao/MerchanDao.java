/*
 * Maps merchandise rows, including their category id and name, to and from the merchandise table.
 * save inserts a row, and findAllByMtypeid filters by category or returns everything for "all".
 * getAllMerchanseType scans the table for the distinct category pairs and returns them as two
 * parallel lists.
 */
package com.team.child.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.team.child.model.Merchandise;

import java.util.LinkedList;
import java.util.List;

/**
 * 商品信息处理
 */
public class MerchanDao extends BaseDao<Merchandise> {
	public MerchanDao(Context context) {
		super(context);
	}

	@Override
	public Merchandise extractData(SQLiteDatabase sqLiteDatabase, Cursor cursor) {
		Merchandise merchan = new Merchandise();
		merchan.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
		merchan.setName(cursor.getString(cursor.getColumnIndex("name")));
		merchan.setRetailPrice(cursor.getDouble(cursor.getColumnIndex("retailPrice")));
		merchan.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
		merchan.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
		merchan.setMtypename(cursor.getString(cursor.getColumnIndex("mtypename")));
		merchan.setMtypeid(cursor.getString(cursor.getColumnIndex("mtypeid")));
		return merchan;
	}

	@Override
	public void save(Merchandise t) {
		if(!isNull(t)){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("uid", t.getUid());
			values.put("name", t.getName());
			values.put("mid", t.getMid());
			values.put("retailPrice", t.getRetailPrice());
			values.put("unit", t.getUnit());
			values.put("mtypename", t.getMtypename());
			values.put("mtypeid", t.getMtypeid());
			db.insert(getTableName(), null, values);
		}
	}
	
	/***
	 * 按商品类别查询，"all" 返回全部
	 * @param mtid
	 */
	public List<Merchandise> findAllByMtypeid(String mtid){
		// mtid must not be null, since trim is called on it. Only this comparison is trimmed, so "
		// all " returns everything while any other id is used untrimmed in the filter.
		if(mtid.trim().equals("all")){
			return findAll();
		}
		// Single quotes in the category id are doubled to keep it inside the quoted literal.
		return find("select * from "+getTableName()+" where mtypeid='"+mtid.replace("'", "''")+"'");
	}

	@Override
	public int update(Merchandise t) {
		return 0;
	}

	@Override
	protected String getTableName() {
		return "merchandise";
	}
	
	/**
	 * 返回所有的商品类名 ,左边是代号，右边是名字
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public LinkedList<String>[] getAllMerchanseType(){
		LinkedList<String> ids = new LinkedList<String>();
		LinkedList<String> names = new LinkedList<String>();
		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
		// distinct applies to the pair, giving one entry per id and name combination, so an id
		// stored under two different names appears twice.
		Cursor cursor = sqLiteDatabase.rawQuery("select distinct mtypeid,mtypename from "+getTableName(), null);
		if(null != cursor){
			if(cursor.moveToFirst()){
				do{
					ids.add(cursor.getString(cursor.getColumnIndex("mtypeid")));
					names.add(cursor.getString(cursor.getColumnIndex("mtypename")));
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		// The lists are parallel: ids.get(i) and names.get(i) come from the same row. An empty
		// table or a null cursor gives two empty lists.
		return new LinkedList[]{ids,names};
	}
	
}
