/*
 * Builds the downloaded-video playlist. It gathers items from every channel through the inherited
 * addItems, then narrows them with three filters in turn: by the VIDEO and YOUTUBE types, by the
 * on-disk check with true, and by the download-queue filter.
 */
package com.torvenex.android.activity.inbox;

import com.torvenex.android.activity.playlist.Playlist;
import com.torvenex.rss.RssChannel;
import com.torvenex.rss.RssChannelList;
import com.torvenex.rss.item.RssItem;
import com.torvenex.rss.item.RssItemList;

/**
 * A playlist containing the downloaded videos across the user's channels.
 *
 */
public class VideoPlaylist extends Playlist {

	public RssItemList calculatePlaylist(RssChannelList list) {
		RssItemList returnList = new RssItemList();
		for(RssChannel channel: list){
			addItems(returnList, channel);
		}		
		filterByType(returnList, new RssItem.ItemTypes[]{RssItem.ItemTypes.VIDEO, RssItem.ItemTypes.YOUTUBE});
		filterOnDisk(returnList, true);
		filterInDownloadQueue(returnList);
		return returnList;
	}

	public String getDescription() {
		return "";
	}

	public long getId() {
		// This is the same id, 0, that AudioPlaylist returns, so an id alone does not tell these
		// two classes apart.
		return 0;
	}

	public String getTitle() {
		return "Downloaded Video";
	}


}
