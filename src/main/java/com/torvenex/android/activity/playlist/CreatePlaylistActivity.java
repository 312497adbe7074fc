/*
 * Dialog for naming a user playlist, in either create or edit mode. The static init must run
 * before the activity starts. It stores the action, the playlist to rename and an optional item or
 * channel in static fields, and the create and edit callbacks read those fields later.
 */
package com.torvenex.android.activity.playlist;

import com.torvenex.android.activity.EditTextDialogActivity;
import com.torvenex.rss.RssChannel;
import com.torvenex.rss.item.RssItem;

public class CreatePlaylistActivity extends EditTextDialogActivity {
	private static UserPlaylist userPlaylist = null;
	private static RssItem itemToAdd = null;
	private static RssChannel channelToAdd = null;

	public static void init(final int action, final UserPlaylist playlist, final Object object){
		init(action);
		userPlaylist = playlist;
		// An object that is neither item nor channel clears the previous item and channel.
		if(object instanceof RssItem){
			itemToAdd = (RssItem)object;
			channelToAdd = null;
		} else if(object instanceof RssChannel){
			itemToAdd = null;
			channelToAdd = (RssChannel)object;
		} else {
			itemToAdd = null;
			channelToAdd = null;
		}
	}

	protected String getEditTextExistingValue() {
		return userPlaylist.getName();
	}

	protected String getEditTextLabel() {
		return "Playlist name";
	}
	
	/**
	 * The new playlist is added to the shared list first, and the pending target is added after
	 * that. An item is checked before a channel, though init never sets both at once.
	 */
	protected void doActionCreate() {
		UserPlaylist playlist = PlaylistManager.createUserPlaylist(getEditTextNewValue());
		PlaylistManager.getUserPlaylists().add(playlist);
		if(itemToAdd!=null)
			playlist.add(this, itemToAdd);
		else if(channelToAdd!=null){
			playlist.addFeedItems(this, channelToAdd);
		}
	}

	protected void doActionEdit() {
		userPlaylist.setName(getEditTextNewValue());		
		PlaylistManager.updatePlaylist(this, userPlaylist);
	}

	protected String getFlurryDescription() {
		return "create playlist";
	}
}
