package com.welrifen.menus;

/**
 * Ids of the entries of the feed and playlist menus. The feed ids form one block, from
 * FIRST_FEED_ID to LAST_FEED_ID, which MenuBuilder.isFeedId tests.
 */
public interface MenuIds {

	/**
	 * Same value as REFRESH_CHANNEL_ID; it marks the start of the block and is not an entry
	 * itself.
	 */
	int FIRST_FEED_ID = 100;
	int REFRESH_CHANNEL_ID = 100;
	int EDIT_ID = 101;
	int DELETE_CHANNEL_ID = 102;
	int MARK_ALL_DONE_ID = 103;
	int MARK_ALL_NEW_ID = 104;
	int ADD_FEED_TO_USER_PLAYLIST_ID = 105;
	int QUEUE_ID = 106;
	int FEED_CATEGORIES_ID = 107;
	int MOVE_MODE_ID = 108;
	int CANCEL_MOVE_MODE_ID = 109;
	int CHANNEL_STATUS_ID = 110;
	int FEED_DIAGNOSTICS_ID = 111;
	int FEED_DIAGNOSTICS_WARNING_ID = 112;
	int SHARE_FEED_ID = 113;
	int CHANNEL_DESCRIPTION_VIEW_ID = 114;
	int FORCE_FEED_UPDATE = 115;
	int DELETE_PINNED = 116;
	int DISPLAY_CHANNEL_LOG_ENTRY_ID = 117;
	/**
	 * Must equal the highest feed id; raise it when a feed id is added.
	 */
	int LAST_FEED_ID = 117;

	/**
	 * Playlist ids start at 200, outside the feed block, so isFeedId is false for them.
	 */
	int EDIT_USER_PLAYLIST_ID = 200;
	int DELETE_USER_PLAYLIST_ID = 201;
	int EDIT_DYNAMIC_PLAYLIST_ID = 202;
	int DELETE_DYNAMIC_PLAYLIST_ID = 203;
}
