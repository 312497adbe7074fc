/*
 * Stores feeds (channels), their items, categories and playlist settings in an SQLite database,
 * using a nested SQLiteOpenHelper that builds the version-39 schema from scratch or migrates an
 * older file one step at a time. A caller constructs the adapter with a Context and calls open
 * with a file name; that creates or upgrades the database and keeps one writable handle, which
 * every later method and the delegated playlist and cloud sync adapters share until close.
 * Channels and items are read from cursors into model objects and written back by rewriting every
 * mapped column. Saving a channel together with its items deletes and reinserts the item rows
 * inside one explicit transaction. Category, user playlist and dynamic playlist ids are seeded to
 * start above different powers of two.
 */
package com.torvenex.rss;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvenex.android.activity.category.Category;
import com.torvenex.android.activity.playlist.Playlist;
import com.torvenex.android.activity.playlist.dynamic.DynamicPlaylistConfig;
import com.torvenex.android.activity.playlist.user.UserPlaylist;
import com.torvenex.android.activity.playlist.user.UserPlaylistConfig;
import com.torvenex.android.activity.playlist.user.UserPlaylistDBAdapter;
import com.torvenex.android.activity.playlist.user.UserPlaylists;
import com.torvenex.android.activity.podcast.ChannelListAdapter;
import com.torvenex.android.welrifen.branding.Branding;
import com.torvenex.android.welrifen.sync.CloudSyncDBAdapter;
import com.torvenex.android.util.LOG;
import com.torvenex.rss.item.RssItem;

import java.util.List;

/**
 * All instance methods work on the single handle stored by open, so open must be called before any
 * of them and close only after the last.
 */
public class RssDbAdapter
{

	/**
	 * Notes
	 * -----
	 * Any new columns need to have a COL_* constant created. Any
	 * columns added also need to be added to the relevant fetch*() or
	 * the relevant db.query() call(s).
	 */

	public static final String COL_ADD_DOWNLOADED_ITEMS = "add_downloaded_items";
	public static final String COL_AUTO_DELETE = "auto_delete";
	public static final String COL_CATEGORY_ID = "category_id";
	public static final String COL_CHANNEL_ID = "channel_id";
	public static final String COL_CONSUMED = "consumed";
	public static final String COL_CONSUMED_STATE = "consumed_state";
	public static final String COL_CUSTOM_ENCLOSURE_DIRECTORY = "custom_enclosure_directory";
	public static final String COL_DESCRIPTION = "description";
	public static final String COL_DOWNLOAD_CONFIRMED = "download_confirmed";
	public static final String COL_DURATION = "duration";
	public static final String COL_ENCLOSURE_URL = "enclosure_url";
	public static final String COL_FULL_FETCH = "full_fetch";
	public static final String COL_GROUP_BY = "group_by";
	public static final String COL_GUID = "guid";
	public static final String COL_IMAGE_URL = "image_url";
	public static final String COL_INCLUDE_VIRTUAL = "include_virtual";
	public static final String COL_ITEM_ID = "item_id";
	public static final String COL_ITEM_IDENTIFIER = "item_identifier";
	public static final String COL_ITEM_SORT_ORDER = "item_sort_order";
	public static final String COL_LENGTH = "length";
	public static final String COL_LINK = "link";
	public static final String COL_MAKE_FILENAMES_UNIQUE = "make_filenames_unique";
	public static final String COL_MANUALLY_DOWNLOADED = "manually_downloaded";
	public static final String COL_MAX_ENCLOSURES = "max_enclosures";
	public static final String COL_MAX_ITEMS = "max_items";
	public static final String COL_NAME = "name";
	public static final String COL_NICKNAME = "nickname";
	public static final String COL_PASSWORD = "password";
	public static final String COL_PLAYLIST_ID = "playlist_id";
	public static final String COL_PLAY_MAX_POSITION = "play_max_position";
	public static final String COL_PLAY_ORDER = "play_order";
	public static final String COL_PLAY_POSITION = "play_position";
	public static final String COL_PUB_DATE = "pub_date";
	public static final String COL_RETAIN_EXPIRED = "retain_expired";
	public static final String COL_SORT_POSITION = "sort_order";
	public static final String COL_TITLE = "title";
	public static final String COL_URL = "url";
	public static final String COL_USERNAME = "username";
	public static final String COL_VIRTUAL = "virtual";

	/**
	 * SQLiteOpenHelper compares this number with the version stored in the database file and calls
	 * onUpgrade when the file is older; raising it needs a matching block at the end of onUpgrade
	 * and the same change in the create statements.
	 */
	public static final int DATABASE_VERSION = 39;
	
	private static final String TABLE_CATEGORY = "category";
	private static final String TABLE_CHANNEL = "channel";
	private static final String TABLE_CHANNEL_CATEGORY = "channel_category";
	public static final String TABLE_DYNAMIC_PLAYLIST = "dynamic_playlist";
	public static final String TABLE_DYNAMIC_PLAYLIST_CATEGORY = "dynamic_playlist_category";
	private static final String TABLE_ITEM = "item";
	public static final String TABLE_USER_PLAYLIST = "user_playlist";
	public static final String TABLE_USER_PLAYLIST_CATEGORY = "user_playlist_category";
	public static final String TABLE_USER_PLAYLIST_ITEM = "user_playlist_item";
	/**
	 * The three values are 65536, 131072 and 262144; they seed the autoincrement counters of the
	 * category, user playlist and dynamic playlist tables so their ids start in separate ranges.
	 */
	public static final int CATEGORY_PLAYLIST_MASK = (int) Math.pow(2, 16);
	public static final int USER_PLAYLIST_MASK = (int) Math.pow(2, 17);
	public static final int DYNAMIC_PLAYLIST_MASK = (int) Math.pow(2, 18);

	private static final String CREATE_TABLE_CATEGORY = "create table "
		+ TABLE_CATEGORY
		+ " (category_id INTEGER primary key autoincrement, name TEXT);";

	/**
	 * With the counter seeded to 65536, SQLite hands the first inserted category id 65537, the
	 * next 65538, and so on.
	 */
	private static final String CREATE_TABLE_CATEGORY_SEQUENCE = "insert into sqlite_sequence values ('"
		+ TABLE_CATEGORY + "', " + CATEGORY_PLAYLIST_MASK + ");";
	
	/**
	 * These defaults apply to a freshly created file; several of the same columns were added in
	 * onUpgrade with other defaults, so their values in upgraded rows can differ from those in new
	 * ones.
	 */
	private static final String CREATE_TABLE_CHANNEL = "create table "
		+ TABLE_CHANNEL
		+ " (channel_id INTEGER primary key autoincrement, "
		+ "url TEXT not null, "
		+ "title TEXT, "
		+ "link TEXT, "
		+ "description TEXT, "
		+ "pub_date TEXT, "
		+ "image_url TEXT, "
		+ "max_enclosures INTEGER not null, "
		+ "max_items INTEGER not null default -1, "
		+ "auto_delete INTEGER not null default -1, "
		+ "username TEXT, "
		+ "password TEXT, "
		+ "retain_expired INTEGER not null default 0, "
		+ "sort_order INTEGER not null default 0, "
		+ "item_identifier INTEGER not null default 3, "
		+ "make_filenames_unique INTEGER not null default 0, "
		+ "full_fetch INTEGER not null default 0, "
		+ "virtual INTEGER not null default 0, "
		+ "nickname TEXT, "
		+ "item_sort_order INTEGER not null default 0, "
		+ "custom_enclosure_directory TEXT);";

	/**
	 * Only channel_id is required on insert; createItem relies on every other column being
	 * nullable or defaulted, because it inserts the row first and fills it in afterwards.
	 */
	private static final String CREATE_TABLE_ITEM = "create table "
		+ TABLE_ITEM
		+ " (item_id INTEGER primary key autoincrement, "
		+ "channel_id INTEGER not null, "
		+ "title TEXT, "
		+ "link TEXT, " + "description TEXT, "
		+ "pub_date TEXT, " + "duration TEXT, "
		+ "enclosure_url TEXT, "
		+ "length TEXT, " + "consumed TEXT default 'false', "
		+ "play_position INTEGER not null default 0, "
		+ "consumed_state INTEGER not null default 0, "
		+ "play_max_position INTEGER not null default 0, "
		+ "download_confirmed INTEGER not null default 0, "
		+ "guid TEXT, "
		+ "manually_downloaded INTEGER not null default 0"
		+ ");";

	/**
	 * Link table between channels and categories, with no key and no uniqueness constraint, so the
	 * same pair can be stored more than once.
	 */
	private static final String CREATE_TABLE_CHANNEL_CATEGORY =
		"create table " + TABLE_CHANNEL_CATEGORY + " ("
		+ "channel_id INTEGER not null, "
		+ "category_id INTEGER not null);";

	private static final String CREATE_TABLE_USER_PLAYLIST = "create table "
		+ TABLE_USER_PLAYLIST
		+ " (playlist_id INTEGER primary key autoincrement, name TEXT, "
		+ "add_downloaded_items INTEGER not null default 0);";

	/**
	 * Seeds the counter so the first user playlist id is 131073.
	 */
	private static final String CREATE_TABLE_USER_PLAYLIST_SEQUENCE = "insert into sqlite_sequence values ('"
		+ TABLE_USER_PLAYLIST + "', " + USER_PLAYLIST_MASK + ");";

	/**
	 * Link table listing which items a user playlist holds, by playlist_id and item_id.
	 */
	private static final String CREATE_TABLE_USER_PLAYLIST_ITEM = "create table "
		+ TABLE_USER_PLAYLIST_ITEM + " (playlist_id INTEGER not null, "
		+ "item_id INTEGER not null);";

	private static final String CREATE_TABLE_USER_PLAYLIST_CATEGORY = "create table "
		+ TABLE_USER_PLAYLIST_CATEGORY + " (playlist_id INTEGER not null, "
		+ "category_id INTEGER not null);";

	private static final String CREATE_TABLE_DYNAMIC_PLAYLIST = "create table "
			+ TABLE_DYNAMIC_PLAYLIST
			+ " (playlist_id INTEGER primary key autoincrement, name TEXT, "
			+ "include_virtual INTEGER not null default 0, "
			+ "group_by INTEGER not null default 0, "
			+ "play_order INTEGER not null default 0);";

	/**
	 * Seeds the counter so the first dynamic playlist id is 262145.
	 */
	private static final String CREATE_TABLE_DYNAMIC_PLAYLIST_SEQUENCE = "insert into sqlite_sequence values ('"
		+ TABLE_DYNAMIC_PLAYLIST + "', " + DYNAMIC_PLAYLIST_MASK + ");";

	private static final String CREATE_TABLE_DYNAMIC_PLAYLIST_CATEGORY = "create table "
		+ TABLE_DYNAMIC_PLAYLIST_CATEGORY + " (playlist_id INTEGER not null, "
		+ "category_id INTEGER not null);";

	/**
	 * Kept only so that open can hand it to the helper.
	 */
	private final Context mCtx;

	/**
	 * Builds the full schema for a new file and migrates older files, and is handed to Branding so
	 * it can insert the initial feeds.
	 */
	public static class DatabaseHelper
			extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context, String databaseName)
		{
			super(context, databaseName, null, DATABASE_VERSION);
		}

		/**
		 * Runs once, when the database file has no version yet; later schema changes must appear
		 * both here and in onUpgrade.
		 */
		@Override
				public void onCreate(SQLiteDatabase db)
		{
			// The channel table is created first; its autoincrement key makes SQLite create the
			// sqlite_sequence table, which the sequence inserts below write into.
			db.execSQL(CREATE_TABLE_CHANNEL);
			db.execSQL(CREATE_TABLE_ITEM);
			db.execSQL(CREATE_TABLE_CATEGORY);
			// Must follow the category create statement and precede any category insert, otherwise
			// the seeded counter would not apply to the first id.
			db.execSQL(CREATE_TABLE_CATEGORY_SEQUENCE);
			db.execSQL(CREATE_TABLE_CHANNEL_CATEGORY);
			db.execSQL(CREATE_TABLE_USER_PLAYLIST);
			db.execSQL(CREATE_TABLE_USER_PLAYLIST_SEQUENCE);
			db.execSQL(CREATE_TABLE_USER_PLAYLIST_ITEM);
			db.execSQL(CREATE_TABLE_USER_PLAYLIST_CATEGORY);
			db.execSQL(CREATE_TABLE_DYNAMIC_PLAYLIST);
			db.execSQL(CREATE_TABLE_DYNAMIC_PLAYLIST_SEQUENCE);
			db.execSQL(CREATE_TABLE_DYNAMIC_PLAYLIST_CATEGORY);
			// The same statement is run by onUpgrade for files at version 35 or lower, so both
			// copies must stay identical.
			db.execSQL("create table cloud_sync (sync_id INTEGER primary key autoincrement, feed_configuration TEXT);");
			// Runs inside onCreate, so it can only use the database handle it receives, not the
			// adapter's own field, which open sets only after getWritableDatabase returns.
			Branding.addInitialFeeds(this, db);
		}
		
		/**
		 * Inserts a channel row with only the URL and three ordering and limit values; every other
		 * column takes its table default, and title, description and the like stay null until the
		 * feed is saved.
		 */
		public void insertSampleChannel(SQLiteDatabase db, String url, int sortPosition, int itemSortOrder, int maxItems)
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put(COL_URL, url);
			// The string "-1" goes into an INTEGER column, where SQLite's type affinity stores it
			// as the number -1.
			initialValues.put(COL_MAX_ENCLOSURES, "-1");
			initialValues.put(COL_SORT_POSITION, sortPosition);
			initialValues.put(COL_ITEM_SORT_ORDER, itemSortOrder);
			initialValues.put(COL_MAX_ITEMS, maxItems);
			db.insert(TABLE_CHANNEL, null, initialValues);
		}

		/**
		 * Every block is an independent "if", not "else if", so a file at version 13 passes
		 * through every block from 13 to 38 in order; each block assumes the blocks before it have
		 * already run.
		 */
		@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion,
							int newVersion)
		{
			LOG.w(this, "Upgrading database from version " + oldVersion
				+ " to " + newVersion);
			if (oldVersion <= 13)
			{
				db.execSQL("alter table item add column consumed TEXT default 'false';");
			}
			if (oldVersion <= 14)
			{
				// Existing rows receive 10 here, whereas a freshly created channel table defaults
				// this column to -1.
				db.execSQL("alter table channel add column max_items INTEGER not null default 10;");
			}
			if (oldVersion <= 15)
			{
				// Existing rows receive 0 here, whereas a freshly created channel table defaults
				// this column to -1.
				db.execSQL("alter table channel add column auto_delete INTEGER not null default 0;");
			}
			if (oldVersion <= 16)
			{
				db.execSQL("alter table channel add column username TEXT;");
				db.execSQL("alter table channel add column password TEXT;");
			}
			if (oldVersion <= 17)
			{
				db.execSQL("alter table item add column play_position INTEGER not null default 0;");
			}
			if (oldVersion <= 18)
			{
				db.execSQL("alter table item add column consumed_state INTEGER not null default 0;");
				// Copies the older text flag into the integer column: rows whose consumed text is
				// 'true' become state 2 of RssItem.ConsumedStates, and all others keep the default
				// 0.
				db.execSQL("update item set consumed_state = 2 where consumed = 'true';");
			}
			if (oldVersion <= 19)
			{
				db.execSQL("alter table channel add column retain_expired INTEGER not null default 0;");
			}
			if (oldVersion <= 20)
			{
				db.execSQL("alter table item add column play_max_position INTEGER not null default 0;");
			}
			if (oldVersion <= 21)
			{
				// The update below copies each channel's id into its sort position, so channels
				// keep the order in which they were inserted.
				db.execSQL("alter table channel add column sort_order INTEGER not null default 0;");
				// Initialise the sort position with a sensible value.
				db.execSQL("update channel set sort_order = " + COL_CHANNEL_ID);
			}
			if (oldVersion <= 22)
			{
				// Existing rows receive 0 here, whereas a new channel table defaults
				// item_identifier to 3.
				db.execSQL("alter table "
					+ TABLE_CHANNEL
					+ " add column item_identifier INTEGER not null default 0;");
			}
			if (oldVersion <= 23)
			{
				db.execSQL("alter table "
					+ TABLE_CHANNEL
					+ " add column make_filenames_unique INTEGER not null default 0;");
			}
			if (oldVersion <= 24)
			{
				db.execSQL("alter table "
					+ TABLE_CHANNEL
					+ " add column full_fetch INTEGER not null default 0;");
			}
			if (oldVersion <= 25)
			{
				db.execSQL("alter table "
					+ TABLE_CHANNEL
					+ " add column virtual INTEGER not null default 0;");
			}
			if (oldVersion <= 26)
			{
				db.execSQL("alter table " + TABLE_CHANNEL
					+ " add column nickname TEXT;");
			}
			if (oldVersion <= 27)
			{
				db.execSQL("alter table " + TABLE_ITEM
					+ " add column download_confirmed INTEGER not null default 0;");
			}
			if (oldVersion <= 28)
			{
				db.execSQL("alter table " + TABLE_CHANNEL
					+ " add column item_sort_order INTEGER not null default 0;");
			}
			if (oldVersion <= 29)
			{
				db.execSQL("alter table " + TABLE_ITEM
					+ " add column guid TEXT;");
			}
			if (oldVersion <= 30)
			{
				// The channel table already exists at this point, so sqlite_sequence is present
				// for the seeding insert that follows.
				db.execSQL(CREATE_TABLE_CATEGORY);
				db.execSQL(CREATE_TABLE_CATEGORY_SEQUENCE);
				db.execSQL(CREATE_TABLE_CHANNEL_CATEGORY);
			}
			if (oldVersion <= 31)
			{
				db.execSQL(CREATE_TABLE_USER_PLAYLIST);
				db.execSQL(CREATE_TABLE_USER_PLAYLIST_SEQUENCE);
				db.execSQL(CREATE_TABLE_USER_PLAYLIST_ITEM);
			}
			if (oldVersion <= 32)
			{
				db.execSQL("alter table " + TABLE_CHANNEL
						+ " add column " + COL_CUSTOM_ENCLOSURE_DIRECTORY + " TEXT;");
			}
			if (oldVersion <= 33)
			{
				db.execSQL(CREATE_TABLE_DYNAMIC_PLAYLIST);
				db.execSQL(CREATE_TABLE_DYNAMIC_PLAYLIST_SEQUENCE);
				db.execSQL(CREATE_TABLE_DYNAMIC_PLAYLIST_CATEGORY);
			}
			if (oldVersion <= 34)
			{
				// For a file at version 30 the user playlist table was just created by the
				// version-31 block with this column already in it, so the alter is skipped; a file
				// at 32, 33 or 34 had the table without the column and gets it here.
				db.execSQL(CREATE_TABLE_USER_PLAYLIST_CATEGORY);
				// A table created above already has this column.
				if (oldVersion > 31)
				{
					db.execSQL("alter table " + TABLE_USER_PLAYLIST
							+ " add column " + COL_ADD_DOWNLOADED_ITEMS
							+ " INTEGER not null default 0;");
				}
			}
			if (oldVersion <= 35)
			{
				// Must stay identical to the statement in onCreate so upgraded and new files have
				// the same cloud_sync table.
				db.execSQL("create table cloud_sync (sync_id INTEGER primary key autoincrement, feed_configuration TEXT);");
			}
			if (oldVersion <= 36)
			{
				db.execSQL("alter table " + TABLE_ITEM
						+ " add column " + COL_MANUALLY_DOWNLOADED + " INTEGER not null default 0;");
			}
			if (oldVersion <= 37)
			{
				// Move feeds from the old domain to the new one.
				db.execSQL("update channel set url = 'http://www.new-site.example/?q=rss.xml' where url = 'http://www.old-site.example/?q=rss.xml';");
				db.execSQL("update channel set url = 'http://www.new-site.example/taxonomy/term/11/0/feed' where url = 'http://www.old-site.example/taxonomy/term/11/0/feed';");
			}
			if (oldVersion <= 38)
			{
				// COL_PLAY_ORDER added to TABLE_DYNAMIC_PLAYLIST; a table
				// created above already has it.
				if (oldVersion > 33)
				{
					// Runs only for files at 34 to 38; a file at 33 or lower got the dynamic
					// playlist table from the version-33 block, whose create statement already
					// includes play_order.
					db.execSQL("alter table " + TABLE_DYNAMIC_PLAYLIST
							+ " add column " + COL_PLAY_ORDER
							+ " INTEGER not null default 0;");
				}
				// Runs for every file at 38 or lower, including those whose table was just created
				// and is empty; dynamic playlists with group_by 0 get play order 2.
				db.execSQL("update dynamic_playlist set play_order = '2' where group_by = '0';");
			}
		}
	}

	/**
	 * Created by open; close goes through it, so it must not be replaced while a database is open.
	 */
	private DatabaseHelper mDbHelper;

	/**
	 * The one writable handle every query and write in this class uses; it is also the lock object
	 * for updateChannel and updateItem.
	 */
	private SQLiteDatabase mDb;

	public RssDbAdapter(Context ctx)
	{
		super();
		this.mCtx = ctx;
	}

	/**
	 * getWritableDatabase opens or creates the file and runs onCreate or onUpgrade before
	 * returning, so a schema or migration failure surfaces here as an exception. Returns this so
	 * construction and opening can be chained.
	 */
	public RssDbAdapter open(String databaseFilename)
			throws SQLException
	{
		mDbHelper = new DatabaseHelper(mCtx, databaseFilename);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close()
	{
		// Closing the helper closes the database it opened, so mDb must not be used afterwards.
		mDbHelper.close();
	}

	/**
	 * Return the list items into the adapter
	 * 
	 * @param adapter
	 *            The adapter to which the items should be loaded
	 */
	public void fetchCategories(
			CategoryAdapter adapter)
	{
		// Any failure while querying or reading is logged and swallowed, so the adapter keeps
		// whichever categories were added before the failure and the caller gets no exception.
		Cursor cursor = null;

		try
		{
			cursor = mDb.query(TABLE_CATEGORY, new String[] {
						COL_CATEGORY_ID, COL_NAME
			}, null, null, null, null, null);

			// moveToFirst returns false on an empty table, so the loop body never runs with no
			// rows.
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					Category category = new Category(DbUtils.getInt(cursor,
								COL_CATEGORY_ID), DbUtils.getString(
							cursor, COL_NAME));
					adapter.add(category);
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			LOG.e(this, "Loading categories from database", e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Only the name is written; SQLite assigns the id from the seeded counter. Android's insert
	 * returns -1 on failure, and that value is stored in the category and returned.
	 */
	public long createCategory(Category category)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(COL_NAME, category.getName());
		long id = mDb.insert(TABLE_CATEGORY, null, initialValues);
		category.setId(id);
		return category.getId();
	}

	public int updateCategory(Category category)
	{
		ContentValues args = new ContentValues();
		args.put(COL_NAME, category.getName());
		// Matches the row by the id already held in the category, so it must have been created or
		// loaded first; returns the number of rows changed, 0 when no row has that id.
		return mDb.update(TABLE_CATEGORY, args, COL_CATEGORY_ID + "="
			+ category.getId(), null);
	}

	public int deleteCategory(Category category)
	{
		// Link rows are removed before the category row, and the result adds both counts: a
		// category linked to three channels returns 4.
		int rowsDeleted = mDb.delete(TABLE_CHANNEL_CATEGORY, COL_CATEGORY_ID
			+ "=" + category.getId(), null);
		return rowsDeleted
			+ mDb.delete(TABLE_CATEGORY, COL_CATEGORY_ID + "="
				+ category.getId(), null);
	}

	/**
	 * Category ids are resolved through RssManager.findCategory, so the categories must already be
	 * loaded there; an id with no match is logged and skipped, not added.
	 */
	private void populateChannelCategories(RssChannel channel)
	{
		Cursor cursor = null;

		try
		{
			cursor = mDb.query(TABLE_CHANNEL_CATEGORY, new String[] {
						COL_CATEGORY_ID
			}, COL_CHANNEL_ID + "=" + channel.getId(), null, null, null,
					null);

			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					int categoryId = DbUtils.getInt(cursor,
							COL_CATEGORY_ID);
					Category category = RssManager.findCategory(categoryId);
					if (category != null)
					{
						channel.getCategories().add(category);
					}
					else
					{
						LOG.e(this, "Cannot find category with ID "
							+ categoryId + " for feed "
							+ channel.getTitle());
					}
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			LOG.e(this, "Loading channels from database", e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Replaces all links: every existing pair for the channel is deleted, then one row is inserted
	 * per category in the channel's list, so an empty list leaves the channel with no categories.
	 */
	public void updateChannelCategories(RssChannel channel)
	{
		mDb.delete(TABLE_CHANNEL_CATEGORY, COL_CHANNEL_ID + "="
			+ channel.getId(), null);
		for (Category category : channel.getCategories())
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put(COL_CHANNEL_ID, channel.getId());
			initialValues.put(COL_CATEGORY_ID, category.getId());
			mDb.insert(TABLE_CHANNEL_CATEGORY, null, initialValues);
		}
	}

	/**
	 * Returns the number of link rows removed; category rows themselves stay.
	 */
	public int deleteChannelCategories(RssChannel channel)
	{
		int rowsDeleted = mDb.delete(TABLE_CHANNEL_CATEGORY,
				COL_CHANNEL_ID + "=" + channel.getId(), null);
		return rowsDeleted;
	}

	/**
	 * Inserts a minimal row to get an id, then lets updateChannel write every other column and
	 * insert the channel's items in its own transaction.
	 */
	public long createChannel(RssChannel channel)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(COL_URL, channel.getUrl());
		initialValues.put(COL_MAX_ENCLOSURES, channel.getMaxEnclosuresToDownload());
		initialValues.put(COL_ITEM_SORT_ORDER, channel.getItemSortOrderNoMapping());
		long id = mDb.insert(TABLE_CHANNEL, null, initialValues);
		channel.setId(id);
		// Using the new id as sort position puts the channel after all earlier ones, since
		// fetchChannelsWithoutItems orders by this column and ids only grow.
		channel.setSortPosition(id);
		// FIXME: should be only update modified columns
		updateChannel(channel, true);
		return channel.getId();
	}

	public boolean deleteChannel(RssChannel channel)
	{
		// Items are removed first so none remain without their channel; the result is true only
		// when the channel row itself was deleted.
		deleteItems(channel);
		return mDb.delete(TABLE_CHANNEL, COL_CHANNEL_ID + "="
			+ channel.getId(), null) > 0;
	}

	/**
	 * Loads all channels and items from the local database. 
	 */
	public void fetchChannels(ChannelListAdapter adapter)
	{
		// Channels are loaded first so they have ids; then items and categories are read with one
		// query each per channel, so the cost grows with the number of channels.
		fetchChannelsWithoutItems(adapter);
		// assign the items to the channels
		for (RssChannel channel : adapter.getChannels())
		{
			populateItems(channel);
			populateChannelCategories(channel);
		}
	}

	/**
	 * Loads channels without any items.
	 */
	public void fetchChannelsWithoutItems(ChannelListAdapter adapter)
	{
		Cursor cursor = null;

		try
		{
			// The projection must name every column populateChannel reads by name, and rows come
			// back in ascending sort_order.
			cursor = mDb.query(TABLE_CHANNEL, new String[] {
						COL_CHANNEL_ID, COL_URL, COL_TITLE, COL_LINK, COL_DESCRIPTION,
						COL_PUB_DATE, COL_IMAGE_URL, COL_MAX_ENCLOSURES,
						COL_MAX_ITEMS, COL_AUTO_DELETE, COL_USERNAME, COL_PASSWORD,
						COL_RETAIN_EXPIRED, COL_SORT_POSITION, COL_ITEM_IDENTIFIER,
						COL_MAKE_FILENAMES_UNIQUE, COL_FULL_FETCH, COL_VIRTUAL,
						COL_NICKNAME, COL_ITEM_SORT_ORDER, COL_CUSTOM_ENCLOSURE_DIRECTORY
			}, null, null, null, null, COL_SORT_POSITION);

			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					RssChannel channel = populateChannel(cursor);
					// add to the list
					adapter.add(channel);
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			LOG.e(this, "Loading channels from database", e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Reads the current cursor row by column name; flag columns stored as 0 or 1 are turned into
	 * booleans by comparing with 1, so any other stored value reads as false.
	 */
	private RssChannel populateChannel(Cursor cursor)
	{
		RssChannel channel = new RssChannel();
		channel.setId(DbUtils.getInt(cursor, COL_CHANNEL_ID));
		channel.setUrl(DbUtils.getString(cursor, COL_URL));
		channel.setTitle(DbUtils.getString(cursor, COL_TITLE));
		channel.setLink(DbUtils.getString(cursor, COL_LINK));
		channel.setDescription(DbUtils.getString(cursor, COL_DESCRIPTION));
		channel.setPubDateString(DbUtils.getString(cursor, COL_PUB_DATE));
		channel.getImage().setImageUrl(DbUtils.getString(cursor, COL_IMAGE_URL));
		channel.setMaxEnclosuresToDownload(DbUtils.getInt(cursor, COL_MAX_ENCLOSURES));
		channel.setMaxItemsToFetch(DbUtils.getInt(cursor, COL_MAX_ITEMS));
		channel.setAutoDeletePolicy(DbUtils.getInt(cursor, COL_AUTO_DELETE));
		channel.setUsername(DbUtils.getString(cursor, COL_USERNAME));
		channel.setPassword(DbUtils.getString(cursor, COL_PASSWORD));
		// updateChannel writes these Boolean fields through ContentValues, which Android stores as
		// 1 or 0, matching the comparison here.
		channel.setRetainExpired(DbUtils.getInt(
			cursor, COL_RETAIN_EXPIRED) == 1);
		channel.setSortPosition(DbUtils.getInt(
			cursor, COL_SORT_POSITION));
		channel.setItemIdentifier(DbUtils.getInt(
			cursor, COL_ITEM_IDENTIFIER));
		channel
				.setMakeFilenamesUnique(DbUtils.getInt(
					cursor, COL_MAKE_FILENAMES_UNIQUE) ==
					1);
		channel.setFullFetch(DbUtils.getInt(cursor, COL_FULL_FETCH) == 1);
		channel.setVirtual(DbUtils.getInt(cursor, COL_VIRTUAL) == 1);
		channel.setNickname(DbUtils.getString(cursor, COL_NICKNAME));
		channel.setItemSortOrder(DbUtils.getInt(cursor, COL_ITEM_SORT_ORDER));
		channel.getImage().setCustomEnclosureDirectory(DbUtils.getString(cursor, COL_CUSTOM_ENCLOSURE_DIRECTORY));
		return channel;
	}

	/**
	 * Writes every mapped column of the channel row, matched by id. Locking on mDb keeps this
	 * transaction from interleaving with updateItem or another updateChannel on the same handle.
	 */
	protected boolean updateChannel(RssChannel channel, boolean withItems)
	{
		ContentValues args = new ContentValues();
		// FIXME: Only update modified columns
		args.put(COL_URL, channel.getUrl());
		args.put(COL_TITLE, channel.getTitle());
		args.put(COL_LINK, channel.getLink());
		args.put(COL_DESCRIPTION, channel.getDescription());
		args.put(COL_PUB_DATE, channel.getPubDateFormatted());
		args.put(COL_IMAGE_URL, channel.getImage().getImageUrl());
		args.put(COL_MAX_ENCLOSURES, channel.getMaxEnclosuresToDownloadNoMapping());
		args.put(COL_MAX_ITEMS, channel.getMaxItemsToFetchNoMapping());
		args.put(COL_AUTO_DELETE, channel.getAutoDeletePolicyNoMapping());
		args.put(COL_USERNAME, channel.getUsername());
		args.put(COL_PASSWORD, channel.getPassword());
		args.put(COL_RETAIN_EXPIRED, channel.isRetainExpired());
		args.put(COL_SORT_POSITION, channel.getSortPosition());
		args.put(COL_ITEM_IDENTIFIER, channel.getItemIdentifier());
		args.put(COL_MAKE_FILENAMES_UNIQUE,
			channel.isMakeFilenamesUnique());
		args.put(COL_FULL_FETCH, channel.isFullFetch());
		args.put(COL_VIRTUAL, channel.isVirtual());
		args.put(COL_NICKNAME, channel.getNickname());
		args.put(COL_ITEM_SORT_ORDER, channel.getItemSortOrderNoMapping());
		args.put(COL_CUSTOM_ENCLOSURE_DIRECTORY, channel.getImage().getCustomEnclosureDirectory());
		synchronized (mDb)
		{
			boolean result = false;
			try
			{
				// Explicit transaction statements make the channel update and the item rewrite
				// commit or roll back together.
				mDb.execSQL("BEGIN TRANSACTION;");
				result = mDb.update(TABLE_CHANNEL, args,
					COL_CHANNEL_ID + "=" + channel.getId(), null) > 0;
				// With items, the channel's item rows are rewritten as a whole: delete all, insert
				// one bare row per item, then fill each in.
				if (withItems)
				{
					// FIXME: Should be in separate transaction?
					deleteItems(channel);
					// createItem gives each item a new row id, so after this step item ids differ
					// from the ones loaded earlier.
					createItems(channel);
					updateItems(channel);
				}
				mDb.execSQL("COMMIT;");
			}
			catch (Exception e)
			{
				LOG.e(this, "DB error, rolling back.", e);
				// Any exception undoes every change since BEGIN and is logged, not rethrown; the
				// method returns the result value set before the failure.
				mDb.execSQL("ROLLBACK;");
			}
			return result;
		}
	}

	// --------- RSS Items
	// ---------------------------------------------

	private void populateItems(RssChannel channel)
	{
		// Items are appended to the channel's list in whatever order the query returns them, since
		// no sort order is given.
		Cursor cursor = null;

		try
		{
			cursor = mDb.query(TABLE_ITEM, new String[] {
						COL_ITEM_ID, COL_CHANNEL_ID, COL_TITLE, COL_LINK, COL_DESCRIPTION,
						COL_PUB_DATE, COL_DURATION, COL_ENCLOSURE_URL, COL_LENGTH,
						COL_PLAY_POSITION, COL_CONSUMED_STATE, COL_PLAY_MAX_POSITION,
						COL_DOWNLOAD_CONFIRMED, COL_GUID, COL_MANUALLY_DOWNLOADED
			}, COL_CHANNEL_ID + "=" + channel.getId(), null, null, null, null);

			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					RssItem item = populateItem(cursor);
					// add to list
					channel.getItems().add(item);
					// Links each item back to its channel, which populateItem cannot do because it
					// only reads one cursor row.
					item.setChannel(channel);
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			LOG.e(this, "Loading channels from database", e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	private RssItem populateItem(Cursor cursor)
	{
		RssItem item = new RssItem();
		item.setId(DbUtils.getInt(cursor, COL_ITEM_ID));
		item.setTitle(DbUtils.getString(cursor, COL_TITLE));
		item.setLink(DbUtils.getString(cursor, COL_LINK));
		item.setDescription(DbUtils.getString(cursor, COL_DESCRIPTION));
		item.setPubDateString(DbUtils.getString(cursor, COL_PUB_DATE));
		item.setDuration(DbUtils.getString(cursor, COL_DURATION));
		item.setEnclosureUrl(DbUtils.getString(cursor, COL_ENCLOSURE_URL));
		item.setLength(DbUtils.getString(cursor, COL_LENGTH));
		item.setPlayPosition(DbUtils.getInt(cursor, COL_PLAY_POSITION));
		// Note: the 'consumed' column is no longer read; the consumed state
		// column is used instead.
		RssItem.ConsumedStates consummedState = RssItem.ConsumedStates
			.getState(DbUtils.getInt(cursor, COL_CONSUMED_STATE));
		// getState maps the stored integer to a ConsumedStates value, the reverse of the getId
		// call in updateItem.
		item.setConsumedState(consummedState);
		item.setPlayMaxPosition(DbUtils.getInt(cursor, COL_PLAY_MAX_POSITION));
		item.setGuid(DbUtils.getString(cursor, COL_GUID));
		item.setManuallyDownloaded(DbUtils.getBoolean(cursor, COL_MANUALLY_DOWNLOADED));
		return item;
	}

	/**
	 * Update all items for the passed channel into the database.
	 * 
	 * @param channel
	 *            The channel whose items are updated
	 */
	private void updateItems(RssChannel channel)
	{
		// Writes each item in the channel's list in turn; ids must already match rows, as
		// createItems ensures when run first.
		for (RssItem item : channel.getItems())
		{
			updateItem(item);
		}
	}

	/**
	 * Writes every mapped column except channel_id to the row with the item's id, returning true
	 * when a row matched; an item never inserted, or whose id was replaced, updates nothing.
	 */
	public boolean updateItem(RssItem item)
	{
		ContentValues args = new ContentValues();
		// FIXME: Only modify those columns that were modified
		args.put(COL_TITLE, item.getTitle());
		args.put(COL_LINK, item.getLink());
		args.put(COL_DESCRIPTION, item.getDescription());
		args.put(COL_PUB_DATE, item.getPubDateFormatted());
		args.put(COL_DURATION, item.getDuration());
		args.put(COL_ENCLOSURE_URL, item.getEnclosureUrl());
		args.put(COL_LENGTH, item.getLength());
		args.put(COL_PLAY_POSITION, item.getPlayPosition());
		args.put(COL_CONSUMED_STATE, item.getConsumedState().getId());
		args
			.put(COL_PLAY_MAX_POSITION, item.getPlayMaxPosition());
		args.put(COL_GUID, item.getGuid());
		args.put(COL_MANUALLY_DOWNLOADED, item.isManuallyDownloaded());
		// Locks on mDb, the same object updateChannel locks, so a single-item save cannot run in
		// the middle of a channel's delete-and-reinsert.
		synchronized (mDb)
		{
			return mDb.update(TABLE_ITEM, args, COL_ITEM_ID + "="
				+ item.getId(), null) > 0;
		}
	}

	/**
	 * Create the item in the database, returning the new ID set in the item
	 * ID paramter
	 * 
	 * @param item
	 *            The item to insert
	 * @return True if successful, false otherwise.
	 */
	public boolean createItem(RssItem item, long channelId)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(COL_CHANNEL_ID, channelId);
		// Only channel_id is inserted, so the row holds defaults until updateItem writes the
		// fields; the -1 that insert returns on failure is stored in the item and makes the method
		// return false.
		item.setId(mDb.insert(TABLE_ITEM, null, initialValues));
		return item.getId() > 0;
	}

	/**
	 * Insert all items for the passed channel into the database.
	 * 
	 * @param channel
	 *            The channel whose items are inserted
	 */
	private void createItems(RssChannel channel)
	{
		// Inserts one bare row per item in list order, reassigning each item's id; an empty list
		// inserts nothing.
		for (RssItem item : channel.getItems())
		{
			createItem(item, channel.getId());
		}
	}

	/**
	 * Returns true when at least one item row was removed, so a channel with no items gives false
	 * even though nothing failed.
	 */
	private boolean deleteItems(RssChannel channel)
	{
		return mDb.delete(TABLE_ITEM, COL_CHANNEL_ID + "=" + channel.getId(), null) > 0;
	}
	
	// ------------------------ Playlists ----------------------------------

	/**
	 * Load the user playlists into the passed collection.
	 */
	public void fetchUserPlaylists(UserPlaylists playlists)
	{
		// Each playlist call builds a fresh helper adapter and passes it the shared handle, so no
		// playlist state is kept in this class between calls.
		new UserPlaylistDBAdapter().loadPlaylists(mDb, playlists);
	}

	/**
	 * Save the passed playlist to persistent storage.
	 * 
	 * @return The saved playlist
	 */
	public UserPlaylist createUserPlaylist(UserPlaylist playlist)
	{
		// Returns whatever playlist the helper adapter returns for the saved one.
		return new UserPlaylistDBAdapter().createPlaylist(mDb, playlist);
	}

	/**
	 * Update the passed playlist's items in persistent storage.
	 */
	public void updateUserPlaylistItems(UserPlaylist playlist)
	{
		// Delegates to the helper adapter on the shared handle; the user_playlist_item table
		// stores the playlist's items by item_id.
		new UserPlaylistDBAdapter().updateUserPlaylistItems(mDb, playlist);
	}

	/**
	 * Delete the playlist from persistent storage.
	 */
	public int deleteUserPlaylist(UserPlaylist playlist)
	{
		// Returns the count that the helper adapter reports.
		return new UserPlaylistDBAdapter().deletePlaylist(mDb, playlist);
	}

	/**
	 * Update the passed user playlist in the database.
	 */
	public int updatePlaylist(UserPlaylistConfig userPlaylist)
	{
		// Takes the playlist settings object and returns the count the helper adapter reports.
		return new UserPlaylistDBAdapter().updatePlaylist(mDb, userPlaylist);
	}

	/**
	 * Save the passed playlist to persistent storage.
	 */
	public void createDynamicPlaylist(final DynamicPlaylistConfig config)
	{
		// DynamicPlaylistDBAdapter is used without an import, so it belongs to this class's own
		// package.
		new DynamicPlaylistDBAdapter().createPlaylist(mDb, config);
	}

	/**
	 * Updated the persistent storage copy of this playlist.
	 */
	public void updateDynamicPlaylist(DynamicPlaylistConfig config)
	{
		// Delegates to a fresh dynamic playlist adapter on the shared handle; nothing is returned
		// to the caller.
		new DynamicPlaylistDBAdapter().updatePlaylist(mDb, config);
	}
	
	/**
	 * Delete the passed playlist in the database.
	 */
	public void deleteDynamicPlaylist(DynamicPlaylistConfig config)
	{
		// Delegates the removal to a fresh dynamic playlist adapter on the shared handle.
		new DynamicPlaylistDBAdapter().deletePlaylist(mDb, config);
	}
	
	/**
	 * Delegates to a fresh dynamic playlist adapter, which fills the list the caller passes in.
	 */
	public void getDynamicPlaylists(List<Playlist> playlists)
	{
		new DynamicPlaylistDBAdapter().getPlaylist(mDb, playlists);
	}
	
	// -------------------- Cloud sync ---------------------
	
	public CloudSyncDBAdapter getCloudSyncDBAdapter()
	{
		// A new adapter is built on each call, wrapping the current handle, so it is usable only
		// between open and close.
		return new CloudSyncDBAdapter(mDb);
	}
}
