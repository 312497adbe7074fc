/*
 * Builds an audio playlist for one category, named by the id given to the constructor. The
 * category is looked up through RssManager on every calculation. Channels whose category list
 * contains it contribute their items, which are then filtered to AUDIO items by the download-queue
 * and on-disk checks.
 */
package com.torvenex.android.activity.playlist;

import com.torvenex.android.activity.category.Category;
import com.torvenex.rss.RssChannel;
import com.torvenex.rss.RssChannelList;
import com.torvenex.rss.RssManager;
import com.torvenex.rss.item.RssItem;
import com.torvenex.rss.item.RssItemList;

/**
 * A playlist of the audio items of the feeds that belong to one category.
 *
 */
public class CategoryPlaylist extends Playlist {
	public CategoryPlaylist(long pId){
		id = pId;
	}
	
	/**
	 * This is both the category id and the playlist id, the value PlaylistManager tests with
	 * isCategoryPlaylist before it builds this class.
	 */
	public long id = -1;
	
	@SuppressWarnings("unchecked")
	public RssItemList calculatePlaylist(RssChannelList list) {
		Category category = RssManager.findCategory(id);
		RssItemList returnList = new RssItemList();
		
		for(RssChannel channel: list){
			if(channel.getCategories().contains(category)){
				addItems(returnList, channel);
			}
		}
		
		filterByType(returnList, RssItem.ItemTypes.AUDIO);
		filterInDownloadQueue(returnList);
		filterOnDisk(returnList, true);
		
		return returnList;
	}

	public String getTitle() {
		return "Audio";
	}
	
	@Override
	public String getDescription() {
		Category category = RssManager.findCategory(getId());
		return (category!=null? "Category playlist: " + category.getName() : "Category playlist not found");	
	}

	@Override
	public long getId() {
		return id;
	}
}
