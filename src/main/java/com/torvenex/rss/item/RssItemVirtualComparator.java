package com.torvenex.rss.item;

import java.util.Comparator;

/**
 * RssItemVirtualComparator will sort items by their title,
 * ignoring case.
 *
 */
public class RssItemVirtualComparator extends RssItemComparator {
	/**
	 * Allow creator to set the sort order.  For sort orders 0 and 1
	 * descending ordering is used, otherwise ascending.
	 * 
	 * @param itemSortOrder
	 */
	public RssItemVirtualComparator(int itemSortOrder) {
		super(itemSortOrder);
	}
	/**
	 * Replaces the date ordering entirely, so sort order 0 does not throw here. A null title
	 * throws NullPointerException.
	 */
	public int compare(RssItem object1, RssItem object2) {
		
		Comparator<String> comparator = String.CASE_INSENSITIVE_ORDER;
		// Orders 0 and 1 sort titles Z to A; any other order sorts A to Z.
		if ( itemSortOrder == 1 || itemSortOrder == 0 ){
			return comparator.compare(object2.getTitle(), object1.getTitle());	
		}
		else {
			return comparator.compare(object1.getTitle(), object2.getTitle());	
		}		
	}	
}
