/*
 * Looks up an item already in a channel by one key chosen by the identifier: 0 for title, 1 for
 * link, 2 for enclosure URL and 3 for guid; any other value returns null without a lookup.
 */
package com.welrifen.core.item;

import com.welrifen.core.feed.Channel;

public class ItemFinder {
	public Item findExistingItem(Channel channel, Item item, int defaultDefaultIdentifier) {
		Item itemExisting = null;
		if ( defaultDefaultIdentifier == 0 ) {
			itemExisting = channel.findItemByTitle(item.getTitle());
		} else if ( defaultDefaultIdentifier == 1 ) {
			itemExisting = channel.findItemByLink(item.getLink());
		} else if ( defaultDefaultIdentifier == 2 ) {
			itemExisting = channel.findItemByFilename(item.getEnclosureUrl());
		} else if ( defaultDefaultIdentifier == 3 ) {
			itemExisting = channel.findItemByGuid(item.getGuid());
		} 
		return itemExisting;
	}
}
