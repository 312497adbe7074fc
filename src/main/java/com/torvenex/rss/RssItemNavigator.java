package com.torvenex.rss;

import android.widget.ListView;

import java.util.Vector;

public class RssItemNavigator {

	/**
	 * Set the list view to the item specified
	 * 
	 * @param items
	 * @param listView
	 * @param item
	 */
	public static void scrollListViewToItem(Vector<RssItem> items,
			ListView listView, RssItem item) {
		if (item != null) {
			for (RssItem itemRow : items) {
				if (itemRow.equals(item)) {
					// Selects the row above the match so one item of context shows, clamped to the
					// first row.
					int currentPosition = items.indexOf(itemRow) - 1;
					if (currentPosition < 0) {
						currentPosition = 0;
					}
					listView.setSelection(currentPosition);
					break;
				}
			}
		}
	}

	/**
	 * Find first item with the given consumed state from the end of the items array
	 * @param items
	 * @param state
	 */
	public static RssItem findFirstNewItem(Vector<RssItem> items, RssItem.ConsumedStates state) {
		RssItem item = null;
		for (int i = items.size() - 1; i >= 0; i--) {
			item = items.elementAt(i);
			if (item.getConsumedState() == state) {
				break;
			} else {
				item = null;
			}
		}
		return item;
	}
} // class
