/*
 * Reuses the parent's audio item selection and then sorts the result with RssChannelSorter, using
 * an RssItemComparator built with 2. Its id of 1 separates it from the parent's 0 when
 * PlaylistManager maps ids to playlists.
 */
package com.torvenex.android.activity.playlist;

import com.torvenex.rss.RssChannelList;
import com.torvenex.rss.RssChannelSorter;
import com.torvenex.rss.item.RssItemComparator;
import com.torvenex.rss.item.RssItemList;

public class AudioPlaylistNoGrouping extends AudioPlaylist {
	@Override
	public RssItemList calculatePlaylist(RssChannelList list) {
		RssItemList returnList = super.calculatePlaylist(list);
		RssChannelSorter.sort(returnList, new RssItemComparator(2));		
		return returnList;
	}
	
	@Override
	public String getDescription() {
		return "All - Sorted by date";
	}
	
	public long getId(){
		return 1;
	}
}
