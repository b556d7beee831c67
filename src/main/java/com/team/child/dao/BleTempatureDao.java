/*
 * Keeps temperature readings in the bletempature table. Each reading carries a yyyyMMddHHmmssSSS
 * time stamp, a status, a bleid, a cid, a taskid and an index. save removes any row with the same
 * time first, so the time works as a unique key. getallNoupload lists status 1 rows, updateStatus
 * sets a row to status 0, and delete3dyasago removes status 0 rows older than three days.
 * getLast15 turns the newest rows into per-minute chart data.
 */
package com.team.child.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.team.child.model.BleTempature;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class BleTempatureDao extends BaseDao<BleTempature> {


    public BleTempatureDao(Context context) {
        super(context);
    }

    @Override
    public BleTempature extractData(SQLiteDatabase sqLiteDatabase, Cursor cursor) {
        BleTempature reading = new BleTempature();

        reading.setBleid(cursor.getString(cursor.getColumnIndex("bleid")));
        reading.setId(cursor.getInt(cursor.getColumnIndex("id")));
        reading.setBletime(cursor.getString(cursor.getColumnIndex("temptime")));
        reading.setTempature(cursor.getDouble(cursor.getColumnIndex("tempature")));
        reading.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        reading.setCid(cursor.getString(cursor.getColumnIndex("cid")));
        reading.setTaskid(cursor.getString(cursor.getColumnIndex("taskid")));
        reading.setIndex(cursor.getInt(cursor.getColumnIndex("indexnum")));

        return reading;
    }


    @Override
    public int update(BleTempature t) {

        return 0;
    }

    public int updateStatus(BleTempature t) {
        String sql = "update " + getTableName() + " set status=0 where " + "id=" + t.getId();
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.execSQL(sql);
        return 0;
    }

    @Override
    public void save(BleTempature t) {
        if (isNull(t)) return;
        // Deleting by temptime before inserting keeps at most one row per time stamp, so saving
        // the same reading twice replaces it instead of duplicating it.
        deletebytime(t.getBletime());

        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("temptime", t.getBletime());
        values.put("bleid", t.getBleid());
        values.put("tempature", t.getTempature());
        values.put("cid", t.getCid());
        values.put("taskid", t.getTaskid());
        values.put("indexnum", t.getIndex());
        values.put("status", t.getStatus());

        sqLiteDatabase.insert(getTableName(), null, values);
    }

    @Override
    protected String getTableName() {
        return "bletempature";
    }

    public
    List<BleTempature> getallNoupload() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // The cutoff is one minute before now, so only rows at least a minute old are returned. It
        // uses the same fixed-width 17-digit pattern, so comparing the strings in SQL orders them
        // the same way as the times.
        String ctime = formatter.format(new java.util.Date(System.currentTimeMillis() - 1000 * 60));
        String sql = "select * from " + getTableName() + " where status=1 and temptime<'" + ctime + "'";
        return find(sql);
    }

    public
    List<BleTempature> getlatest100() {
        String sql = "select * from " + getTableName() + " order by id desc";
        return find(sql, 0, 100);
    }

    public
    String[][] getLast15() {


        TreeMap<String, String> tree = new TreeMap<String, String>();
        List<BleTempature> bleList = getlatest100();
        int size = bleList.size();
        BleTempature reading;
        for (int i = 0; i < size; i++) {
            reading = bleList.get(i);
            // The key is the first 12 characters (yyyyMMddHHmm), so readings from the same minute
            // share one entry, and the value kept is from the last row scanned for that minute.
            // Scanning stops once 15 distinct minutes are held.
            tree.put(reading.getBletime().substring(0, 12), String.valueOf(reading.getTempature()));
            if (tree.size() >= 15) {
                break;
            }
        }
        // With no readings, both rows of the returned array are null.
        if (tree.size() == 0) return new String[2][];

        // TreeMap keys come out in ascending order, and because the stamps are fixed-width digits
        // this puts the oldest minute first. The values array below is filled at matching indexes.
        String[] minutes = tree.keySet().toArray(new String[0]);

        String returntime[] = new String[minutes.length];
        int timesize = minutes.length;
        for (int i = 0; i < timesize; i++) {
            returntime[i] = minutes[i];
        }

        String[] tempreturn = new String[timesize];
        for (int i = 0; i < timesize; i++) {
            tempreturn[i] = tree.get(returntime[i]);
        }


        return new String[][]{
                returntime, tempreturn
        };
    }

    public void deletebytime(String btime) {
        String sql = "delete from " + this.getTableName() + " where temptime=?";
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

        sqLiteDatabase.execSQL(sql, new Object[]{btime});
    }

    public void delete3dyasago() {

        Calendar beforeTime = Calendar.getInstance();


        beforeTime.add(Calendar.DAY_OF_MONTH, -3);
        Date beforeD = beforeTime.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String ctime = formatter.format(beforeD);
        // The cutoff is three days before now, to the millisecond. Only status 0 rows older than
        // it are removed, so status 1 rows stay whatever their age.
        String sql = "delete from " + getTableName() + " where status=0 and temptime<'" + ctime + "'";
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.execSQL(sql);
    }
}
