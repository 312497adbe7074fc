/*
 * Flags channels to be re-sorted once after the maximum episode count changes.
 */
package com.welrifen.core.feed;

import com.welrifen.util.LOG;

public class ChannelMaxItemIncreaseSortTrigger {

	/**
	 * Flags the channel whatever the two counts are.
	 */
	public static void triggerSortForIncreasedFetchCount(Channel channel, int oldMaxItemCount, int newMaxItemCount) {
		channel.setOneTimeSortNeeded(true);
		LOG.i("RssChannelMaxItemIncreaseSortTrigger", "Triggering sort for channel, max episodes changed from " + oldMaxItemCount + " to " + newMaxItemCount);
	}

	public static void triggerSortForIncreasedFetchCount(ChannelList channels, int oldMaxItemCount, int newMaxItemCount) {
		// Only an increase sets the flag: e.g. 10 to 20 marks every channel, while 20 to 10 or 10
		// to 10 marks none.
		if (oldMaxItemCount < newMaxItemCount) {
			LOG.i("RssChannelMaxItemIncreaseSortTrigger", "Triggering sort for all channels, max episodes changed from " + oldMaxItemCount + " to " + newMaxItemCount);
			for (Channel channel : channels) {
				channel.setOneTimeSortNeeded(true);
			}
		}
	}
	
}
