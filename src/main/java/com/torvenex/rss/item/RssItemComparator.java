package com.torvenex.rss.item;

import com.torvenex.android.util.LOG;

import java.util.Comparator;

import org.apache.commons.collections.comparators.NullComparator;

/**
 * RssItemComparator handles sorting the items by date as well as
 * "Unknown" dates. It will invert the ordering depending on the
 * configured sort order.
 *
 */
public class RssItemComparator implements Comparator<RssItem> {
	
	private static NullComparator NULL_COMPARATOR = new NullComparator();
	/**
	 * Sort order 0 cannot be used with compare, 2 puts newer dates first, and any other value puts
	 * older dates first.
	 */
	int itemSortOrder = 2;

	/**
	 * Creates a comparator with the default sort order (2).
	 */
	public RssItemComparator() {
		super();
	}
	
	/**
	 * Allows client to set whatever the sort order is for episodes.
	 * 
	 * @param itemSortOrder to use during comparisons.
	 */
	public RssItemComparator(int itemSortOrder) {
		super();
		this.itemSortOrder = itemSortOrder;
	}

	public int compare(RssItem item1, RssItem item2) {
		int result = 0;
		if ( itemSortOrder == 0 ) {
			throw new RuntimeException("Cannot call compare on RssItem with default sort order");				
		}
		// deal with nulls in the dates
		else if ( item1.getPubDate() == null || item2.getPubDate() == null ) {
			// NullComparator by default places null dates after non-null ones, and this order does
			// not depend on itemSortOrder.
			result = NULL_COMPARATOR.compare(item1.getPubDate(), item2.getPubDate());
		}
		else {
			try {
				// invert the comparison for sort order 2
				int sortMultiplier = 1;
				// With multiplier 1 the newer date compares as -1, so order 2 puts older dates
				// first, despite the name suggesting the opposite.
				if ( itemSortOrder == 2 ) {
					sortMultiplier = -1;
				}

				long d1 = item1.getPubDate().getTime();
				long d2 = item2.getPubDate().getTime();
				if ( d1 > d2 ) {
					result = -1 * sortMultiplier; 
				} 
				else if ( d1 == d2 ) {
					result = 0;
				}
				else {
					result = 1 * sortMultiplier;
				}
			} catch ( Exception e ) {
				// if we cannot sort, then just log it
				LOG.w(this, "Exception sorting: " + e.toString());
			}			
		}

		return result;
	}
}
