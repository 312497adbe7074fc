package com.torvenex.rss;

import java.util.Comparator;

public class RssItemVirtualComparator extends RssItemComparator {

	public RssItemVirtualComparator(int itemSortOrder) {
		super(itemSortOrder);
	}

	/**
	 * For virtual items, sort by title, case-insensitively.
	 * Sort orders 0 and 1 reverse the title order.
	 */
	public int compare(RssItem object1, RssItem object2) {
		Comparator<String> comparator = String.CASE_INSENSITIVE_ORDER;  
		int ret;
		if (itemSortOrder == 0 || itemSortOrder == 1) {
			ret = comparator.compare(object2.getTitle(), object1.getTitle());
		} else {
			ret = comparator.compare(object1.getTitle(), object2.getTitle());
		}
		return ret;
	}

}
