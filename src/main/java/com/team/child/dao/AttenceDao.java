/*
 * Stores attendance location fixes (latitude, longitude and a time string) in the attenceinfo
 * table using the shared BaseDao machinery. extractData maps one cursor row to an AttenceInfo for
 * BaseDao's find and query loops. save and update write the same three columns, and id is read
 * back but never set by save.
 */
package com.team.child.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.team.child.model.AttenceInfo;

import java.util.List;

public class AttenceDao extends BaseDao<AttenceInfo> {


    public AttenceDao(Context context) {
        super(context);
    }

    @Override
    public AttenceInfo extractData(SQLiteDatabase sqLiteDatabase, Cursor cursor) {
        AttenceInfo att = new AttenceInfo();

        att.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
        att.setId(cursor.getInt(cursor.getColumnIndex("id")));
        att.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
        att.setTime(cursor.getString(cursor.getColumnIndex("whattime")));

        return att;
    }

    @Override
    public void save(AttenceInfo t) {
        // A null record is skipped silently, so nothing is inserted and no error reaches the
        // caller.
        if (isNull(t)) return;
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("latitude", t.getLatitude());
        values.put("longitude", t.getLongitude());
        values.put("whattime", t.getTime());

        sqLiteDatabase.insert(getTableName(), null, values);
    }


    @Override
    public int update(AttenceInfo t) {
        if (isNull(t)) return 0;

        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

        int r = 0;
        sqLiteDatabase.beginTransaction();
        try {

            ContentValues values = new ContentValues();
            values.put("latitude", t.getLatitude());
            values.put("longitude", t.getLongitude());
            values.put("whattime", t.getTime());
            // The row is matched by numeric id. r is the count of changed rows, which is 0 when no
            // row has that id, and the transaction commits only if this call returns without
            // throwing.
            r = sqLiteDatabase.update(getTableName(), values, "id = " + t.getId(), null);

            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
        return r;
    }

    public
    List<AttenceInfo> getAllattencedata() {
        String sql = "select * from " + getTableName();
        return find(sql);
    }

    @Override
    protected String getTableName() {
        return "attenceinfo";
    }
}
