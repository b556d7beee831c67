/*
 * Tracks a set of voice ids in the voicerecord table. save stores only the Voice's id as voiceid,
 * and extractData reads it back. ExistsByvoiceid tells whether a given id is already stored.
 */
package com.team.child.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.team.child.model.Voice;

import java.util.List;

/**
 * 听听信息的处理
 */
public class VoiceDao extends BaseDao<Voice> {

	public VoiceDao(Context context) {
		super(context);
	}

	@Override
	public int update(Voice t) {
		return 0;
	}

	@Override
	public void save(Voice t) {
		if(!isNull(t)){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("voiceid", t.getId());
			db.insert(getTableName(), null, values);
		}
	}
	@Override
	protected String getTableName() {
		return "voicerecord";
	}

	/**
	 * voiceid is a long, so it is concatenated unquoted. The method loads all matching rows and
	 * returns true only when that list is non-null and non-empty.
	 */
	public boolean ExistsByvoiceid(long voiceid) {
		String sql = "select * from "+getTableName()+" where voiceid="+voiceid;
		List<Voice> list = find(sql);
		return (list!=null&&list.size()>0);
	}

	@Override
	public Voice extractData(SQLiteDatabase sqLiteDatabase, Cursor cursor) {
		Voice v = new Voice();
		v.setId(cursor.getLong(cursor.getColumnIndex("voiceid")));
		return v;
	}
}
