/*
 * Keeps a single SQLite queue of serialized events for every caller in the process. insert appends
 * one JSON row and reports how many rows are waiting. queryAll returns every row oldest first as
 * ULStatisticsBean(id, json), and deleteUpTo drops every row through a given id. Because
 * AUTOINCREMENT ids only grow, deleting through the last id a query returned keeps rows inserted
 * after that query. getInstance builds the helper once on the application context, and close tears
 * it down so the next getInstance reopens it.
 */
package stats.core.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.norrovia.statistics.entry.ULStatisticsBean;

import java.util.ArrayList;

/**
 * The rows waiting for upload, one built event (its JSON) a row, in insert order. The write
 * thread inserts and the read thread reads and deletes, so every access is synchronized.
 */
public class StatisticsDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "ul_statistics.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "statistics";
    private static StatisticsDatabase instance;

    private StatisticsDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized StatisticsDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, not the caller's, so the long-lived singleton never
            // holds on to an Activity.
            instance = new StatisticsDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, updata TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @return the number of rows now waiting, this one included
     */
    public synchronized long insert(String upData) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("updata", upData);
        db.insert(TABLE, null, values);
        // The count is taken after the insert under the same lock, so it includes the new row:
        // with 4 rows waiting, inserting a fifth returns 5.
        return DatabaseUtils.queryNumEntries(db, TABLE);
    }

    public synchronized ArrayList<ULStatisticsBean> queryAll() {
        ArrayList<ULStatisticsBean> beans = new ArrayList<>();
        // Ordering by id returns rows in insert order, so the last bean carries the highest id
        // read.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "updata"}, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                beans.add(new ULStatisticsBean(cursor.getLong(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return beans;
    }

    public synchronized int deleteUpTo(long id) {
        // Returns how many rows were removed; "id <=" also clears any lower ids still left over
        // from an earlier read.
        return getWritableDatabase().delete(TABLE, "id <= ?", new String[]{String.valueOf(id)});
    }

    /**
     * Closes the database; the next getInstance opens it again.
     */
    @Override
    public synchronized void close() {
        super.close();
        // Locking the class uses the same monitor as the static synchronized getInstance, so
        // clearing the singleton cannot interleave with a new one being built; the identity check
        // keeps an already replaced helper from clearing its successor.
        synchronized (StatisticsDatabase.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
