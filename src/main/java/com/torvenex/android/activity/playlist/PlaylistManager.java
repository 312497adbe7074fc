/*
 * Holds the app-wide playlist state in static fields: the current playlist, a cached next item,
 * and the adapter of user playlists loaded from the database. init must run before the
 * user-playlist methods, because they read the adapter it creates. Switching rebuilds the current
 * playlist from an id, saves that id and notifies listeners.
 */
package com.torvenex.android.activity.playlist;

import android.content.Context;
import android.widget.Toast;

import com.torvenex.android.mediaplayer.Listeners;
import com.torvenex.android.util.LOG;
import com.torvenex.android.util.PreferenceUtil;
import com.torvenex.rss.RssManager;
import com.torvenex.rss.UserPlaylistAdapter;
import com.torvenex.rss.item.RssItem;
import com.torvenex.util.LogEvent;

import java.util.Vector;

public class  PlaylistManager { 
	private static Playlist currentPlaylist = null;
	/**
	 * Set by rememberNextItem and returned by getNextItem until switchPlaylist resets it to null.
	 */
	private static RssItem nextItem = null;
	
	private static UserPlaylistAdapter userPlaylists = null;
	public static Listeners<Playlist> playlistChangedListeners = new Listeners<Playlist>("Playlist changed");

	public static void init(Context context){
		userPlaylists = new UserPlaylistAdapter(context);
		RssManager.getDbAdapter().fetchUserPlaylists(userPlaylists);
	}
	
	protected static UserPlaylist createUserPlaylist(final String name){
		return RssManager.getDbAdapter().createUserPlaylist(new UserPlaylist(name));
	}

	/**
	 * Searches the loaded user playlists one by one for a matching id and returns null when none
	 * matches.
	 */
	protected static UserPlaylist getUserPlaylist(final long id){
		for(UserPlaylist userPlaylist : userPlaylists.getContents()){
			if(userPlaylist.getId()==id){
				return userPlaylist;
			}
		}
		return null;
	}

	
	public static UserPlaylistAdapter getAdapter(){
		return userPlaylists;
	}
	public static Vector<UserPlaylist> getUserPlaylists(){
		return userPlaylists.getContents();
	}

	/**
	 * The checks run in order and the first match wins, so ids 0 and 1 resolve to the two audio
	 * playlists before the category and user checks run. currentPlaylist is not cleared first. A
	 * user lookup that returns null therefore triggers the fallback, but an id that matches no
	 * branch keeps the previous playlist.
	 */
	public static void setCurrentPlaylist(long playlist){
		if(playlist == new AudioPlaylist().getId()){
			currentPlaylist = new AudioPlaylist();
		} else if(playlist == new AudioPlaylistNoGrouping().getId()){
			currentPlaylist = new AudioPlaylistNoGrouping();
		} else if(playlist == new VirtualAudioPlaylist().getId()){
			currentPlaylist = new VirtualAudioPlaylist();
		} else if(Playlist.isCategoryPlaylist(playlist)){
			currentPlaylist  = new CategoryPlaylist(playlist);
		} else if(Playlist.isUserPlaylist(playlist)){
			currentPlaylist = getUserPlaylist(playlist);
		} else if(playlist == new MockPlaylist().getId()){
			currentPlaylist = new MockPlaylist();
		}
		
		if(currentPlaylist == null){
			LOG.e(PlaylistManager.class, "Cannot load playlist of type " + playlist + ", using default audio playlist");		
			currentPlaylist = new AudioPlaylist();
		}
	}

	/**
	 * currentPlaylist starts null, so setCurrentPlaylist or switchPlaylist must have run before
	 * this is called.
	 */
	public static Playlist getCurrentPlaylist(boolean updatePlaylist) {
		if(updatePlaylist) {
			currentPlaylist.updatePlaylist();
		}
		return currentPlaylist;
	}

	
	public static void switchPlaylist(long switchTo) {		
		// set nextItem to null if playlist switches... to update cache
		// if not set to null, then you'd be stuck with the old one
		nextItem = null;
		setCurrentPlaylist(switchTo);
		
		LOG.i("PlayListManager", "Switching playlist to " + currentPlaylist.getDescription());        		
		PreferenceUtil.savePreference(RssManager.getContext(), "current_playlist_v2", switchTo);
		playlistChangedListeners.notifyListeners(null, currentPlaylist);
	}
	
	public static RssItem rememberNextItem(final RssItem currentItem){

		LogEvent le = new LogEvent(PlaylistManager.class,"Remembering next item: ");
		nextItem = getCurrentPlaylist(true).getNext(currentItem);
		le.finish((nextItem == null ? "null" : nextItem.getTitleForDisplay()));
		return nextItem;
	}
	

	/** 
	 * If the next item was already remembered (@see rememberNextItem()), it is returned;
	 * otherwise, the playlist with no 'currentItem' is called to determine the next.
	 * */
	public static RssItem getNextItem() {
		return (nextItem != null ? nextItem : getCurrentPlaylist(true).getNext(null));
	}

	public static boolean isInCurrentUserPlaylist(final RssItem rssItem) {
		return (currentPlaylist instanceof UserPlaylist) && ((currentPlaylist.getItems().contains(rssItem)));
	}

	/**
	 * The cast assumes the current playlist is a UserPlaylist. Because the item is removed before
	 * it is inserted, to counts positions without the moved item. For example, moving from 0 to 2
	 * in [A,B,C] gives [B,C], then [B,C,A].
	 */
	public static void move(final int from, final int to) {
		UserPlaylist user = (UserPlaylist)getCurrentPlaylist(false);
		RssItem rssItem = user.getItems().elementAt(from);
		user.getItems().remove(rssItem);
		user.getItems().insertElementAt(rssItem, to);
		RssManager.notifyAdapters(4);		
	}
	
	public static void deletePlaylist(final Context context, final UserPlaylist selected) {
		RssManager.getDbAdapter().deletePlaylist(selected);
		PlaylistManager.getAdapter().remove(selected);
		PlaylistManager.getAdapter().notifyDataSetChanged();
		// When the deleted playlist was the current one, the manager switches to id 0, the
		// AudioPlaylist id, and refreshes it.
		if(currentPlaylist == selected){
			switchPlaylist(0);
			getCurrentPlaylist(true);
		}
		Toast.makeText(context, "Deleted playlist " + selected.getDescription(), Toast.LENGTH_SHORT).show();
	}

	public static void updatePlaylist(final Context context, final UserPlaylist selected) {
		RssManager.getDbAdapter().updatePlaylist(selected);
		PlaylistManager.getAdapter().notifyDataSetChanged();
		Toast.makeText(context, "Renamed playlist to " + selected.getName(), Toast.LENGTH_SHORT).show();
	}
}
