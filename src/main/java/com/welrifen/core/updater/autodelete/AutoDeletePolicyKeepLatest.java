package com.welrifen.core.updater.autodelete;

import com.welrifen.core.feed.Channel;

/**
 * Keep the newest N items (might be different than the most recently added to
 * the feed if there's more than 1 update between invocations).
 * 
 */
public class AutoDeletePolicyKeepLatest extends AutoDeletePolicy{
	// keep last N items
	public static int keepMostRecent(Channel channel) {
		// handle 0 special case
		if (channel.getMaxEnclosuresToDownload() == 0)
		{
			// A limit of 0 disables keep-latest instead of deleting every item.
			return 0;
		} else
		{
			// Counts over all items, on disk or not. When there are fewer items than the limit the
			// count is negative and nothing is deleted.
			int numToDelete = channel.getItems().size()
					- channel.getMaxEnclosuresToDownload();
			return isReverseDirection(channel)
					? deleteFirst(channel.getItems(), numToDelete, "Autodelete policy - keep latest")
					: deleteLast(channel.getItems(), numToDelete, "Autodelete policy - keep latest");
		}
	}

	
	/**
	 * Returns true if the autodelete should operate from the first item instead
	 * of from the last
	 */
	public static boolean isReverseDirection(Channel channel) {
		// Sort order 2 puts the newest items at the end, so deletion starts from the front.
		return channel.getItemSortOrder() == 2;
	}

	
}
