package com.welrifen.activity.playlist.audio;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrifen.activity.category.Category;
import com.welrifen.core.RssManager;
import com.welrifen.util.DbUtils;
import com.welrifen.util.LOG;

public class AudioPlaylistCategoryDBAdapter {

    /**
     * Get the categories that should be associated with the playlist.
     * The table in the db will be compared with the CategoryList to associate categories with
     * playlists.
     *
     * @param db       The db to query from
     * @param table    The table to query from
     * @param playlist The playlist to query
     */
    public void getPlaylistCategories(SQLiteDatabase db, String table, IEditablePlaylistConfig playlist) {
        Cursor c = null;
        try {
            // The id is concatenated into the where clause rather than bound as an argument.
            c = db.query(table, new String[]{"category_id"},
                    "playlist_id=" + playlist.getId(), null, null, null, null);
            if (c != null && c.moveToFirst()) {
                do {
                    int categoryId = DbUtils.getInt(c, "category_id");
                    Category category = RssManager.findCategory(categoryId);
                    if (category != null) {
                        // Adds to the playlist's existing categories without clearing them, so
                        // loading twice adds duplicates.
                        playlist.getCategories().add(category);
                    } else {
                        LOG.e(this, "Cannot find category with ID " + categoryId + " for playlist " + playlist.getDescription());
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            LOG.e(this, "Loading playlist categories from database", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Associate the playlist with the categories it should contain.
     *
     * @param db             The db to query from
     * @param table          The table to query from
     * @param editablePlaylist The playlist to update
     */
    public void updatePlaylistCategories(SQLiteDatabase db, String table, IEditablePlaylistConfig editablePlaylist) {
        // The delete and inserts run under a lock on the db object, but not in a transaction, so a
        // failed insert leaves the mapping partly rewritten.
        synchronized (db) {
            // Old rows are removed first so the table ends up holding exactly the playlist's
            // current categories.
            db.delete(table, "playlist_id=" + editablePlaylist.getId(), null);

            for (Category category : editablePlaylist.getCategories()) {
                ContentValues initialValues = new ContentValues();
                initialValues.put("playlist_id", Long.valueOf(editablePlaylist.getId()));
                initialValues.put("category_id", Long.valueOf(category.getId()));
                db.insert(table, null, initialValues);
            }
        }
    }

    /**
     * Delete the playlist and its categories
     *
     * @param db             The db to query from
     * @param table          The table to query from
     * @param editablePlaylist The playlist to delete and its category mapping
     */

    public int deletePlaylist(SQLiteDatabase db, String table, IEditablePlaylistConfig editablePlaylist) {
        int deletedRows;
        synchronized (db) {
            // Removes only the mapping rows for this id and returns how many were removed; zero
            // when none existed.
            deletedRows = db.delete(table, "playlist_id=" + editablePlaylist.getId(),
                    null);
        }
        return deletedRows;
    }
}
