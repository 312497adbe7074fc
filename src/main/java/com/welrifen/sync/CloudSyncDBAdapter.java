/*
 * Persists a queue of pending feed configurations in one SQLite table, each row a JSON string
 * under an autoincrement sync_id. Callers enqueue configurations, read a bounded batch back with
 * ids attached, and delete rows one by id or all at once. Every access locks on the shared
 * database object, so adapters built on the same database serialize their work.
 */
package com.welrifen.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrifen.util.DbUtils;
import com.welrifen.util.LOG;

public class CloudSyncDBAdapter  {
    public static final String CREATE_TABLE =
            "create table cloud_sync (sync_id INTEGER primary key autoincrement, feed_configuration TEXT);";

    private static final String TABLE_CLOUD_SYNC = "cloud_sync";

    private static final String COL_SYNC_ID =  "sync_id";
    private static final String COL_FEED_CONFIGURATION = "feed_configuration";
    private SQLiteDatabase mDb;

    public CloudSyncDBAdapter(SQLiteDatabase db) {
        mDb = db;
    }

    public void addPendingFeedConfiguration(FeedConfiguration feedConfiguration) {
        synchronized (mDb) {
            ContentValues initialValues = new ContentValues();
            // The configuration is stored as its JSON text, and SQLite assigns sync_id.
            initialValues.put(COL_FEED_CONFIGURATION, feedConfiguration.toJson());

            mDb.insert(TABLE_CLOUD_SYNC, null, initialValues);
        }
    }

    public FeedConfigurations getPendingFeedConfigurations(int maxConfigurations) throws Exception {
        FeedConfigurations feedConfigurations = new FeedConfigurations();

        synchronized (mDb) {
            Cursor cursor = null;

            try {
                // The last argument is the LIMIT, so at most maxConfigurations rows come back; no
                // ORDER BY is given.
                cursor = mDb.query(TABLE_CLOUD_SYNC, new String[]{COL_SYNC_ID, COL_FEED_CONFIGURATION}, null, null, null, null, null, String.valueOf(maxConfigurations));

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        FeedConfiguration feedConfiguration = new FeedConfiguration(DbUtils.getString(cursor, COL_FEED_CONFIGURATION));
                        // Keeping sync_id lets deletePendingFeedConfiguration remove exactly this
                        // row later.
                        feedConfiguration.syncId = DbUtils.getInt(cursor, COL_SYNC_ID);

                        feedConfigurations.add(feedConfiguration);
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                // Failures are logged, then rethrown; the finally block still closes the cursor.
                LOG.e(this, "Getting pending feed configurations from database", ex);
                throw ex;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        return feedConfigurations;
    }

    public int getPendingFeedConfigurationCount() {
        synchronized (mDb) {
            Cursor cursor = null;

            try {
                // count(*) always yields one row, aliased quant so DbUtils can read it by name.
                cursor = mDb.rawQuery("select count(*) as quant from cloud_sync", null);
                cursor.moveToFirst();

                return DbUtils.getInt(cursor, "quant");
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    public int deletePendingFeedConfigurations() {
        synchronized (mDb) {
            int rowsDeleted = mDb.delete(TABLE_CLOUD_SYNC, null, null);
            return rowsDeleted;
        }
    }

    public int deletePendingFeedConfiguration(FeedConfiguration feedConfiguration) {
        synchronized (mDb) {
            // Removes the row matching the configuration's syncId; returns 0 when none matches.
            int rowsDeleted = mDb.delete(TABLE_CLOUD_SYNC, "sync_id="+feedConfiguration.syncId, null);
            return rowsDeleted;
        }
    }
}
