package com.welrifen.core.item;

import com.welrifen.util.LOG;

import java.util.Comparator;
import java.util.Date;

import org.apache.commons.collections4.comparators.NullComparator;

/**
 * Comparator that compares two items by their published date.
 * The itemSortOrder variable determines the direction of the sort.
 */
public class ItemComparator implements Comparator<Item> {

	static private NullComparator<Date> NULL_COMPARATOR = new NullComparator<Date>();

	/**
	 * 2 sorts newest first: the multiplier becomes -1. Any other value except DISPLAY_ORDER_NORMAL
	 * sorts oldest first.
	 */
	int itemSortOrder = 2; 

	public ItemComparator() {
	}

	public ItemComparator(int itemSortOrder) {
		this.itemSortOrder = itemSortOrder;
	}

	public int compare(Item item1, Item item2) {
		int result = 0;
		// DISPLAY_ORDER_NORMAL keeps feed order and must not be sorted with this comparator.
		if (this.itemSortOrder == ItemListAdapter.DISPLAY_ORDER_NORMAL) {
			throw new RuntimeException("Cannot call compare on RssItem with default sort order");
		}
		/*
		 * time = publication date
		 */
		else if ((null != item1.getPubDate()) && (null != item2.getPubDate())) {
			try {
				int multiplier = (this.itemSortOrder == 2) ? -1 : 1;
				
				long lvalue = item1.getPubDate().getTime();
				long rvalue = item2.getPubDate().getTime();
				
				if (lvalue > rvalue) {
					result = multiplier * -1;
				}
				else if (lvalue == rvalue) {
					result = 0;
				}
				else {
					result = multiplier * 1;
				}
			}
			catch (Exception e) {
				LOG.w(this, "Exception sorting: " + e.toString());
			}
		}
		/*
		 * If either of the dates are null.
		 */
		else {
			// Only reached when at least one date is null; NullComparator by default orders null
			// after non-null dates.
			result = NULL_COMPARATOR.compare(item1.getPubDate(), item2.getPubDate());
		}

		return result;
	}
}
