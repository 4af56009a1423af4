/*
 * Stores pending logs as rows of one SQLite table: the dispatcher writes them in batches, and the
 * uploader reads them and then deletes them. Row ids come from AUTOINCREMENT, so id order is
 * insertion order and get returns the oldest first. Each method is synchronized on the one
 * instance that LogStoreMgr hands out.
 */
package com.alibaba.analytics.core.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.analytics.core.model.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The logs waiting for upload, in an SQLite table, oldest first.
 */
public class LogStore extends SQLiteOpenHelper {

    private static final String TABLE = "log";

    LogStore(Context context) {
        super(context, "ut_analytics.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE log (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT NOT NULL, time INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void insert(List<Log> logs) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction for the whole batch: if the loop throws, endTransaction runs without the
        // success mark and none of the batch is committed.
        db.beginTransaction();
        try {
            for (Log log : logs) {
                ContentValues values = new ContentValues();
                values.put("content", log.getContent());
                values.put("time", log.getTime());
                // The log's own id is not written; the table assigns a new one, so a stored log
                // has its id only when read back through get.
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes these logs, by their row ids.
     */
    public synchronized void delete(List<Log> logs) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Log log : logs) {
                // A log never read back has id 0, which matches no row.
                db.delete(TABLE, "_id = ?", new String[]{String.valueOf(log.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Up to limit logs, oldest first, that match the selection (all for null).
     */
    public synchronized List<Log> get(String selection, int limit) {
        List<Log> logs = new ArrayList<Log>();
        // Ordered by _id ascending and capped at limit, e.g. limit 100 over 250 rows returns the
        // 100 oldest.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"_id", "content", "time"}, selection, null,
                null, null, "_id", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                logs.add(new Log(cursor.getLong(0), cursor.getString(1), cursor.getLong(2)));
            }
        } finally {
            cursor.close();
        }
        return logs;
    }
}
