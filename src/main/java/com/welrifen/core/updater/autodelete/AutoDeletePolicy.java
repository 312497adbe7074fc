package com.welrifen.core.updater.autodelete;

import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;

import java.util.List;

/**
 * Base class for auto-delete policies.
 * 
 */
public class AutoDeletePolicy{

	/**
	 * This function will delete the specified number of items starting with the
	 * last item in the deletionCandiates vector. The deletion code calls
	 * setConsumed() if and only if the original file was deleted.
	 */
	protected static int deleteLast(List<Item> deletionCandidates, int numToDelete, String reason) {
		// Deletes candidates from index size-1 down to size-numToDelete. numToDelete must not
		// exceed the list size, or get() fails with index -1. Zero or a negative count deletes
		// nothing.
		int numDeleted = 0;
		
		// start on the last item and work our way up
		int j = deletionCandidates.size() - 1;

		while (numDeleted < numToDelete) {
			deleteAndEnsureDone(deletionCandidates.get(j), reason);
			numDeleted++;
			j--;
		}
		return numDeleted;
	}

	/**
	 * Similar to deleteLast() but deletes from the first item on
	 */
	protected static int deleteFirst(List<Item> deletionCandidates, int numToDelete, String reason) {
		// Deletes indexes 0 up to numToDelete-1. numToDelete must not exceed the list size; zero
		// or a negative count deletes nothing.
		int numDeleted = 0;
		
		// start on the first item and work our way down
		int j = 0;

		while (numDeleted < numToDelete) {
			deleteAndEnsureDone(deletionCandidates.get(j), reason);
			numDeleted++;
			j++;
		}
		return numDeleted;
	}

	private static void deleteAndEnsureDone(Item item, String reason)
	{
		boolean deleted = item.deleteEnclosure(reason);
		// An item is set to DONE only when its enclosure was really deleted and it is not already
		// DONE; a failed delete leaves its state alone.
		if (deleted && item.getConsumedState() != Item.ConsumedStates.DONE)
		{
			RssManager.setConsumed(item, Item.ConsumedStates.DONE, false);
		}
	}
	
	/**
	 * Get a description of the auto-delete policy
	 * @param channel The channel with the auto-delete policy
	 * @return The name of the auto-delete policy
	 */
	public static String getPolicyDescription(Channel channel) {
		// Policy codes: 1 = as needed, 2 = done, 3 = keep recent, any other value = disabled.
		return channel.getAutoDeletePolicy() == 2 ? "done"
				: (channel.getAutoDeletePolicy() == 1) ? "as needed"
				: (channel.getAutoDeletePolicy() == 3) ? "keep recent"
				: "disabled";
	}


}
