package com.torvenex.android.activity.playlist;

import com.torvenex.rss.RssChannel;
import com.torvenex.rss.RssChannelList;
import com.torvenex.rss.item.RssItem;
import com.torvenex.rss.item.RssItemList;

/**
 * The audio playlist lists the audio items of all non-virtual feeds and groups them by their feed.
 *
 */
public class AudioPlaylist extends Playlist {
	
	@SuppressWarnings("unchecked")
	public RssItemList calculatePlaylist(RssChannelList list) {
		RssItemList returnList = new RssItemList();
		for(RssChannel channel: list){
			// Virtual feeds are skipped here; only real feeds contribute items, kept in feed
			// order.
			if(!channel.isVirtual()){
				addItems(returnList, channel);
			}
		}
		// Type filtering comes first, so the disk and queue filters only see audio items.
		filterByType(returnList, RssItem.ItemTypes.AUDIO);
		filterInDownloadQueue(returnList);
		filterOnDisk(returnList, true);
		
		return returnList;
	}

	public String getTitle() {
		return "Audio";
	}
	
	public String getDescription() {
		return "All - Sorted by feed/date";
	}

	@Override
	public long getId() {
		// Shares id 0 with the downloaded video playlist; PlaylistManager resolves 0 to this
		// class.
		return 0;
	}

}
