/*
 * Maps Customer objects to the customer table, reading and writing only uid, cid and name as a
 * row. save inserts one row per call with no lookup of existing rows, and extractData reads the
 * same three columns back into a new Customer.
 */
package com.team.child.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.team.child.model.Customer;

public class CustomerDao extends BaseDao<Customer> {

	public CustomerDao(Context context) {
		super(context);
	}

	@Override
	public Customer extractData(SQLiteDatabase sqLiteDatabase, Cursor cursor) {
		Customer c = new Customer();
		c.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
		c.setName(cursor.getString(cursor.getColumnIndex("name")));
		c.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
		return c;
	}

	@Override
	public void save(Customer c) {
		if(!isNull(c)){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("uid", c.getUid());
			values.put("cid", c.getCid());
			values.put("name", c.getName());
			db.insert(getTableName(), null, values);
		}
	}

	@Override
	protected String getTableName() {
		return "customer";
	}

	@Override
	public int update(Customer t) {
		return 0;
	}
}
