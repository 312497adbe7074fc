package com.torvenex.rss.item;

import com.torvenex.rss.RssChannel;

/**
 * Looks up an existing item of a channel that matches a given item.
 *
 */
public class RssItemFinder {
	
	public RssItemFinder() {
		super();
	}
	
	/**
	 * This method will look up an item in the channel by comparing a field specified
	 * by the key argument.  This method will return an item if one is found otherwise
	 * null.
	 * 
	 * @param keyId - 0 title, 1 link, 2 enclosure url, 3 guid
	 */
	public RssItem findExistingItem(RssChannel channel, RssItem rssItem, int keyId) {
		
		RssItem result = null;
		if ( keyId == 0 ) {
			result = channel.findItemByTitle(rssItem.getTitle());
		}
		else if ( keyId == 1 ) {
			result = channel.findItemByLink(rssItem.getLink());
		}
		else if ( keyId == 2 ) {
			// Looks up by filename using the enclosure URL, which for YouTube items is the link.
			result = channel.findItemByFilename(rssItem.getEnclosureUrl());
		}
		else if ( keyId == 3 ) {
			result = channel.findItemByGuid(rssItem.getGuid());
		}
		return result;
	}
}
