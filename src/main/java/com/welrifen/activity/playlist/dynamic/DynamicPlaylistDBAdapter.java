/*
 * Stores dynamic playlist configs in the dynamic_playlist table, with their categories in
 * dynamic_playlist_category through AudioPlaylistCategoryDBAdapter. Create inserts the row, copies
 * the returned row id into the config, then writes the categories for that config. Loading reads
 * every row sorted by name and then fetches each playlist's categories. Update is a delete
 * followed by a create, so the config's id is replaced by whatever the new insert returns.
 */
package com.welrifen.activity.playlist.dynamic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrifen.activity.playlist.Playlist;
import com.welrifen.activity.playlist.audio.AudioPlaylistCategoryDBAdapter;
import com.welrifen.util.DbUtils;
import com.welrifen.util.LOG;

import java.util.List;

public class DynamicPlaylistDBAdapter
{
	public void createPlaylist(SQLiteDatabase mDb, DynamicPlaylistConfig config)
	{
		synchronized (mDb)
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put("name", config.getName());
			initialValues.put("include_virtual", config.isIncludeVirtual());
			initialValues.put("group_by", config.isGroupByFeed());
			initialValues.put("play_order", config.getPlayOrder());
			// The id is set on the config before the category write, which receives that same
			// config.
			long id = mDb.insert("dynamic_playlist", null, initialValues);
			config.setId(id);
			
			new AudioPlaylistCategoryDBAdapter().updatePlaylistCategories(mDb, "dynamic_playlist_category", config);
		}
	}

	public void getPlaylist(SQLiteDatabase mDb, List<Playlist> dynamicPlaylists)
	{
		Cursor c = null;
		try
		{
			c = mDb.query("dynamic_playlist",
						new String[]{ "playlist_id", 
									  "name", 
									  "include_virtual", 
									  "group_by", 
									  "play_order" }, 
									  null, 
									  null, 
									  null, 
									  null, 
									  "name ASC");
			// An empty table leaves the caller's list unchanged.
			if (c != null && c.moveToFirst())
			{
				do
				{
					DynamicPlaylistConfig config = new DynamicPlaylistConfig();
					// The int read from the cursor is widened to the long id.
					config.setId(DbUtils.getInt(c, "playlist_id"));
					config.setName(DbUtils.getString(c, "name"));
					config.setIncludeVirtual(DbUtils.getBoolean(c, "include_virtual"));
					config.setGroupByFeed(DbUtils.getBoolean(c, "group_by"));
					config.setPlayOrder(DbUtils.getInt(c, "play_order"));
					
					Playlist playlist = new Playlist(config);
					dynamicPlaylists.add(playlist);
					
					// Categories are loaded into the config the Playlist wraps, after that
					// Playlist was already added to the list.
					new AudioPlaylistCategoryDBAdapter().getPlaylistCategories(mDb, "dynamic_playlist_category", (DynamicPlaylistConfig) playlist.getConfig());
				}
				while (c.moveToNext());
			}
		}
		catch (Exception e)
		{
			// Any failure is logged and swallowed; playlists added before the failure stay in the
			// caller's list.
			LOG.e(this, "Loading dynamic playlists from database", e);
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}
	}

	public int deletePlaylist(SQLiteDatabase mDb, DynamicPlaylistConfig config)
	{
		synchronized (mDb)
		{
			int rowsDeleted = 0;
			// Category rows are deleted first, and the count sums both tables, for example one
			// playlist with two categories gives 3.
			rowsDeleted+= new AudioPlaylistCategoryDBAdapter().deletePlaylist(mDb, "dynamic_playlist_category", config);
			rowsDeleted+= mDb.delete("dynamic_playlist", "playlist_id" + "=" + config.getId(), null);
			return rowsDeleted;
		}
	}

	public void updatePlaylist(SQLiteDatabase mDb, DynamicPlaylistConfig config)
	{
		// deletePlaylist and createPlaylist each lock mDb on their own, so between them the
		// playlist is absent from the database.
		deletePlaylist(mDb, config);
		createPlaylist(mDb, config);
	}
	

}
