/*
 * Orders items by title, ignoring case: sort orders 0 and 1 put titles in descending order, and
 * every other value of the inherited itemSortOrder puts them in ascending order.
 */
package com.welrifen.core.item;

import java.util.Comparator;

public class ItemVirtualComparator extends ItemComparator {

	public ItemVirtualComparator(int itemSortOrder) {
		super(itemSortOrder);
	}

	@Override
	public int compare(Item object1, Item object2) {
		int result = 0;
		Comparator<String> comparator = String.CASE_INSENSITIVE_ORDER;
		switch(itemSortOrder) {
		case 0:
		case 1:
			result = comparator.compare(object2.getTitle(), object1.getTitle());
			break;
		default:
			result = comparator.compare(object1.getTitle(), object2.getTitle());
		}
		
		return result;
	}
}
