/*
 * Stores feeds (channels), their items, categories and the links between them in one SQLite
 * database, and passes the same open database to separate playlist and cloud-sync adapters. open()
 * builds the nested DatabaseHelper, whose onCreate or onUpgrade brings the schema to
 * DATABASE_VERSION before any query runs. Every other method then works through the shared mDb
 * handle, so open must come first and close last. Rows are turned into Channel and Item objects by
 * populateChannel and populateItem. They are written back by updateChannel, which can also rebuild
 * a channel's item rows inside one transaction.
 */
package com.welrifen.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welrifen.activity.category.Category;
import com.welrifen.activity.category.CategoryAdapter;
import com.welrifen.activity.playlist.Playlist;
import com.welrifen.activity.playlist.dynamic.DynamicPlaylistConfig;
import com.welrifen.activity.playlist.dynamic.DynamicPlaylistDBAdapter;
import com.welrifen.activity.playlist.user.UserPlaylist;
import com.welrifen.activity.playlist.user.UserPlaylistConfig;
import com.welrifen.activity.playlist.user.UserPlaylistDBAdapter;
import com.welrifen.activity.playlist.user.UserPlaylists;
import com.welrifen.activity.podcast.ChannelListAdapter;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;
import com.welrifen.sync.CloudSyncDBAdapter;
import com.welrifen.util.DbUtils;
import com.welrifen.util.LOG;
import com.welrifen.util.LogEvent;

import java.util.List;

/** Adapter that sits in between the application and the underlying database. Call open() after construction
  * to gain access to the database. */
public class RssDbAdapter
{
	// Tables
	
	//Base Tables
	private static final String TABLE_CHANNEL = "channel";
	/**
	 * Each item row points back to its channel through channel_id; deleteItems, populateItems and
	 * deleteChannel all select a feed's items by that column.
	 */
	private static final String TABLE_ITEM = "item";

	//Category Tables
	private static final String TABLE_CATEGORY = "category";
	/**
	 * Join table holding one row per channel and category pair, with no uniqueness constraint,
	 * which is why updateChannelCategories clears a channel's rows before inserting again.
	 */
	private static final String TABLE_CHANNEL_CATEGORY = "channel_category";

	//User Playlist Tables
	public static final String TABLE_USER_PLAYLIST = "user_playlist";
	/**
	 * Join table of playlist_id and item_id; it is read and written by UserPlaylistDBAdapter
	 * through the shared database handle, not by this class.
	 */
	public static final String TABLE_USER_PLAYLIST_ITEM = "user_playlist_item";
	
	//User Playlist Tables
	public static final String TABLE_USER_PLAYLIST_CATEGORY = "user_playlist_category";
	
	//DynamicPlaylistTables
	public static final String TABLE_DYNAMIC_PLAYLIST = "dynamic_playlist";
	/**
	 * Links dynamic playlists to categories by playlist_id and category_id; it is maintained
	 * through DynamicPlaylistDBAdapter.
	 */
	public static final String TABLE_DYNAMIC_PLAYLIST_CATEGORY = "dynamic_playlist_category";
	
	//Channel Columns
	public static final String COL_CHANNEL_ID = "channel_id";
	public static final String COL_URL = "url";
	public static final String COL_TITLE = "title";
	public static final String COL_LINK = "link";
	public static final String COL_DESCRIPTION = "description";
	public static final String COL_PUB_DATE = "pub_date";
	public static final String COL_IMAGE_URL = "image_url";
	public static final String COL_MAX_ENCLOSURES = "max_enclosures";
	public static final String COL_MAX_ITEMS = "max_items";
	public static final String COL_AUTO_DELETE = "auto_delete";
	public static final String COL_USERNAME = "username";
	public static final String COL_PASSWORD = "password";
	public static final String COL_RETAIN_EXPIRED = "retain_expired";
	/**
	 * The column is named sort_order but holds a channel's place in the channel list;
	 * fetchChannelsWithoutItems orders by it ascending, while ordering inside a feed is kept
	 * separately in item_sort_order.
	 */
	public static final String COL_SORT_POSITION = "sort_order";
	public static final String COL_ITEM_IDENTIFIER = "item_identifier";
	public static final String COL_MAKE_FILENAMES_UNIQUE = "make_filenames_unique";
	public static final String COL_FULL_FETCH = "full_fetch";
	public static final String COL_VIRTUAL = "virtual";
	public static final String COL_NICKNAME = "nickname";
	public static final String COL_ITEM_SORT_ORDER = "item_sort_order";
	public static final String COL_CUSTOM_ENCLOSURE_DIRECTORY = "custom_enclosure_directory";
	public static final String COL_SHOW_FEED_WARNINGS = "show_feed_warnings";
	
	//Channel Category Columns
	public static final String COL_CATEGORY_ID = "category_id";
	
	//Item Columns
	public static final String COL_ITEM_ID = "item_id";
	public static final String COL_DURATION = "duration";
	public static final String COL_ENCLOSURE_URL = "enclosure_url";
	public static final String COL_LENGTH = "length";
	/**
	 * Text flag from older schemas; populateItem and updateItem use consumed_state instead, and
	 * onUpgrade copies rows whose value is 'true' into consumed_state 2.
	 */
	public static final String COL_CONSUMED = "consumed";
	public static final String COL_PLAY_POSITION = "play_position";
	/**
	 * Holds the id of an Item.ConsumedStates value, written with getId() and read back with
	 * ConsumedStates.getState().
	 */
	public static final String COL_CONSUMED_STATE = "consumed_state";
	public static final String COL_PLAY_MAX_POSITION = "play_max_position";
	public static final String COL_DOWNLOAD_CONFIRMED = "download_confirmed";
	public static final String COL_GUID = "guid";
	public static final String COL_MANUALLY_DOWNLOADED = "manually_downloaded";
	public static final String COL_MIME_TYPE = "mime_type";
	/**
	 * Holds the ordinal of an Item.PlayMode constant, so reordering or inserting constants in that
	 * enum changes what every stored row means.
	 */
	public static final String COL_PLAY_MODE = "play_mode";
	public static final String COL_PINNED = "pinned";
	
	// Category Columns
	public static final String COL_NAME = "name";
	
	// User Playlist Columns
	public static final String COL_PLAYLIST_ID = "playlist_id";
	/**
	 * Channel defaults are also set here: max_items and auto_delete default to -1,
	 * show_feed_warnings to 1 and item_identifier to 3, so createChannel only has to supply url,
	 * max_enclosures (not null with no default) and item_sort_order.
	 */
	public static final String COL_ADD_DOWNLOADED_ITEMS = "add_downloaded_items";
	
	// Dynamic Playlist Columns
	public static final String COL_INCLUDE_VIRTUAL = "include_virtual";
	public static final String COL_GROUP_BY = "group_by";
	public static final String COL_PLAY_ORDER = "play_order";
	
	// Category Playlist mask
	public static final int CATEGORY_PLAYLIST_MASK = (int)Math.pow(2.0, 16.0);
	
	// User Playlist mask
	public static final int USER_PLAYLIST_MASK = (int)Math.pow(2.0, 17.0);
	
	// Dynamic Playlist mask
	public static final int DYNAMIC_PLAYLIST_MASK = (int)Math.pow(2.0, 18.0);

	//Create tables
	private static final String CREATE_TABLE_CHANNEL =
	    "create table " + TABLE_CHANNEL + " (" +
		    COL_CHANNEL_ID + " INTEGER primary key autoincrement, " +
		    COL_URL + " TEXT not null, " +
		    COL_TITLE + " TEXT, " +
		    COL_LINK + " TEXT, " +
		    COL_DESCRIPTION + " TEXT, " +
		    COL_PUB_DATE + " TEXT, " +
		    COL_IMAGE_URL + " TEXT, " +
		    COL_MAX_ENCLOSURES + " INTEGER not null, " +
		    COL_MAX_ITEMS + " INTEGER not null default -1, " +
		    COL_AUTO_DELETE + " INTEGER not null default -1, " +
		    COL_USERNAME + " TEXT, " +
		    COL_PASSWORD + " TEXT, " +
		    COL_RETAIN_EXPIRED + " INTEGER not null default 0, " +
		    COL_SORT_POSITION + " INTEGER not null default 0, " +
		    COL_ITEM_IDENTIFIER + " INTEGER not null default 3, " +
		    COL_MAKE_FILENAMES_UNIQUE + " INTEGER not null default 0, " +
		    COL_FULL_FETCH + " INTEGER not null default 0, " +
		    COL_VIRTUAL + " INTEGER not null default 0, " +
		    COL_NICKNAME + " TEXT, " +
		    COL_ITEM_SORT_ORDER + " INTEGER not null default 0, " +
		    COL_CUSTOM_ENCLOSURE_DIRECTORY + " TEXT, " +
		    COL_SHOW_FEED_WARNINGS + " INTEGER not null default 1" +
	    ");";
	/**
	 * Besides its own columns, every item row carries the owning channel_id; item_id is
	 * AUTOINCREMENT, so ids removed by deleteItems are not handed out again.
	 */
	private static final String CREATE_TABLE_ITEM =
		    "create table " + TABLE_ITEM + " (" +
			    COL_ITEM_ID + " INTEGER primary key autoincrement, " +
			    COL_CHANNEL_ID + " INTEGER not null, " +
			    COL_TITLE + " TEXT, " +
			    COL_LINK + " TEXT, " +
			    COL_DESCRIPTION + " TEXT, " +
			    COL_PUB_DATE + " TEXT, " +
			    COL_DURATION + " TEXT, " +
			    COL_ENCLOSURE_URL + " TEXT, " +
			    COL_LENGTH + " TEXT, " +
			    COL_CONSUMED + " TEXT default 'false', " +
			    COL_PLAY_POSITION + " INTEGER not null default 0, " +
			    COL_CONSUMED_STATE + " INTEGER not null default 0, " +
			    COL_PLAY_MAX_POSITION + " INTEGER not null default 0, " +
			    COL_DOWNLOAD_CONFIRMED + " INTEGER not null default 0, " +
			    COL_GUID + " TEXT, " +
			    COL_MANUALLY_DOWNLOADED + " INTEGER not null default 0, " +
			    COL_MIME_TYPE + " TEXT, " +
			    COL_PLAY_MODE + " INTEGER not null default 0, " +
			    COL_PINNED + " INTEGER not null default 0" +
		    ");";
	
	/**
	 * Playlist ids here start after the value seeded by CREATE_TABLE_USER_PLAYLIST_SEQUENCE rather
	 * than at 1.
	 */
	private static final String CREATE_TABLE_USER_PLAYLIST =
		    "create table " + TABLE_USER_PLAYLIST + " (" +
		    	COL_PLAYLIST_ID + " INTEGER primary key autoincrement, " +
			    COL_NAME + " TEXT, " +
			    COL_ADD_DOWNLOADED_ITEMS + " INTEGER not null default 0" +
		    ");";
	
	/**
	 * No key or constraint, so the same item can appear twice in one playlist unless the caller
	 * prevents it.
	 */
	private static final String CREATE_TABLE_USER_PLAYLIST_ITEM =
		    "create table " + TABLE_USER_PLAYLIST_ITEM + " (" +
		    	COL_PLAYLIST_ID + " INTEGER not null, " +
		    	COL_ITEM_ID + " INTEGER not null" +
		    ");";
	
	private static final String CREATE_TABLE_USER_PLAYLIST_CATEGORY =
		    "create table " + TABLE_USER_PLAYLIST_CATEGORY + " (" +
		    	COL_PLAYLIST_ID + " INTEGER not null, " +
		    	COL_CATEGORY_ID + " INTEGER not null" +
		    ");";
	
	/**
	 * group_by and play_order default to 0; onUpgrade sets play_order to 2 for rows whose group_by
	 * is 0 when it adds the column.
	 */
	private static final String CREATE_TABLE_DYNAMIC_PLAYLIST =
		    "create table " + TABLE_DYNAMIC_PLAYLIST + " (" +
		    	COL_PLAYLIST_ID + " INTEGER primary key autoincrement, " +
			    COL_NAME + " TEXT, " +
			    COL_INCLUDE_VIRTUAL + " INTEGER not null default 0, " +
			    COL_GROUP_BY + " INTEGER not null default 0, " +
			    COL_PLAY_ORDER + " INTEGER not null default 0" +
		    ");";
	
	private static final String CREATE_TABLE_DYNAMIC_PLAYLIST_CATEGORY =
		    "create table " + TABLE_DYNAMIC_PLAYLIST_CATEGORY + " (" +
		    	COL_PLAYLIST_ID + " INTEGER not null, " +
		    	COL_CATEGORY_ID + " INTEGER not null" +
		    ");";
	
	/**
	 * Category ids are AUTOINCREMENT, so CREATE_TABLE_CATEGORY_SEQUENCE can set where numbering
	 * starts.
	 */
	private static final String CREATE_TABLE_CATEGORY =
		    "create table " + TABLE_CATEGORY + " (" +
		    	COL_CATEGORY_ID + " INTEGER primary key autoincrement, " +
			    COL_NAME + " TEXT" +
		    ");";
	
	/**
	 * Seeds sqlite_sequence so the AUTOINCREMENT counter for categories starts at
	 * CATEGORY_PLAYLIST_MASK, 2^16 = 65536; SQLite then gives the first category id 65537. The
	 * insert needs sqlite_sequence to exist, which SQLite creates with the first AUTOINCREMENT
	 * table.
	 */
	private static final String CREATE_TABLE_CATEGORY_SEQUENCE =
		    "insert into sqlite_sequence values ('" + TABLE_CATEGORY + "', " + CATEGORY_PLAYLIST_MASK + ");";
	
	/**
	 * Same seeding for user playlists with 2^17 = 131072, so the first user playlist id is 131073.
	 */
	private static final String CREATE_TABLE_USER_PLAYLIST_SEQUENCE =
		    "insert into sqlite_sequence values ('" + TABLE_USER_PLAYLIST + "', " + USER_PLAYLIST_MASK + ");";

	/**
	 * Same seeding for dynamic playlists with 2^18 = 262144, so the first dynamic playlist id is
	 * 262145.
	 */
	private static final String CREATE_TABLE_DYNAMIC_PLAYLIST_SEQUENCE =
		    "insert into sqlite_sequence values ('" + TABLE_DYNAMIC_PLAYLIST + "', " + DYNAMIC_PLAYLIST_MASK + ");";
	
	/**
	 * Written only by updateChannelCategories and cleared by deleteCategory and
	 * deleteChannelCategories; read back by populateChannelCategories.
	 */
	private static final String CREATE_TABLE_CHANNEL_CATEGORY =
		    "create table " + TABLE_CHANNEL_CATEGORY + " (" +
		    	COL_CHANNEL_ID + " INTEGER not null, " +
			    COL_CATEGORY_ID + " INTEGER not null" +
		    ");";
	
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
	 * it is higher; raising it needs a matching oldVersion block in onUpgrade and the same change
	 * in the create statements.
	 */
	public static final int DATABASE_VERSION = 45;
	
	/**
	 * Kept only so open() can build the DatabaseHelper; nothing is opened in the constructor.
	 */
	private final Context mCtx;

	/**
	 * Set by open(); close() goes through it, so calling close before open fails on null.
	 */
	private DatabaseHelper mDbHelper;
	/**
	 * Shared writable handle used by every query and passed to the playlist and cloud-sync
	 * adapters; it stays null until open() runs.
	 */
	private SQLiteDatabase mDb;

	/** Constructor - takes the context to allow the database to be
	 * opened/created */
	public RssDbAdapter(Context ctx)
	{
		this.mCtx = ctx;
	}

	/** Open the database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure.
	 * 
	 * @return this (self reference, allowing this to be chained with
	 *         initialisation) */
	public RssDbAdapter open(String databaseFilename) throws SQLException
	{
		mDbHelper = new DatabaseHelper(mCtx, databaseFilename);
		// getWritableDatabase runs DatabaseHelper.onCreate for a new file or onUpgrade for an
		// older version before it returns, and throws if the database cannot be opened.
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	
	public void vacuum()
	{
		LogEvent le = new LogEvent(this, "Vacuuming database");
		// VACUUM rebuilds the whole database file; the surrounding LogEvent is finished only after
		// execSQL returns.
		mDb.execSQL("vacuum");
		le.finish();
	}

	public void close()
	{
		// Closing the helper closes the database behind mDb; any CloudSyncDBAdapter built from
		// that handle is left pointing at the closed database.
		mDbHelper.close();
	}
	
	public void fetchCategories(CategoryAdapter categoryAdapter)
	{
		Cursor cursor = null;
		try
		{
        	// No selection and no order, so all categories come back in whatever order SQLite
        	// returns.
        	cursor = mDb.query(
					TABLE_CATEGORY,
					new String[] {
						COL_CATEGORY_ID,
						COL_NAME,
					    }, 
						null, 
						null, 
						null, 
						null, 
						null);
			
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					do
					{
						// Get the categories from the database
						Category category = new Category(
							DbUtils.getInt(cursor, COL_CATEGORY_ID),
							DbUtils.getString(cursor, COL_NAME));
						
						// Each row is added as it is read; if a later row throws, the catch only
						// logs, and the categories already added stay in the adapter.
						categoryAdapter.add(category);
					} while (cursor.moveToNext()); 	
				}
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
	
	public long createCategory(Category category)
	{
		ContentValues initialValues = new ContentValues();
        initialValues.put(COL_NAME, category.getName());
        // insert returns the new row id, or -1 if the row could not be written; the value is
        // stored on the category either way.
        long id = mDb.insert(TABLE_CATEGORY, null, initialValues);
        category.setId(id);
        return category.getId();
	}
	
	public int updateCategory(Category category)
	{
		ContentValues args = new ContentValues();
		args.put(COL_NAME, category.getName());
		
		// Only the name is updated; the id comes from the object, so a category whose id is -1
		// matches no row and 0 is returned.
		return mDb.update(TABLE_CATEGORY, args, COL_CATEGORY_ID + "=" + category.getId(), null);
	}
	
	public int deleteCategory(Category category)
	{
		int deleteCount = 0;
		
		// Delete any rows with this category id from the channel category table
		deleteCount += mDb.delete(TABLE_CHANNEL_CATEGORY, COL_CATEGORY_ID + "=" + category.getId(), null);
		
		// Delete the category
		deleteCount += mDb.delete(TABLE_CATEGORY, COL_CATEGORY_ID + "=" + category.getId(), null);
		
		return deleteCount;
	}
	
	// Channel -> Categories
	
	private void populateChannelCategories(Channel channel)
	{
		Cursor cursor = null;
		try
		{
        	// Reads only the category ids linked to this channel; each is resolved to a shared
        	// Category object through RssManager.findCategory.
        	cursor = mDb.query(
				TABLE_CHANNEL_CATEGORY,
				new String[] {
					COL_CATEGORY_ID,
				    }, 
					COL_CHANNEL_ID + "=" + channel.getId(), 
					null, 
					null, 
					null, 
					null);
	
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					do
					{
						int categoryId = DbUtils.getInt(cursor, COL_CATEGORY_ID);
						Category category = RssManager.findCategory(categoryId);
						// An id that RssManager.findCategory cannot resolve is logged with the
						// feed title and skipped, so the channel simply ends up without that
						// category.
						if (category != null)
						{
							channel.getCategories().add(category);
	
						}
						else
						{
							LOG.e(this, "Cannot find category with ID " + categoryId + " for feed " + channel.getTitle());
						}
					} while (cursor.moveToNext()); 	
				}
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
	
	public void updateChannelCategories(Channel channel)
	{
		// Delete existing
		mDb.delete(TABLE_CHANNEL_CATEGORY, COL_CHANNEL_ID + "=" + channel.getId(), null);
		
		// Create new
		for (Category category : channel.getCategories())
		{
			ContentValues initialValues = new ContentValues();
	        initialValues.put(COL_CHANNEL_ID, channel.getId());
	        initialValues.put(COL_CATEGORY_ID, category.getId());
	        mDb.insert(TABLE_CHANNEL_CATEGORY, null, initialValues);
		}
	}
	
	public int deleteChannelCategories(Channel channel)
	{
		int deleteCount = 0;
		
		// Delete any rows for this channel from the channel category table
		deleteCount += mDb.delete(TABLE_CHANNEL_CATEGORY, COL_CHANNEL_ID + "=" + channel.getId(), null);
		
		return deleteCount;
	}
	
	// Channel Handling

	/** Create a new rss feed using the passed channel. If the channel is successfully created
	 * return the new rowId for that channel, otherwise return a -1 to indicate failure.
	 * 
	 * @param channel - The channel object.
	 * @return rowId for the new entry */
	public long createChannel(Channel channel)
	{
		ContentValues initialValues = new ContentValues();
        initialValues.put(COL_URL, channel.getUrl());
        initialValues.put(COL_MAX_ENCLOSURES, channel.getMaxEnclosuresToDownload());
        initialValues.put(COL_ITEM_SORT_ORDER, channel.getItemSortOrderNoMapping());
        // Inserts a minimal row first to obtain the id; every other column is written by the
        // updateChannel call that follows.
        long id = mDb.insert(TABLE_CHANNEL, null, initialValues);
        
        channel.setId(id);
        // The sort position is set to the new id. Since fetchChannelsWithoutItems sorts ascending,
        // the channel follows every channel whose stored position is lower.
        channel.setSortPosition(id);
        
        // Passing true also writes out any items the channel already holds, giving each one a new
        // item_id inside the same transaction as the channel update.
        updateChannel(channel, true);
		
		return channel.getId();
	}
	
	/** Delete the rss feed of the given channel.
	 * 
	 * @param channel the channel to delete
	 * @return true if deleted, false otherwise */
	public boolean deleteChannel(Channel channel)
	{
		// Cascade delete items
		deleteItems(channel);
		
		// Items are removed before the channel row; only the channel delete decides the result, so
		// a channel with no row returns false even if items were deleted.
		return mDb.delete(TABLE_CHANNEL, COL_CHANNEL_ID + "=" + channel.getId(), null) > 0;
	}
	
	/** Load all channels in the database into the adapter, along with their items and categories. */
	public void fetchChannels(ChannelListAdapter channelListAdapter)
	{
		// Channels are loaded first without items, then each one gets its items and categories
		// through separate queries, one pair per channel.
		fetchChannelsWithoutItems(channelListAdapter);
		for (Channel channel : channelListAdapter.getChannels())
		{
			populateItems(channel);
			populateChannelCategories(channel);
		}
	}
	
	/** Load all channels in the database into the adapter, ordered by sort position, without their items. */
	public void fetchChannelsWithoutItems(ChannelListAdapter channelListAdapter)
	{
		Cursor cursor = null;
		try
		{
			// The last argument orders rows by sort_order ascending, which is the order channels
			// are added to the adapter.
			cursor = mDb.query(
				TABLE_CHANNEL,
				new String[] {
					COL_CHANNEL_ID,
					COL_URL,
					COL_TITLE,
					COL_LINK,
					COL_DESCRIPTION,
					COL_PUB_DATE,
					COL_IMAGE_URL,
					COL_MAX_ENCLOSURES,
					COL_MAX_ITEMS,
					COL_AUTO_DELETE,
					COL_USERNAME,
					COL_PASSWORD,
					COL_RETAIN_EXPIRED,
					COL_SORT_POSITION,
					COL_ITEM_IDENTIFIER,
					COL_MAKE_FILENAMES_UNIQUE,
					COL_FULL_FETCH,					
					COL_VIRTUAL,
					COL_NICKNAME,
					COL_ITEM_SORT_ORDER,
					COL_CUSTOM_ENCLOSURE_DIRECTORY,
					COL_SHOW_FEED_WARNINGS
					
					}, null, null, null, null, COL_SORT_POSITION);
			
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					do
					{
						// Create the channel
						Channel channel = populateChannel(cursor);
						channelListAdapter.add(channel);
					} while (cursor.moveToNext()); 	
				}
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
	
	private Channel populateChannel(Cursor cursor)
	{
		Channel channel = new Channel();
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
	    // Integer flag columns are turned into booleans by comparing with 1, so any other stored
	    // value reads as false.
	    channel.setRetainExpired(DbUtils.getInt(cursor, COL_RETAIN_EXPIRED)==1);
	    channel.setSortPosition(DbUtils.getInt(cursor, COL_SORT_POSITION));
	    channel.setItemIdentifier(DbUtils.getInt(cursor, COL_ITEM_IDENTIFIER));
	    channel.setMakeFilenamesUnique(DbUtils.getInt(cursor, COL_MAKE_FILENAMES_UNIQUE)==1);
	    channel.setFullFetch(DbUtils.getInt(cursor, COL_FULL_FETCH)==1);
	    channel.setVirtual(DbUtils.getInt(cursor, COL_VIRTUAL)==1);
	    channel.setNickname(DbUtils.getString(cursor, COL_NICKNAME));
	    channel.setItemSortOrder(DbUtils.getInt(cursor, COL_ITEM_SORT_ORDER));
	    channel.getImage().setCustomEnclosureDirectory(DbUtils.getString(cursor, COL_CUSTOM_ENCLOSURE_DIRECTORY));
	    // Read with DbUtils.getBoolean, matching the column's default of 1 meaning warnings are
	    // shown.
	    channel.setShowFeedWarnings(DbUtils.getBoolean(cursor, COL_SHOW_FEED_WARNINGS));
		
		return channel;
	}
	
	/** Update the channel specified using the channel object.
	 * <p>
	 * The channel's items are only rewritten when updateItems is set.
	 * 
	 * @param channel the channel object
	 * @return true if the channel row was updated, false otherwise */
	public boolean updateChannel(Channel channel, boolean updateItems)
	{
		ContentValues args = new ContentValues();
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
		// Boolean values put into ContentValues are stored by SQLite as 1 or 0, which
		// populateChannel reads back with its ==1 comparisons.
		args.put(COL_RETAIN_EXPIRED, channel.isKeepPinned());
		args.put(COL_SORT_POSITION, channel.getSortPosition());
		args.put(COL_ITEM_IDENTIFIER, channel.getItemIdentifier());
		args.put(COL_MAKE_FILENAMES_UNIQUE, channel.isMakeFilenamesUnique());
		args.put(COL_FULL_FETCH, channel.isFullFetch());
		args.put(COL_VIRTUAL, channel.isVirtual());
		args.put(COL_NICKNAME, channel.getNickname());
		args.put(COL_ITEM_SORT_ORDER, channel.getItemSortOrderNoMapping());
		args.put(COL_CUSTOM_ENCLOSURE_DIRECTORY, channel.getImage().getCustomEnclosureDirectory());
		args.put(COL_SHOW_FEED_WARNINGS, channel.isShowFeedWarnings());
		boolean success = false;
		
		// The lock on mDb is held from BEGIN to COMMIT or ROLLBACK, so updateItem calls that also
		// lock mDb cannot interleave with this transaction.
		synchronized (mDb)
		{
			try
			{
				mDb.execSQL("BEGIN TRANSACTION;");
				// The success flag reflects only the channel row; item writes that follow do not
				// change it.
				success = (mDb.update(TABLE_CHANNEL, args, COL_CHANNEL_ID + "=" + channel.getId(), null) > 0);
				if (updateItems)
				{
					// Rebuilds the item rows in this order: delete old rows, insert a bare row per
					// item to get fresh ids, then fill the columns. updateItem finds each row by
					// item_id, so createItems must run before updateItems.
					deleteItems(channel);
					createItems(channel);
					updateItems(channel);
				}
				mDb.execSQL("COMMIT;");
			}
			catch (Exception e)
			{
				LOG.e(this, "DB error, rolling back.", e);
				// Any exception inside the block rolls back the channel row and all item changes
				// together; the error is only logged, not rethrown.
				mDb.execSQL("ROLLBACK;");		
			}
		}
		
		return success;
	}

	/** Load all items for the specified channel into it.
	 * @param channel - The channel to populate. */
	private void populateItems(Channel channel)
	{
		Cursor cursor = null;

		try
		{
			// consumed is not selected; the item's consumed status comes only from consumed_state.
			cursor = mDb.query(
				TABLE_ITEM,
				new String[] {
					COL_ITEM_ID,
					COL_CHANNEL_ID,
					COL_TITLE,
					COL_LINK,
					COL_DESCRIPTION,
					COL_PUB_DATE,
					COL_DURATION,
					COL_ENCLOSURE_URL,
					COL_LENGTH,
					COL_PLAY_POSITION,
					COL_CONSUMED_STATE,
					COL_PLAY_MAX_POSITION,
					COL_DOWNLOAD_CONFIRMED,
					COL_GUID,
					COL_MANUALLY_DOWNLOADED,
					COL_MIME_TYPE,
					COL_PLAY_MODE,
					COL_PINNED
					}, COL_CHANNEL_ID + "=" + channel.getId(), null, null, null, null);
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					do
					{
						// Create the item
						Item item = populateItem(cursor);
						// The item is added to the channel and also given a back reference to it,
						// so both directions are set for every loaded item.
						channel.getItems().add(item);
						item.setChannel(channel);
						
					} while (cursor.moveToNext()); 	
				}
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
	
	private Item populateItem(Cursor cursor)
	{
		Item item = new Item();
		item.setId(DbUtils.getInt(cursor, COL_ITEM_ID));
	    item.setTitle(DbUtils.getString(cursor, COL_TITLE));
	    item.setLink(DbUtils.getString(cursor, COL_LINK));
	    item.setDescription(DbUtils.getString(cursor, COL_DESCRIPTION));
	    item.setPubDateString(DbUtils.getString(cursor, COL_PUB_DATE));
	    item.setDuration(DbUtils.getString(cursor, COL_DURATION));
	    item.setEnclosureUrl(DbUtils.getString(cursor, COL_ENCLOSURE_URL));
	    item.setLength(DbUtils.getString(cursor, COL_LENGTH));
	    item.setPlayPosition(DbUtils.getInt(cursor, COL_PLAY_POSITION));
	    // The stored integer is turned back into a consumed state by ConsumedStates.getState, the
	    // reverse of the getId() used in updateItem.
	    Item.ConsumedStates state = Item.ConsumedStates.getState(DbUtils.getInt(cursor, COL_CONSUMED_STATE));
	    item.setConsumedState(state);
	    item.setPlayMaxPosition(DbUtils.getInt(cursor, COL_PLAY_MAX_POSITION));
	    item.setGuid(DbUtils.getString(cursor, COL_GUID));
	    item.setManuallyDownloaded(DbUtils.getBoolean(cursor, COL_MANUALLY_DOWNLOADED));
	    item.setMimeType(DbUtils.getString(cursor, COL_MIME_TYPE));
	    // The stored value is used as an index into PlayMode.values(), so it must be a valid
	    // ordinal; 0 is the column default.
	    item.setPlayMode(Item.PlayMode.values()[DbUtils.getInt(cursor, COL_PLAY_MODE)]);
	    item.setPinned(DbUtils.getBoolean(cursor, COL_PINNED));
	    return item;
	}
	
	private void updateItems(Channel channel)
	{
		// Runs one UPDATE per item, each matched by the id assigned in createItems; items whose id
		// matches no row are skipped silently by the update.
		for (Item item : channel.getItems())
		{
			updateItem(item);
		}
	}
	
	/** Update the item specified using the item object.
	 * @return true if the item was successfully updated, false otherwise */
	public boolean updateItem(Item item)
	{
		ContentValues args = new ContentValues();
		args.put(COL_TITLE, item.getTitle());
		args.put(COL_LINK, item.getLink());
		args.put(COL_DESCRIPTION, item.getDescription());
		args.put(COL_PUB_DATE, item.getPubDateFormatted());
		args.put(COL_DURATION, item.getDuration());
		args.put(COL_ENCLOSURE_URL, item.getEnclosureUrl());
		args.put(COL_LENGTH, item.getLength());
		args.put(COL_PLAY_POSITION, item.getPlayPosition());
		// Consumed state is saved by id and play mode by ordinal, the forms populateItem expects
		// when it reads them back.
		args.put(COL_CONSUMED_STATE, item.getConsumedState().getId());
		args.put(COL_PLAY_MAX_POSITION, item.getPlayMaxPosition());
		args.put(COL_GUID, item.getGuid());
		args.put(COL_MANUALLY_DOWNLOADED, item.isManuallyDownloaded());
		args.put(COL_MIME_TYPE, item.getMimeType());
		args.put(COL_PLAY_MODE, item.getPlayMode().ordinal());
		args.put(COL_PINNED, item.isPinned());
	
		synchronized (mDb)
		{
			// Returns true only if a row with this item_id exists; the lock is the same one
			// updateChannel holds across its transaction.
			return mDb.update(TABLE_ITEM, args, COL_ITEM_ID + "=" + item.getId(), null) > 0;
		}
	}
	
	/** Create a new item row for the given channel. If the item is successfully created return true. */
	public boolean createItem(Item item, long channelId)
	{
		ContentValues initialValues = new ContentValues();
        initialValues.put(COL_CHANNEL_ID, channelId);
        // Only channel_id is written here; the other columns stay at their defaults until
        // updateItem fills them. insert returns -1 on failure, which makes the result false.
        item.setId(mDb.insert(TABLE_ITEM, null, initialValues));
		
		return item.getId() > 0;
	}
	
	private void createItems(Channel channel)
	{
		for (Item item : channel.getItems())
		{
			// Each item gets a new id from the insert, replacing whatever id it had before.
			createItem(item, channel.getId());
		}
	}
	
	/** Delete all items for the specifed channel.
	 * @param channel
	 * @return true if any rows were deleted, false otherwise. */
	private boolean deleteItems(Channel channel)
	{
		// Removes every item row whose channel_id matches, whatever its state; callers that
		// rebuild items must insert them again afterwards.
		return mDb.delete(TABLE_ITEM, COL_CHANNEL_ID + "=" + channel.getId(), null) > 0;
	}
	
	// User Playlists
	
	public void fetchUserPlaylists(UserPlaylists userPlaylists)
	{
		// Each playlist call makes a new helper adapter and passes it the shared handle, so this
		// class holds no playlist state of its own.
		new UserPlaylistDBAdapter().loadPlaylists(mDb, userPlaylists);
	}
	
	/** Create a new user playlist from the one provided and return it */
	public UserPlaylist createUserPlaylist(UserPlaylist userPlaylist)
	{
		return new UserPlaylistDBAdapter().createPlaylist(mDb, userPlaylist);
	}
	
	/** Add or remove playlist items **/
	public void updateUserPlaylistItems(UserPlaylist userPlaylist)
	{
		new UserPlaylistDBAdapter().updateUserPlaylistItems(mDb, userPlaylist);
	}
	
	/** Delete a user playlist **/
	public int deleteUserPlaylist(UserPlaylist playlist)
	{
		return new UserPlaylistDBAdapter().deletePlaylist(mDb, playlist);
	}

	/** Update a user playlist's configuration **/
	public int updatePlaylist(UserPlaylistConfig config)
	{
		return new UserPlaylistDBAdapter().updatePlaylist(mDb, config);
	}
	
	// Dynamic Playlists
	
	/** Create a new dynamic playlist using the dynamic playlist configuration provided */
	public void createDynamicPlaylist(DynamicPlaylistConfig config)
	{
		// Dynamic playlist calls work the same way: a new DynamicPlaylistDBAdapter per call,
		// operating on mDb.
		new DynamicPlaylistDBAdapter().createPlaylist(mDb, config);
	}
	
	/** Update a dynamic playlist **/
	public void updateDynamicPlaylist(DynamicPlaylistConfig config)
	{
		new DynamicPlaylistDBAdapter().updatePlaylist(mDb, config);
	}
	
	/** Retrieve dynamic playlists **/
	public void getDynamicPlaylists(List<Playlist> dynamicPlaylists)
	{
		// Fills the list that is passed in rather than returning a new one.
		new DynamicPlaylistDBAdapter().getPlaylist(mDb, dynamicPlaylists);
	}
	
	/** Delete a dynamic playlist **/
	public void deleteDynamicPlaylist(DynamicPlaylistConfig config)
	{
		new DynamicPlaylistDBAdapter().deletePlaylist(mDb, config);
	}
	
	// Cloud Sync
	
	public CloudSyncDBAdapter getCloudSyncDBAdapter()
	{
		// Builds a new adapter around the current handle on each call; it is only usable while
		// this adapter stays open.
		return new CloudSyncDBAdapter(mDb);
	}

	/** This class is used to create and manages the database. */
	public static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context, String databaseName)
		{
			// The name passed to open() becomes the database file name, and DATABASE_VERSION
			// decides whether onCreate or onUpgrade runs.
			super(context, databaseName, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{		
			// Create tables
			db.execSQL(CREATE_TABLE_CHANNEL);
			// The channel table is created first; as an AUTOINCREMENT table it makes SQLite create
			// sqlite_sequence, which the sequence inserts below write into.
			db.execSQL(CREATE_TABLE_ITEM);
			db.execSQL(CREATE_TABLE_CATEGORY);
			db.execSQL(CREATE_TABLE_CATEGORY_SEQUENCE);
			db.execSQL(CREATE_TABLE_CHANNEL_CATEGORY);
			db.execSQL(CREATE_TABLE_USER_PLAYLIST);
			db.execSQL(CREATE_TABLE_USER_PLAYLIST_SEQUENCE);
			db.execSQL(CREATE_TABLE_USER_PLAYLIST_ITEM);
			db.execSQL(CREATE_TABLE_USER_PLAYLIST_CATEGORY);
			db.execSQL(CREATE_TABLE_DYNAMIC_PLAYLIST);
			db.execSQL(CREATE_TABLE_DYNAMIC_PLAYLIST_SEQUENCE);
			db.execSQL(CREATE_TABLE_DYNAMIC_PLAYLIST_CATEGORY);
			// Same schema as the cloud_sync table added by onUpgrade for versions 35 and earlier,
			// so new and upgraded databases match.
			db.execSQL("create table cloud_sync (sync_id INTEGER primary key autoincrement, feed_configuration TEXT);");
			
			// Runs after every table and sequence seed exists, and receives this helper together
			// with the database that is being created.
			new InstallationConfigurator().configure(this, db);
		}
		
		public void insertSampleChannel(SQLiteDatabase db, String url, int sortOrder, int itemSortOrder, int maxItems)
		{
			// Writes through the db argument instead of mDb, because during onCreate
			// getWritableDatabase has not returned yet and the adapter's handle is still unset.
			ContentValues initialValues = new ContentValues();
	        initialValues.put(RssDbAdapter.COL_URL, url);
			// Passed as the text "-1"; the INTEGER column affinity stores it as the number -1.
			initialValues.put(RssDbAdapter.COL_MAX_ENCLOSURES, "-1");
	        initialValues.put(RssDbAdapter.COL_SORT_POSITION, sortOrder);
	        initialValues.put(RssDbAdapter.COL_ITEM_SORT_ORDER, itemSortOrder);
	        initialValues.put(RssDbAdapter.COL_MAX_ITEMS, maxItems);
	        db.insert(RssDbAdapter.TABLE_CHANNEL, null, initialValues);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			LOG.w(this, "Upgrading database from version " + oldVersion + " to " + newVersion);
			// Every block below tests oldVersion <= n, so a database several versions behind runs
			// each later block in turn. For example, version 40 runs the blocks for 40 through 44,
			// and their order matters for data fixes.
			if (oldVersion <= 13) db.execSQL("alter table item add column consumed TEXT default 'false';");
			// Existing channels get max_items 10 from this default, while tables made by onCreate
			// default to -1.
			if (oldVersion <= 14) db.execSQL("alter table channel add column max_items INTEGER not null default 10;");
			if (oldVersion <= 15) db.execSQL("alter table channel add column auto_delete INTEGER not null default 0;");
			if (oldVersion <= 16)
			{
				db.execSQL("alter table channel add column username TEXT;");
				db.execSQL("alter table channel add column password TEXT;");
			}
			if (oldVersion <= 17) db.execSQL("alter table item add column play_position INTEGER not null default 0;");
			if (oldVersion <= 18)
			{
				db.execSQL("alter table item add column consumed_state INTEGER not null default 0;");
				// Relies on the consumed column from the version 13 block; rows marked 'true'
				// become consumed_state 2.
				db.execSQL("update item set consumed_state = 2 where consumed = 'true';");
			}
			if (oldVersion <= 19) db.execSQL("alter table channel add column retain_expired INTEGER not null default 0;");
			if (oldVersion <= 20) db.execSQL("alter table item add column play_max_position INTEGER not null default 0;");
			if (oldVersion <= 21)
			{
				db.execSQL("alter table channel add column sort_order INTEGER not null default 0;");
				// Copies each channel's id into its new sort position, the same rule createChannel
				// uses for new channels.
				db.execSQL("update channel set sort_order = channel_id");
			}
			if (oldVersion <= 22) db.execSQL("alter table channel add column item_identifier INTEGER not null default 0;");
			if (oldVersion <= 23) db.execSQL("alter table channel add column make_filenames_unique INTEGER not null default 0;");
			if (oldVersion <= 24) db.execSQL("alter table channel add column full_fetch INTEGER not null default 0;");
			if (oldVersion <= 25) db.execSQL("alter table channel add column virtual INTEGER not null default 0;");
			if (oldVersion <= 26) db.execSQL("alter table channel add column nickname TEXT;");
			if (oldVersion <= 27) db.execSQL("alter table item add column download_confirmed INTEGER not null default 0;");
			if (oldVersion <= 28) db.execSQL("alter table channel add column item_sort_order INTEGER not null default 0;");
			if (oldVersion <= 29) db.execSQL("alter table item add column guid TEXT;");
			if (oldVersion <= 30)
			{
				// Creates the category table, seeds its sequence, and creates the join table in
				// that order, so the seed row sits in sqlite_sequence before any category is
				// inserted.
				db.execSQL(CREATE_TABLE_CATEGORY);
				db.execSQL(RssDbAdapter.CREATE_TABLE_CATEGORY_SEQUENCE);
				db.execSQL(RssDbAdapter.CREATE_TABLE_CHANNEL_CATEGORY);
			}
			if (oldVersion <= 31)
			{
				// Creates the user playlist tables and seeds their id sequence; the category link
				// table and add_downloaded_items column follow in the version 34 block.
				db.execSQL(RssDbAdapter.CREATE_TABLE_USER_PLAYLIST);
				db.execSQL(RssDbAdapter.CREATE_TABLE_USER_PLAYLIST_SEQUENCE);
				db.execSQL(RssDbAdapter.CREATE_TABLE_USER_PLAYLIST_ITEM);
			}
			if (oldVersion <= 32)
			{
				db.execSQL("alter table channel add column custom_enclosure_directory TEXT;");
			}
			if (oldVersion <= 33)
			{
				// Creates the dynamic playlist tables and their seeded sequence; play_order is
				// added later by the version 38 block.
				db.execSQL(RssDbAdapter.CREATE_TABLE_DYNAMIC_PLAYLIST);
				db.execSQL(RssDbAdapter.CREATE_TABLE_DYNAMIC_PLAYLIST_SEQUENCE);
				db.execSQL(RssDbAdapter.CREATE_TABLE_DYNAMIC_PLAYLIST_CATEGORY);
			}
			if (oldVersion <= 34)
			{
				db.execSQL(RssDbAdapter.CREATE_TABLE_USER_PLAYLIST_CATEGORY);
				db.execSQL("alter table user_playlist add column add_downloaded_items INTEGER not null default 0;");
			}
			if (oldVersion <= 35)
			{
				db.execSQL("create table cloud_sync (sync_id INTEGER primary key autoincrement, feed_configuration TEXT);");
			}
			if (oldVersion <= 36)
			{
				db.execSQL("alter table item add column manually_downloaded INTEGER not null default 0;");
			}
			if (oldVersion <= 37)
			{
				// Rewrites two stored feed addresses to new ones; only rows whose url matches
				// exactly are changed.
				db.execSQL("update channel set url = 'http://www.podapp.example/?q=rss.xml' where url = 'http://www.oldpodapp.example/?q=rss.xml';");
				db.execSQL("update channel set url = 'http://www.podapp.example/taxonomy/term/11/0/feed' where url = 'http://www.oldpodapp.example/taxonomy/term/11/0/feed';");
			}
			if (oldVersion <= 38)
			{
				db.execSQL("alter table dynamic_playlist add column play_order INTEGER not null default 0;");
				// Sets play_order to 2 for playlists whose group_by is 0; all other rows keep the
				// new column's default of 0.
				db.execSQL("update dynamic_playlist set play_order = '2' where group_by = '0';");
			}
			if (oldVersion <= 39)
			{
				db.execSQL("alter table item add column mime_type TEXT;");
			}
			if (oldVersion <= 40)
			{
				db.execSQL("alter table item add column play_mode INTEGER not null default 0;");
			}
			if (oldVersion <= 41)
			{
				db.execSQL("alter table channel add column show_feed_warnings INTEGER not null default 1;");
			}
			if (oldVersion <= 42)
			{
				db.execSQL("alter table item add column pinned INTEGER not null default 0;");
			}
			if (oldVersion <= 43)
			{
				// Rewrites a feed address that the version 37 block may itself have written, so a
				// database upgraded from before 37 goes through both rewrites in sequence.
				db.execSQL("update channel set url = 'http://files.podapp.example/rss/blog.xml' where url = 'http://www.podapp.example/?q=rss.xml';");
			}
			if (oldVersion <= 44)
			{
				// Does the same for the second address changed in the version 37 block; this is
				// the last step before DATABASE_VERSION 45.
				db.execSQL("update channel set url = 'http://files.podapp.example/rss/userguide.xml' where url = 'http://www.podapp.example/taxonomy/term/11/0/feed';");
			}
		}
	}
}
