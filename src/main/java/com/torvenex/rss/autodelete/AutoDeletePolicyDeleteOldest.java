/*
 * Trims a channel's items to its maximum enclosure count by passing the surplus to the inherited
 * deleteLast.
 */
package com.torvenex.rss.autodelete;

import com.torvenex.rss.RssChannel;

public class AutoDeletePolicyDeleteOldest extends AutoDeletePolicy {

	/**
	 * Deletes the oldest, don't delete the newest
	 */
	public static int deleteOldest(RssChannel channel)
	{
		int result = 0;
		// A maximum of zero turns trimming off, and 0 is returned.
		if (channel.getMaxEnclosuresToDownload() == 0)
			return result;
		
		// Example: 12 items with a maximum of 5 gives 7.
		int numToDelete = channel.getItems().size() - channel.getMaxEnclosuresToDownload();
		result = deleteLast(channel.getItems(), numToDelete, "Autodelete policy - keep most recent");
		return result;
	}
}
