/*
 * Stores image paths in the broadcast_img table, one row per path, and reads them back as
 * BroadCast objects. Each object's imgid is the row id. save writes only the path column and skips
 * a null object.
 */
package com.team.child.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.team.child.model.BroadCast;

public class BroadcastDao extends BaseDao<BroadCast> {


    public BroadcastDao(Context context) {
        super(context);
    }

    @Override
    public BroadCast extractData(SQLiteDatabase sqLiteDatabase, Cursor cursor) {
        BroadCast broadcast = new BroadCast();

        // The photopath column becomes imgpath and the id column becomes imgid. No other column is
        // read.
        broadcast.setImgpath(cursor.getString(cursor.getColumnIndex("photopath")));
        broadcast.setImgid(cursor.getInt(cursor.getColumnIndex("id")));
        return broadcast;
    }


    @Override
    public int update(BroadCast t) {

        return 0;
    }

    @Override
    public void save(BroadCast t) {
        if (isNull(t)) return;

        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("photopath", t.getImgpath());

        sqLiteDatabase.insert(getTableName(), null, values);
    }

    @Override
    protected String getTableName() {
        return "broadcast_img";
    }


}
