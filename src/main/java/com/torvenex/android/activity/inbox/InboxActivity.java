/*
 * Shows one of two inbox playlists, video or news, chosen by a static type that init sets before
 * launch. Both the type and the root view are static, so they outlive each instance until cleanUp
 * clears the view and the inbox adapter registration. Every onResume rebuilds the playlist from
 * all channels and loads it into the inherited adapter with per-channel headers. It then registers
 * that adapter with RssManager and fills the header.
 */
package com.torvenex.android.activity.inbox;

import android.os.Bundle;
import android.view.View;

import com.torvenex.android.activity.BaseItemListActivity;
import com.torvenex.android.activity.playlist.Playlist;
import com.torvenex.android.activity.podcast.ChannelActivityIds;
import com.torvenex.android.welrifen.menus.MenuIds;
import com.torvenex.android.header.HeaderPopulator;
import com.torvenex.android.util.Constants;
import com.torvenex.rss.RssManager;
import com.torvenex.util.ListHelper;

/**
 * Provides NEWS and VIDEO views as separate inbox objects.
 * 
 */

public class InboxActivity extends BaseItemListActivity implements
		MenuIds, ChannelActivityIds, Constants {
	private static final String NO_ROW_MESSAGE_VIDEO = "This list displays all downloaded video files that are flagged as new (blue ball) or in progress (green ball).\n\n"
			+ "There are currently no video files that meet this criteria.\n\n"
			+ "You can download video files by pressing on a feed on the main Feeds screen and then pressing on an episode.";

	private static final String NO_ROW_MESSAGE_NEWS = "This list displays all the news articles that are flagged as new (blue ball).\n\n"
			+ "There are currently no news articles that meet this criteria.";

	/**
	 * Shared by every instance through setView and getView, and cleared only by cleanUp.
	 */
	private static View view = null;
	/**
	 * The default of 0 equals INBOX_TYPE_VIDEO, so the video inbox shows if init was never called.
	 */
	private static int currentInboxType = 0;

	public static final int INBOX_TYPE_NEWS = 1;
	public static final int INBOX_TYPE_VIDEO = 0;

	public InboxActivity() {
		super();
	}

	public static void init(int inboxType) {
		currentInboxType = inboxType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (forcedRootActivity) {
			return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Playlist inbox = null;
		
		// Any value other than 0 falls to the news branch, for example 1 or 5.
		if (currentInboxType == INBOX_TYPE_VIDEO) {
			inbox = new VideoPlaylist();
			ListHelper.setNoRowDataText(view, NO_ROW_MESSAGE_VIDEO);
			
		} else {
			inbox = new NewsPlaylist();
			ListHelper.setNoRowDataText(view, NO_ROW_MESSAGE_NEWS);
		}
	
		// The playlist is recalculated on every resume, so items flagged since the last visit
		// appear.
		listAdapter.setItems(inbox.calculatePlaylist(RssManager.getChannelListAdapter().getChannels()));
		listAdapter.setShowHeader(true);
		
		RssManager.setInboxAdapter(listAdapter);
		// Uses the same value that getAdapterFlag returns.
		RssManager.notifyAdapters(8);

		HeaderPopulator.wireUp(view, this, 2, inbox.getTitle(), "", "", false);

	}

	@Override
	protected int getAdapterFlag() {
		return 8;
	}

	@Override
	protected View getView() {
		return view;
	}

	@Override
	protected void setView(View view) {
		InboxActivity.view = view;
	}

	/**
	 * Must be called to release the statically held view and the adapter registered with
	 * RssManager.
	 */
	public static void cleanUp() {
		InboxActivity.view = null;
		RssManager.setInboxAdapter(null);
	}
	
	
	@Override
	protected String getFlurryDescription() {
		// For example, type 0 gives "inbox - video" and type 1 gives "inbox - news".
		return "inbox - " + (currentInboxType == INBOX_TYPE_NEWS ? "news" : "video");
	}
}
