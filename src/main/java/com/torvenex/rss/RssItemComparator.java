/*
 * Orders RssItem objects by publication date: sort order 2, the no-argument default, puts older
 * items first, any other nonzero order puts newer first, and order 0 throws. When either date is
 * null, a commons-collections NullComparator decides the order.
 */
package com.torvenex.rss;

import com.torvenex.android.util.LOG;

import java.util.Comparator;

import org.apache.commons.collections.comparators.NullComparator;

public class RssItemComparator implements Comparator<RssItem> {

	private static NullComparator NULL_COMPARATOR = new NullComparator(); 
	
	int itemSortOrder = 2;
	
	public RssItemComparator(int itemSortOrder) {
		this.itemSortOrder = itemSortOrder;
	}

	public RssItemComparator() {
		
	}
		
	public int compare(RssItem item1, RssItem item2) {
		int diff = 0;
		// sort order 0 is the default sort order
		if (itemSortOrder == 0) {
			throw new RuntimeException("Cannot call compare on RssItem with default sort order");
		}
		if (item1.getPubDate() == null || item2.getPubDate() == null) {
			diff = NULL_COMPARATOR.compare(item1.getPubDate(), item2.getPubDate());
		} else {
			try {
				// Example: times 200 and 100 under order 2 give 1, so the older item comes first;
				// under order 1 they give -1. An exception leaves diff at 0.
				int reverse = itemSortOrder == 2 ? -1 : 1;
				long item1Time = item1.getPubDate().getTime();
				long item2Time = item2.getPubDate().getTime();
				if (item1Time > item2Time) {
					diff = -1 * reverse;
				} else if (item1Time < item2Time) {
					diff = 1 * reverse;
				} else {
					diff = 0;
				}
			} catch (Exception e) {
				LOG.w(this, "Exception sorting: " + e.toString());
			}
		}
		return diff;
	}
}
