/*
 * Marks channels as needing one newest-first re-sort after a maximum item count changes. The
 * single-channel form always sets the flag and logs, whatever the values; the list form acts only
 * when the value grows, for example from 10 to 20 but not from 20 to 10.
 */
package com.torvenex.rss;

import com.torvenex.android.util.LOG;

public class RssChannelMaxItemIncreaseSortTrigger {
	public static void triggerSortForIncreasedFetchCount(RssChannel channel, int oldValue, int newValue) {
		channel.setOneTimeSortNeeded(true);
		LOG.i("RssChannelMaxItemIncreaseSortTrigger", "Triggering sort for channel, max episodes changed from "
				+ oldValue + " to " + newValue);
	}

	public static void triggerSortForIncreasedFetchCount(RssChannelList channels, int oldValue, int newValue) {
		if (oldValue < newValue) {
			LOG.i("RssChannelMaxItemIncreaseSortTrigger",
					"Triggering sort for all channels, max episodes changed from " + oldValue + " to " + newValue);
			for (RssChannel channel : channels) {
				channel.setOneTimeSortNeeded(true);
			}
		}
	}
}
