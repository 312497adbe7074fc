/*
 * Maps a channel's numeric auto-delete policy to the matching policy class and returns how many
 * enclosures it removed.
 */
package com.welrifen.core.updater.autodelete;

import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;
import com.welrifen.mediaplayer.MediaPlayerController;

import java.util.Vector;

public class AutoDeleter {

	public static int deleteEnclosures(Channel channel, Vector<Item> downloadCandidates) {
		int numDeleted = 0;

		// Policy 2 deletes every DONE item on disk, 1 frees only enough slots for
		// downloadCandidates while sparing the playing item, and 3 keeps the newest; any other
		// value, such as 0, deletes nothing and returns 0.
		if (channel.getAutoDeletePolicy() == 2) {
			numDeleted = AutoDeletePolicyDeleteDoneOnUpdate.deleteDoneOnUpdate(channel);
		} 
		else if (channel.getAutoDeletePolicy() == 1) {
			/*
			 * Delete as disk space is needed
			 */
			numDeleted = AutoDeletePolicyDeleteDoneAsNeeded.deleteDoneAsNeeded(channel, MediaPlayerController.instance().getCurrentItem(), downloadCandidates);
		} 
		else if (channel.getAutoDeletePolicy() == 3)
		{
			numDeleted = AutoDeletePolicyKeepLatest.keepMostRecent(channel);
		}

		return numDeleted;

	}

}
