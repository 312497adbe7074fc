package com.welrifen.core.updater.autodelete;

import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;

/**
 * Auto-delete done items after a feed update.
 * 
 */
public class AutoDeletePolicyDeleteDoneOnUpdate extends AutoDeletePolicy{
	/**
	 * Delete all items marked DONE with enclosures on disk.
	 */
	public static int deleteDoneOnUpdate(Channel channel) {
		int numDeleted = 0;
		for (Item item : channel.getItems()) {
			// Unlike deleteAndEnsureDone, the count rises whether or not deleteEnclosure succeeds.
			if (item.getConsumedState() == Item.ConsumedStates.DONE && item.isOnDisk()) {
				item.deleteEnclosure("Autodelete policy - done on update");
				numDeleted++;
			}
		}
		return numDeleted;
	}
}
