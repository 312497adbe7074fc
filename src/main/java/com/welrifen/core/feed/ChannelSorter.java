/*
 * Sorts a channel's items in place with the given comparator and records a log event with the item
 * count.
 */
package com.welrifen.core.feed;

import com.welrifen.core.item.Item;
import com.welrifen.util.LogEvent;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChannelSorter {

	public static void sort(List<Item> items, Comparator<Item> comparator) {
		LogEvent logEvent = new LogEvent(ChannelSorter.class, "Sorting channel with " + items.size() + " episodes");
		try {
			Collections.sort(items, comparator);
		} catch (Exception e) {
			logEvent.append("Exception sorting" + e.toString());
		}
		logEvent.finish();
	}
}
