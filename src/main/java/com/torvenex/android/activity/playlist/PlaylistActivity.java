/*
 * Shows the items of the current playlist in the shared item-list screen. Each onResume binds
 * listAdapter to the playlist's items and registers it with RssManager. It enables drag reordering
 * only for a UserPlaylist, scrolls to the item the media player holds, wires the header and shows
 * a one-time tip. onPause removes the drop listener. The root view is static, so it is shared
 * across instances until cleanUp clears it together with the adapter registration.
 */
package com.torvenex.android.activity.playlist;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.torvenex.android.activity.BaseItemListActivity;
import com.torvenex.android.activity.podcast.ChannelActivityIds;
import com.torvenex.android.welrifen.menus.MenuIds;
import com.torvenex.android.header.HeaderPopulator;
import com.torvenex.android.mediaplayer.MediaPlayerController;
import com.torvenex.android.util.Constants;
import com.torvenex.android.util.TouchInterceptor;
import com.torvenex.android.view.Dialogs;
import com.torvenex.rss.RssItemNavigator;
import com.torvenex.rss.RssManager;
import com.torvenex.util.ListHelper;

public class PlaylistActivity extends BaseItemListActivity
		implements MenuIds, ChannelActivityIds, Constants {
	private static final String AUDIO_PLAYLIST_ORDER_TIP_PREFERENCE = "AUDIO_PLAYLIST_ORDER_TIP";
	private static final String AUDIO_PLAYLIST_ORDER_TIP = "The audio playlist contains all of the new and in progress items that have already been downloaded.\n\n" +
			"Changing the order of the feeds on the main feeds screen determines the order of the audio playlist.\n\n" +
			"On the main feeds screen, you can long-press on a feed, then 'move' to arrange the feeds in the order " +
			"that you would like them to play.";
    private static final String NO_ROWS_MESSAGE = "There are no audio files in the currently selected playlist.\n\n" +
    		"The playlist can be changed by pressing on the button above.\n\n" +
    		"You can download audio files by pressing on a feed on the main Feeds screen and then pressing on an episode.";

	/**
	 * Static, so every instance shares it through getView and setView; cleanUp resets it to null.
	 */
	private static View view = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		if (forcedRootActivity) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Read on every resume, so a playlist switched elsewhere shows up on return.
		Playlist playlist = PlaylistManager.getCurrentPlaylist(false);
        // Other playlists get no drop listener, because onPause clears it on each pause.
        if (playlist instanceof UserPlaylist)		// We can only reorder user playlists
        	((TouchInterceptor) getListView()).setDropListener(mDropListener);

        // Registered before the items are set, so RssManager's later notifications reach this
        // adapter.
        RssManager.setPlayListAdapter(listAdapter);	
		listAdapter.setItems(playlist.getItems());
		// The drag icon is shown under the same UserPlaylist test that enables dropping, so the
		// icon appears only where reordering works.
		listAdapter.setShowDragIcon(PlaylistManager.getCurrentPlaylist(false) instanceof UserPlaylist);
        listAdapter.setShowFeedImages(true);				// Always show feed image on playlist screen
        
        ListView listView = (ListView) getView().findViewById(android.R.id.list);
        // Brings the item the media player holds into view; this depends on the items having been
        // set just above.
        RssItemNavigator.scrollListViewToItem(listAdapter.getItems(), listView, MediaPlayerController.instance().getCurrentItem());
        
		HeaderPopulator.wireUp(view, this, 1, "Downloaded " + playlist.getTitle(), "", playlist.getDescription(), true);
		// The flag 4 matches getAdapterFlag, so this notifies this screen's own adapters.
		RssManager.notifyAdapters(4);

		// The preference key records that the tip was shown, so it appears only once rather than
		// on every resume.
		Dialogs.showDialogOnceWithPreference(this, PlaylistActivity.AUDIO_PLAYLIST_ORDER_TIP_PREFERENCE, "Audio playlist", PlaylistActivity.AUDIO_PLAYLIST_ORDER_TIP, false, false, null);
        
		ListHelper.setNoRowDataText(view, NO_ROWS_MESSAGE);
	}

	@Override
    protected void onPause() {
		super.onPause();
		((TouchInterceptor) getListView()).setDropListener(null);
    }
	
	/**
	 * from and to are list positions from the drag, passed straight to PlaylistManager to reorder
	 * the current playlist.
	 */
	private TouchInterceptor.DropListener mDropListener =
        new TouchInterceptor.DropListener() {
            public void drop(int from, int to) {
				PlaylistManager.move(from, to);
            }
        };

	/**
	 * Also passed to RssManager.notifyAdapters in onResume; the two must stay equal.
	 */
	protected int getAdapterFlag() {
		return 4;
	}
	
	protected View getView() {
		return view;
	}

	protected void setView(View v) {
		view = v;
	}

	/**
	 * Static, so it can release the shared view and adapter without an instance, stopping
	 * RssManager from updating a discarded list.
	 */
	public static void cleanUp() {
		view = null;
		RssManager.setPlayListAdapter(null);
	}
	
	protected String getFlurryDescription() {
		return "playlist";
	}
}
