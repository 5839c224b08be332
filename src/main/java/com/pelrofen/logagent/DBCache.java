/*
 * Caches log entries in a private SQLite database so they can be read back in batches and later
 * deleted by row id. Each row stores a time plus two JSON strings; saveToCache inserts,
 * loadFromCache reads and deleteFromCache removes rows by id. Every 101st insert on an instance
 * triggers a trim of the oldest rows.
 */
package com.pelrofen.logagent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class DBCache {

    final String DATABASE = "logagent.db";
    final String TABLE = "logs";
    final String COLUMN_BASE_DATA = "base_data";
    final String COLUMN_LOG_DATA = "log_data";
    final String COLUMN_TIME = "time";
    final String COLUMN__ID = "_id";
    final int MAX_LOG_SIZE = 1000;

    Context mContext;
    SQLiteDatabase mDB;

    int insertCount = 0;

    public DBCache(Context context) {
        // The table is created on first open and reused afterwards; the handle stays open until
        // close.
        SQLiteDatabase db = context.openOrCreateDatabase(DATABASE, Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + COLUMN__ID + " INTEGER PRIMARY KEY, " + COLUMN_TIME
                + " INTEGER, " + COLUMN_BASE_DATA + " TEXT, " + COLUMN_LOG_DATA + " TEXT);");
        mDB = db;
    }

    public void close() {
        mDB.close();
    }

    public long saveToCache(JSONObject baseData, JSONObject logData, long time) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TIME, time);
        values.put(COLUMN_BASE_DATA, baseData.toString());
        values.put(COLUMN_LOG_DATA, logData.toString());
        long rowID = mDB.insert(TABLE, null, values);

        insertCount++;
        // The counter is per instance and starts at zero, so the size check runs on the 101st
        // insert after construction and again every 101 inserts after that.
        if (insertCount > 100) {
            maxCountCheck();
            insertCount = 0;
        }

        return rowID;
    }

    public ArrayList<LogData> loadFromCache(int count) {

        String ltCycles = null;
        if (count > 0) {
            // A positive count becomes the LIMIT clause; zero or negative reads every row. With no
            // ORDER BY, row order is whatever SQLite returns.
            ltCycles = " " + count;
        }

        String orderBy = null;

        String[] columns = new String[]{COLUMN__ID, COLUMN_TIME, COLUMN_BASE_DATA, COLUMN_LOG_DATA};

        Cursor c = mDB.query(TABLE, columns, null, null, null, null, orderBy, ltCycles);
        if (c != null) {
            ArrayList<LogData> result = new ArrayList<LogData>(c.getCount());
            while (c.moveToNext()) {
                long id = c.getLong(0);
                long time = c.getLong(1);
                String baseData = c.getString(2);
                String logData = c.getString(3);
                LogData cycleLog = new LogData(id, time, baseData, logData);
                result.add(cycleLog);
            }
            c.close();
            return result;
        }
        return null;
    }

    public int deleteFromCache(long[] idArray) {
        if (idArray != null && idArray.length > 0) {
            // Arrays.toString gives "[3, 7]", which the bracket swap turns into "(3, 7)" for an IN
            // clause; null or empty input deletes nothing and returns 0.
            String where = COLUMN__ID + " IN " + Arrays.toString(idArray).replace('[', '(').replace(']', ')');
            return mDB.delete(TABLE, where, null);
        }
        return 0;
    }

    // Drops the oldest 100 rows once the table grows past MAX_LOG_SIZE + 100.
    private void maxCountCheck() {
        String sql = COLUMN__ID + " ASC";
        String maxId = COLUMN__ID;
        Cursor c = mDB.query(TABLE, new String[]{maxId}, null, null, null, null, sql, null);

        long whereId = -1;
        if (c != null) {
            int count = c.getCount();
            if (count > MAX_LOG_SIZE + 100) {
                // Position 100 is the 101st-smallest id; with ids 1 to 1150 it is 101, so ids 1 to
                // 101 are deleted, leaving 1049 rows.
                if (c.moveToPosition(100)) {
                    whereId = c.getLong(0);
                }
            }
            c.close();

            if (whereId > 0) {
                String where = COLUMN__ID + " <= " + whereId;
                mDB.delete(TABLE, where, null);
            }
        }
    }
}
