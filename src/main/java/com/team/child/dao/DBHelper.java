/*
 * Opens one SQLite database through a process-wide helper built on the application context, so an
 * Activity context passed in is not kept. On first open, onCreate runs every statement in TABLES
 * to create twelve tables. Changing a statement affects only databases created afterwards, because
 * onCreate never runs on an existing file and onUpgrade does nothing.
 */
package com.team.child.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database. It creates every table the DAOs read and write; the column names are
 * the ones the DAOs use.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "child.db";
	private static final int DB_VERSION = 1;
	private static DBHelper instance;

	/**
	 * Run top to bottom in onCreate, with no foreign keys between the tables. city and
	 * provinceinfo use text ids; every other table has an autoincrement integer id.
	 */
	private static final String[] TABLES = {
		"create table attenceinfo (id integer primary key autoincrement, latitude text, longitude text, whattime text)",
		"create table bletempature (id integer primary key autoincrement, bleid text, temptime text, tempature real, status integer, cid text, taskid text, indexnum integer)",
		"create table broadcast_img (id integer primary key autoincrement, photopath text)",
		"create table cache_user_info (id integer primary key autoincrement, uid text, username text, password text, used integer, lastused integer, tel text, interval integer)",
		"create table checkinfo (id integer primary key autoincrement, checknum integer, photopath text, phototime text, cid text, serverphotoid text, uid text)",
		"create table city (id text primary key, name text, provinceid text)",
		"create table customer (id integer primary key autoincrement, cid integer, name text, uid integer)",
		"create table gpsingo (id integer primary key autoincrement, latitude real, longitude real, gpstime text)",
		"create table merchandise (id integer primary key autoincrement, mid integer, name text, retailPrice real, uid integer, unit text, mtypename text, mtypeid text)",
		"create table notice (id integer primary key autoincrement, title text, detail text, state integer, xxtype text)",
		"create table provinceinfo (id text primary key, name text)",
		"create table voicerecord (id integer primary key autoincrement, voiceid integer)",
	};

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Synchronized lazy creation: the first caller's context decides, and contexts passed later
	 * are ignored.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper runs onCreate inside a transaction, so a failing statement leaves no
		// partial schema.
		for (String sql : TABLES) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
