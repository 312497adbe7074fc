/*
 * A playlist that returns an empty item list and null as the next item, and whose updatePlaylist
 * does nothing. PlaylistManager compares against its id of 3 when switching playlists.
 */
package com.torvenex.android.activity.playlist;

import com.torvenex.rss.RssChannelList;
import com.torvenex.rss.item.RssItem;
import com.torvenex.rss.item.RssItemList;

public class MockPlaylist extends Playlist {


	public MockPlaylist(){}
	
	public RssItemList calculatePlaylist(RssChannelList list) {
		RssItemList returnList = new RssItemList();
		return returnList;
	}

	public String getDescription() {
		return "Mock playlist";
	}

	public String getTitle() {
		return "Mock playlist";
	}

	public long getId() {
		return 3;
	}

	@Override
	public RssItem getNext(RssItem currentItem) {
		return null;
	}
	
	@Override
	protected void updatePlaylist(){
	}
}
