/*
 * Maps cached account records to and from the cache_user_info table on top of the generic BaseDao.
 * extractData turns a cursor row into a CacheUserInfo, save inserts one and writes the new row id
 * back into it, and update rewrites a row by id after clearing the used flag on every row. The
 * three lookups each build a select and hand it to the inherited query to get one account: by
 * username, by used = 1 or by lastused = 1.
 */
package com.team.child.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.team.child.model.CacheUserInfo;

/**
 * 缓存用户信息的存储层<br>
 */

public class CacheUserInfoDao extends BaseDao<CacheUserInfo> {
	public CacheUserInfoDao(Context context){
		super(context);
	}
	@Override
	public CacheUserInfo extractData(SQLiteDatabase sqLiteDatabase,
			Cursor cursor) {
		CacheUserInfo account = new CacheUserInfo();
		account.setId(cursor.getLong(cursor.getColumnIndex("id")));
		account.setUid(cursor.getString(cursor.getColumnIndex("uid")));
		account.setUsername(cursor.getString(cursor.getColumnIndex("username")));
		account.setPassword(cursor.getString(cursor.getColumnIndex("password")));
		account.setUsed(cursor.getInt(cursor.getColumnIndex("used")));
		account.setLastUsed(cursor.getInt(cursor.getColumnIndex("lastused")));
		account.setMobilephone(cursor.getString(cursor.getColumnIndex("tel")));
		account.setInterval(cursor.getInt(cursor.getColumnIndex("interval")));
		return account;
	}

	@Override
	protected String getTableName() {
		return "cache_user_info";
	}

	/**
	 * Inserts a new row and leaves out the id column so the database assigns it.
	 * SQLiteDatabase.insert returns -1 on failure, and that -1 is stored as the id, so a later
	 * update skips the account because it requires id > 0.
	 */
	@Override
	public void save(CacheUserInfo account) {
		if(!isNull(account)){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("uid", account.getUid());
			values.put("password", account.getPassword());
			values.put("username", account.getUsername());
			values.put("used", account.getUsed());
			values.put("lastused", account.getLastUsed());
			values.put("tel", account.getMobilephone());
			values.put("interval", account.getInterval());
			long rowID = db.insert(getTableName(), null, values);
			account.setId(rowID);
		}
	}

	@Override
	public int update(CacheUserInfo account) {
		int rows = -1;
		// Returns -1 without touching the table when the account is null per isNull or has no
		// positive id, for example an account whose insert failed.
		if(!isNull(account) && account.getId() > 0){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Clearing the flags and rewriting the row happen in one transaction. If either step
			// throws, setTransactionSuccessful is never reached and endTransaction rolls both
			// back, so the flags are not left cleared with the row unchanged.
			db.beginTransaction();
			try{
				// 先清除所有账户的使用中标记
				ContentValues values = new ContentValues();
				values.put("used", 0);
				// After this update, the row being written is the only one whose used can be
				// nonzero, so getUserInUsage finds at most this account when its used is 1.
				db.update(getTableName(), values, "used != 0", null);
				
				ContentValues values2 = new ContentValues();
				values2.put("uid", account.getUid());
				values2.put("password", account.getPassword());
				values2.put("username",account.getUsername());
				values2.put("used",account.getUsed());
				values2.put("lastused",account.getLastUsed());
				values2.put("tel", account.getMobilephone());
				values2.put("interval", account.getInterval());
				rows = db.update(getTableName(), values2, "id = "+account.getId(), null);
				
				db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
			}
		}
		return rows;
	}
	
	public CacheUserInfo getUserByName(String username){
		// Single quotes are doubled, so a name such as O'Neil becomes 'O''Neil' and stays inside
		// the SQL literal instead of ending it.
		String safeName = username == null ? null : username.replace("'", "''");
		String sql = "select * from "+ getTableName()+" where username = '"+safeName+"'";
		return query(sql);
	}
	
	public CacheUserInfo getUserInUsage(){
		String sql = "select * from "+ getTableName()+" where used = 1";
		return query(sql);
	}
	
	public CacheUserInfo getLastUsedUser(){
		String sql = "select * from "+ getTableName()+" where lastused = 1";
		return query(sql);
	}
}
