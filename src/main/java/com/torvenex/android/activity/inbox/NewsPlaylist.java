/*
 * Builds the news playlist: from each channel in the given list it takes the items whose consumed
 * state is NEW, then keeps only items of the NEWS type. Its title is fixed as "News" and its id is
 * 1.
 */
package com.torvenex.android.activity.inbox;

import com.torvenex.android.activity.playlist.Playlist;
import com.torvenex.rss.RssChannel;
import com.torvenex.rss.RssChannelList;
import com.torvenex.rss.item.RssItem;
import com.torvenex.rss.item.RssItemList;

import java.util.Vector;

/**
 * A playlist that lists the new items that are marked with itemType=NEWS 
 *
 */
public class NewsPlaylist extends Playlist {

	public RssItemList calculatePlaylist(RssChannelList list) {
		RssItemList returnList = new RssItemList();
		for(RssChannel channel: list){
			Vector<RssItem> consumedItems = channel.getConsumedItems(RssItem.ConsumedStates.NEW);
			addInReverse(returnList, consumedItems);				
		}		
		// The type filter runs once, after every channel's items have been gathered, so it applies
		// to items from all channels.
		filterByType(returnList, RssItem.ItemTypes.NEWS);
		return returnList;
	}

	public String getDescription() {
		return "";
	}

	public long getId() {
		return 1;
	}

	public String getTitle() {
		return "News";
	}
}
