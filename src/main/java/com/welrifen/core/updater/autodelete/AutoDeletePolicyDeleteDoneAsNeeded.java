package com.welrifen.core.updater.autodelete;

import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;
import com.welrifen.util.MathUtil;

import java.util.Vector;

public class AutoDeletePolicyDeleteDoneAsNeeded extends AutoDeletePolicy {

	/**
	 * Delete items marked DONE with enclosures on disk, as many as are needed
	 * to make room for the download candidates.
	 */
	public static int deleteDoneAsNeeded(Channel channel, Item currentlyPlayingItem, Vector<Item> downloadCandidates) {
		// A negative wanted count, when there are more empty slots than candidates, deletes
		// nothing.
		int numWantToDelete = getNumWantToDelete(downloadCandidates, channel);
		return deleteThem(channel, numWantToDelete, currentlyPlayingItem);
	}

	/**
	 * Returns the number we want to delete if there are not enough download
	 * slots
	 */
	protected static int getNumWantToDelete(Vector<Item> downloadCandidates, Channel channel) {
		// num enclosures we want to download minus number of empty slots
		return downloadCandidates.size() - getEmptySlots(channel);
	}

	protected static int deleteThem(Channel channel, int numWantToDelete, Item currentlyPlayingItem) {
		Vector<Item> deletionCandidates = getDeletionCandidates(channel, currentlyPlayingItem);
		
		// delete the enclosures (will mark items consumed)
		// we cannot delete more than the number of candidates we have
		int numAvailableToDelete = deletionCandidates.size();
		// MathUtil.ceil is used here as an upper bound: the wanted count is capped at the number
		// of candidates, which keeps deleteLast inside the list. For example, wanting 5 with 3
		// candidates deletes 3.
		numWantToDelete = MathUtil.ceil(numWantToDelete, numAvailableToDelete);
		return AutoDeletePolicy.deleteLast(deletionCandidates, numWantToDelete, "Autodelete policy - as space is needed");
	}
	
	/**
	 * Subtract the number already on disk from the channel's download limit
	 * 
	 */
	public static int getEmptySlots(Channel channel) {
		// Get the count on the current channel
		int numOnDisk = channel.getCountOnDisk();
	
		// Use the minimum of max enclosures to download and max items to fetch
		int maxEnclosuresToDownload = MathUtil.ceil(channel.getMaxEnclosuresToDownload(), channel.getMaxItemsToFetch());

		// compute remaining slots
		int emptySlots = maxEnclosuresToDownload - numOnDisk;

		return emptySlots;
	}

	protected static Vector<Item> getDeletionCandidates(Channel channel, Item currentlyPlaying) {
		// grab all of the (download) done items
		Vector<Item> deletionCandidates = new Vector<Item>();
		Item item;
		for (int j = 0; j < channel.getItems().size(); j++) {
			// don't auto delete currently playing episode
			item = channel.getItems().get(j);
			// The currently playing item is never a candidate; a null current item excludes
			// nothing.
			boolean notCurrent = !(currentlyPlaying != null && currentlyPlaying.equals(item));
			// Only non-news items that are DONE and still on disk qualify; their list order is
			// kept, so deleteLast removes from the end of the channel list.
			if (item.getType() != Item.ItemTypes.NEWS && item.getConsumedState() == Item.ConsumedStates.DONE && notCurrent && item.isOnDisk()) {
				deletionCandidates.add(item);
			}
		}

		return deletionCandidates;
	}

}
