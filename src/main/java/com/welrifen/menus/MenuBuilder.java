/*
 * Keeps a static id-to-title table for the MenuIds entries and adds menu items by id; isFeedId
 * separates feed-menu entries from playlist entries by the numeric range of the id.
 */
package com.welrifen.menus;

import android.content.Context;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Adds MenuIds entries to a menu, each with its title.
 */
public class MenuBuilder implements MenuIds {

	/**
	 * Filled once when the class loads; several ids share a title, for example both playlist Edit
	 * ids map to "Edit".
	 */
	private static final SparseArray<String> TITLES = new SparseArray<String>();
	static {
		TITLES.put(REFRESH_CHANNEL_ID, "Refresh");
		TITLES.put(EDIT_ID, "Edit feed");
		TITLES.put(DELETE_CHANNEL_ID, "Delete feed");
		TITLES.put(MARK_ALL_DONE_ID, "Mark all done");
		TITLES.put(MARK_ALL_NEW_ID, "Mark all new");
		TITLES.put(ADD_FEED_TO_USER_PLAYLIST_ID, "Add to user playlist");
		TITLES.put(QUEUE_ID, "Download queue");
		TITLES.put(FEED_CATEGORIES_ID, "Categories");
		TITLES.put(MOVE_MODE_ID, "Move");
		TITLES.put(CANCEL_MOVE_MODE_ID, "Cancel move");
		TITLES.put(CHANNEL_STATUS_ID, "Update status");
		TITLES.put(FEED_DIAGNOSTICS_ID, "Diagnostics");
		TITLES.put(FEED_DIAGNOSTICS_WARNING_ID, "Warning: feed problem");
		TITLES.put(SHARE_FEED_ID, "Share feed");
		TITLES.put(CHANNEL_DESCRIPTION_VIEW_ID, "Description");
		TITLES.put(FORCE_FEED_UPDATE, "Force full update");
		TITLES.put(DELETE_PINNED, "Delete pinned episodes");
		TITLES.put(DISPLAY_CHANNEL_LOG_ENTRY_ID, "Show update error");
		TITLES.put(EDIT_USER_PLAYLIST_ID, "Edit");
		TITLES.put(DELETE_USER_PLAYLIST_ID, "Delete");
		TITLES.put(EDIT_DYNAMIC_PLAYLIST_ID, "Edit");
		TITLES.put(DELETE_DYNAMIC_PLAYLIST_ID, "Delete");
	}

	public static void addItem(Context context, Menu menu, int id) {
		// An id missing from TITLES gets a null title, since SparseArray.get returns null for an
		// absent key; group and order are both NONE.
		menu.add(Menu.NONE, id, Menu.NONE, TITLES.get(id));
	}

	/**
	 * True for the entries of the feed menus, which ChannelActions handles.
	 */
	public static boolean isFeedId(MenuItem menuItem) {
		// The range is inclusive at both ends: with FIRST_FEED_ID 100 and LAST_FEED_ID 117, an id
		// of 117 counts as a feed id, but 200 (EDIT_USER_PLAYLIST_ID) does not.
		return menuItem.getItemId() >= FIRST_FEED_ID && menuItem.getItemId() <= LAST_FEED_ID;
	}
}
