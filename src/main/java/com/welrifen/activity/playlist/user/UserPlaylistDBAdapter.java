/*
 * Persists user playlists across three tables: user_playlist holds the name and add position,
 * user_playlist_item holds one row per episode, and user_playlist_category is handled by
 * AudioPlaylistCategoryDBAdapter. The create, update, delete and item-save methods lock on the
 * database object. Loading runs in two phases: every playlist and its categories are read first,
 * then each playlist's episodes are looked up by id through RssManager.findItem and appended.
 */
package com.welrifen.activity.playlist.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrifen.activity.playlist.audio.AudioPlaylistCategoryDBAdapter;
import com.welrifen.core.RssManager;
import com.welrifen.core.item.Item;
import com.welrifen.util.DbUtils;
import com.welrifen.util.LOG;

import java.util.Collection;

public class UserPlaylistDBAdapter
{
	/**
	 * Create playlist in database
	 */
	public UserPlaylist createPlaylist(SQLiteDatabase mDb, UserPlaylist p) {
		synchronized (mDb) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("name", p.getConfig().getName());
			initialValues.put("add_downloaded_items", p.getConfig().getAddPosition());
			
			long id = mDb.insert("user_playlist", null, initialValues);
            // The new row id goes into the config before the category write, so that write
            // receives the config with its id.
            p.getConfig().setId(id);

            AudioPlaylistCategoryDBAdapter categoryDBAdapter = new AudioPlaylistCategoryDBAdapter();
            categoryDBAdapter.updatePlaylistCategories(mDb, "user_playlist_category", p.getConfig());

			return p;
		}
	}
	
	/**
	 * Update playlist configuration in database
	 */
	public int updatePlaylist(SQLiteDatabase mDb, UserPlaylistConfig config) {
		synchronized (mDb) {
            AudioPlaylistCategoryDBAdapter adapter = new AudioPlaylistCategoryDBAdapter();
            // Categories are written before the playlist row; the update matches the row by its
            // numeric id.
            adapter.updatePlaylistCategories(mDb, "user_playlist_category", config);

			ContentValues args = new ContentValues();
			args.put("name", config.getName());
			args.put("add_downloaded_items", config.getAddPosition());
			
			int res = mDb.update("user_playlist", args, "playlist_id=" + config.getId(), null);
			// Returns only the number of user_playlist rows updated, not the category changes.
			return res;
		}
	}

	/**
	 * Delete given playlist from database
	 */
	public int deletePlaylist(SQLiteDatabase mDb, UserPlaylist p) {
		synchronized (mDb) {
            AudioPlaylistCategoryDBAdapter adapter = new AudioPlaylistCategoryDBAdapter();
            // The result adds the count from the category adapter to the item and playlist rows
            // deleted, e.g. 5 items and 1 playlist add 6 to it.
            int res = adapter.deletePlaylist(mDb, "user_playlist_category", p.getConfig());
            res += mDb.delete("user_playlist_item", "playlist_id=" + p.getConfig().getId(), null);
			res += mDb.delete("user_playlist", "playlist_id=" + p.getConfig().getId(), null);

			return res;
		}
	}

	/**
	 * Load playlists into the UserPlaylists list
	 */
	public void loadPlaylists(SQLiteDatabase mDb, UserPlaylists userPlaylistAdapter) {
		// Playlists must exist in the container before their items can be filled in.
		fetchPlaylistsWithoutItems(mDb, userPlaylistAdapter);
		// get the episodes for the playlists
		for (UserPlaylist p : userPlaylistAdapter.getContents()) {
			populatePlaylistItems(mDb, p);
		}
	}

	/**
	 * Saved reordered episodes for the playlist into the database, this replaces previous order
	 */
	public void updateUserPlaylistItems(SQLiteDatabase mDb, UserPlaylist playlist) {
		synchronized (mDb) {
			try {	
				// The item rows are replaced as a whole: delete all, then insert one row per item
				// in list order, so a partial failure cannot leave a mixed list.
				mDb.execSQL("BEGIN TRANSACTION;");
				mDb.delete("user_playlist_item", "playlist_id=" + playlist.getConfig().getId(), null);
				final Collection<Item> unmodifiableList = playlist.getItemsUnmodifiable();
				for (Item i : unmodifiableList) {
					ContentValues initialValues = new ContentValues();
					initialValues.put("playlist_id", playlist.getConfig().getId());
					initialValues.put("item_id", i.getId());
					mDb.insert("user_playlist_item", null, initialValues);
				}
				LOG.i(this, "Saved user playlist " + playlist.getConfig().getName() + " - " + playlist.getItemIds());
				mDb.execSQL("COMMIT;");							
			}
			catch (Exception e) {
				LOG.e(this, "DB error, rolling back.", e);
				mDb.execSQL("ROLLBACK;");				
			}
		}
	}

	/**
	 * Load the list of playlists from the database
	 */
	private void fetchPlaylistsWithoutItems(SQLiteDatabase mDb, UserPlaylists userPlaylistAdapter) {
		LOG.i(this, "Loading user playlists");
		Cursor c = null;
		try {
			
			c = mDb.query("user_playlist", new String[] { "playlist_id", "name", "add_downloaded_items", }, null, null, null, null, null);

			// An empty table makes moveToFirst false, and no playlists are added.
			if (c != null && c.moveToFirst()) {
				do {
                    UserPlaylistConfig playlistConfig = new UserPlaylistConfig();
                    playlistConfig.setId(DbUtils.getInt(c, "playlist_id"));
                    playlistConfig.setName(DbUtils.getString(c, "name"));
                    playlistConfig.setAddPosition(DbUtils.getInt(c, "add_downloaded_items"));

					// The constructor links the config back to this playlist, which getDescription
					// needs.
					UserPlaylist playlist = new UserPlaylist(playlistConfig);
					userPlaylistAdapter.add(playlist);

                    AudioPlaylistCategoryDBAdapter adapter = new AudioPlaylistCategoryDBAdapter();
                    adapter.getPlaylistCategories(mDb, "user_playlist_category", playlistConfig);

					LOG.i(this, "Found playlist: " + playlist.getConfig().getId() + " - " + playlist.getConfig().getName());
				} while (c.moveToNext());
			}

		}
		catch (Exception ex) {
			LOG.e(this, "Error Loading playlist from database", ex);
		}
		finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Populate given playlist items
	 */
	private void populatePlaylistItems(SQLiteDatabase mDb, UserPlaylist playlist) {
		Cursor c = null;
		try {				
			c = mDb.query("user_playlist_item", new String[] {"item_id" }, "playlist_id=" + playlist.getConfig().getId(), null, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						int itemId = DbUtils.getInt(c, "item_id");
						// Ids with no matching episode are skipped and logged, so the loaded list
						// can be shorter than the stored rows until the next save rewrites them.
						Item item = RssManager.findItem(itemId);
						if (item != null) {
							LOG.i(this, "Adding episode to playlist: " + item.getTitle());
							playlist.addFromPersistence(item);							
						}
						else {
							LOG.i(this, "Cannot find episode with ID " + itemId + " for playlist " + playlist.getConfig().getName());
						}
					} while (c.moveToNext());
				}
			}
		}
		catch (Exception ex) {
			LOG.e(this, "Loading user playlist episodes from database", ex);
		}
		finally {
			if (c != null)
				c.close();
		}

		LOG.i(this, "Loaded user playlist " + playlist.getConfig().getName() + " - " + playlist.getItemIds());
	}
}
