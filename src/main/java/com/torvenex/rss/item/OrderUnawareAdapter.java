package com.torvenex.rss.item;

import java.util.List;

/**
 * Gives access to the items without applying the display order. 
 * 
 */
public interface OrderUnawareAdapter {

	/**
	 * Returns the items in stored order, unaffected by the display order.
	 */
	abstract public List<RssItem> getItems();
	
}
