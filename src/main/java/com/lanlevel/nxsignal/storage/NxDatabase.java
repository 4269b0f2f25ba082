/*
 * Keeps a process-wide SQLite store of NxEvent rows (type, priority and JSON body) until they are
 * sent. setup must run before any other instance call, since each of them uses helper; the
 * helper's onCreate makes the table the first time the file is opened. Readers take rows oldest
 * first with selectEvents and then delete them, either by count or by the ids they read. Every
 * instance method is synchronized on the single instance, so only one thread at a time uses the
 * helper. Most SQLite errors are logged and come back as false, 0 or an empty list.
 */
package com.lanlevel.nxsignal.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanlevel.nxsignal.event.NxEvent;
import com.lanlevel.nxsignal.logging.NxLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Events waiting to be sent, in SQLite. Ids grow with each insert, so the lowest ids are the
 * oldest events.
 */
public class NxDatabase {
    private static final String TAG = "NxDatabase";
    private static final String DATABASE_NAME = "NxSignal.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_EVENTS = "events";
    private static final int DEFAULT_PRIORITY = 0;

    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static NxDatabase sharedInstance = null;

    private SQLiteOpenHelper helper;

    public static synchronized NxDatabase getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NxDatabase();
        }
        return sharedInstance;
    }

    /**
     * Calling setup again closes the old helper and opens the same database file through a new
     * one, so stored rows survive.
     */
    public synchronized void setup(Context context) {
        if (helper != null) {
            helper.close();
        }
        helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT keeps ids growing even after the newest rows are deleted, which
                // the oldest-first order of selectEvents and deleteEvents(int) relies on.
                db.execSQL("CREATE TABLE " + TABLE_EVENTS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "type TEXT NOT NULL, priority INTEGER NOT NULL, body TEXT NOT NULL)");
            }

            // DATABASE_VERSION is 1, the version a new file is created with, so no upgrade from an
            // older schema arises.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public synchronized boolean insertEvent(NxEvent event) {
        try {
            ContentValues values = new ContentValues();
            values.put("type", event.getEventType());
            // Every row gets priority 0, and no query here orders or filters by priority.
            values.put("priority", DEFAULT_PRIORITY);
            values.put("body", event.getJson().toString());
            // insert returns -1 on a failure such as a NOT NULL violation instead of throwing, so
            // that path also gives false.
            return helper.getWritableDatabase().insert(TABLE_EVENTS, null, values) != -1;
        } catch (SQLiteException ex) {
            NxLogger.error(TAG, "[insertEvent] %s", ex.getMessage());
            return false;
        }
    }

    public synchronized int countEvents() {
        try (Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_EVENTS, null)) {
            // COUNT(*) always yields exactly one row; the moveToFirst check is only a guard.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (SQLiteException ex) {
            NxLogger.error(TAG, "[countEvents] %s", ex.getMessage());
            return 0;
        }
    }

    /**
     * Up to limit events, oldest first.
     */
    public synchronized ArrayList<NxDatabaseRow> selectEvents(int limit) {
        ArrayList<NxDatabaseRow> rows = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE_EVENTS,
                new String[]{"id", "type", "priority", "body"}, null, null, null, null, "id ASC", String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                rows.add(new NxDatabaseRow(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3)));
            }
        } catch (SQLiteException ex) {
            // On error, whatever rows were read so far are returned, so an empty list doesn't
            // prove that the table is empty.
            NxLogger.error(TAG, "[selectEvents] %s", ex.getMessage());
        }
        return rows;
    }

    /**
     * Deletes the count oldest events.
     */
    public synchronized boolean deleteEvents(int count) {
        try {
            // The subquery picks the count lowest ids. This matches the rows an earlier
            // selectEvents(count) returned as long as no other delete ran in between; inserts
            // don't matter, since they only add higher ids.
            helper.getWritableDatabase().execSQL("DELETE FROM " + TABLE_EVENTS + " WHERE id IN (SELECT id FROM "
                    + TABLE_EVENTS + " ORDER BY id ASC LIMIT ?)", new Object[]{count});
            return true;
        } catch (SQLiteException ex) {
            NxLogger.error(TAG, "[deleteEvents] %s", ex.getMessage());
            return false;
        }
    }

    public synchronized boolean deleteEvents(List<Long> eventIds) {
        // Opened outside the try, so a failure to open the database is thrown to the caller
        // instead of returning false.
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // A single transaction: when any delete throws, setTransactionSuccessful is skipped
            // and none of the deletes stick. Ids no longer in the table delete nothing and still
            // count as success, and an empty list returns true.
            db.beginTransaction();
            for (Long id : eventIds) {
                db.delete(TABLE_EVENTS, "id = ?", new String[]{String.valueOf(id)});
            }
            db.setTransactionSuccessful();
            return true;
        } catch (SQLiteException ex) {
            NxLogger.error(TAG, "[deleteEvents] %s", ex.getMessage());
            return false;
        } finally {
            // endTransaction commits only when the transaction was marked successful; otherwise it
            // rolls back.
            db.endTransaction();
        }
    }
}
