/*
 * Declares access to the items in their display order.
 */
package com.torvenex.rss.item;

public interface OrderAwareAdapter {

	abstract public RssItemList getItemsOrdered();

}
