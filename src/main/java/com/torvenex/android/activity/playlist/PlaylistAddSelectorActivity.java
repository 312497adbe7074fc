/*
 * Menu for adding an item or a whole channel to a user playlist. init stores the target in static
 * fields. addRows lists a "New playlist.." row with id 0 and then one row per user playlist. A
 * click either opens CreatePlaylistActivity with the target or adds the target to the chosen
 * playlist, and then the menu closes.
 */
package com.torvenex.android.activity.playlist;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.torvenex.android.activity.EditTextDialogActivity;
import com.torvenex.android.activity.simpleselector.SimpleMenuActivity;
import com.torvenex.android.activity.simpleselector.SimpleMenuRow;
import com.torvenex.rss.RssChannel;
import com.torvenex.rss.RssDateable;
import com.torvenex.rss.item.RssItem;

public class PlaylistAddSelectorActivity extends SimpleMenuActivity {

	private static RssChannel channel;
	private static RssItem item;
	protected static final int NEW_PLAYLIST_ID = 0;
	
	/**
	 * An argument of any other type, including null, leaves both fields unchanged, so a target
	 * from an earlier call can persist until cleanUp clears it.
	 */
	public static void init(Object obj){
		if(obj instanceof RssChannel) {
			channel = (RssChannel)obj;
			item = null;
		} else if(obj instanceof RssItem){
			channel = null;
			item = (RssItem)obj;
		}
	}
	
	@Override
	public void doClick(ListView l, View v, int position, long id) {
		// Row id 0 is reserved for the new-playlist row, so a user playlist whose own id were 0
		// would be treated as a request to create a new one.
		if(id == NEW_PLAYLIST_ID ){
			RssDateable dateable= null;
			if(item != null){
				dateable = item;
			} else if(channel!=null){
				dateable = channel;
			}
			CreatePlaylistActivity.init(EditTextDialogActivity.ACTION_CREATE, null, dateable );
			startActivity(new Intent(this, CreatePlaylistActivity.class));
		} else {
			UserPlaylist playlist = PlaylistManager.getUserPlaylist(id);
			if(item!=null){
				playlist.add(this, item);
			} else {
				playlist.addFeedItems(this, channel);
			}
		}
		finish();
	}

	@Override
	public String getSimpleTitle() {
		return "Select Audio Playlist";
	}

	@Override
	protected String getFlurryDescription() {
		return "select add to playlist";
	}

	public static void cleanUp(){
		item = null;
		channel = null;
		
	}
	
	@Override
	public void addRows() {
		addRow(new SimpleMenuRow("New playlist..", "", new UserPlaylist(null).getIconResourceId(), NEW_PLAYLIST_ID));
		for(UserPlaylist playlist : PlaylistManager.getUserPlaylists()){
			addRow(new SimpleMenuRow(playlist.getDescription(), "", playlist.getIconResourceId(), playlist.getId()));
		}		
	}
}
