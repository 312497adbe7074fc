/*
 * Builds an audio playlist from the items of every virtual channel in the given list, then narrows
 * it with the base-class filters by item type, download-queue state and presence on disk.
 */
package com.torvenex.android.activity.playlist;

import com.torvenex.rss.RssChannel;
import com.torvenex.rss.RssChannelList;
import com.torvenex.rss.item.RssItem;
import com.torvenex.rss.item.RssItemList;

/**
 * Playlist of the audio items from virtual channels
 *  
 */
public class VirtualAudioPlaylist extends Playlist
{

	@Override
	public long getId() {
		return 2;
	}

	@Override
	public RssItemList calculatePlaylist(RssChannelList channels) {

		RssItemList returnList = new RssItemList();
		
		for (RssChannel channel : channels) {
			
			if (channel.isVirtual())
				addItems(returnList, channel);
		}
		
		// The filters run once on the combined list, after every virtual channel has contributed
		// its items.
		filterByType(returnList, RssItem.ItemTypes.AUDIO);
		filterInDownloadQueue(returnList);
		filterOnDisk(returnList, true);

		return returnList;
	}

	@Override
	public String getTitle() {
		return "Audio";
	}

	
	@Override
	public String getDescription() {
		return "All from virtual feeds";
	}


}
