/*
 * Scans a list of episodes and adds to a download queue those matching any of three cases: a
 * partial or failed download of a new or in-progress episode, a missing file on an episode marked
 * as manually downloaded, or a missing file on an in-progress local-play episode whose channel
 * allows downloads. Each added item is written to the event log and the log.
 */
package com.welrifen.core.downloadqueue;

import com.welrifen.activity.eventlog.EventLogAdapter;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemList;
import com.welrifen.util.LOG;

class DownloadAdderSpecial {

	void addSpecialEpisodesToQueue(DownloadQueue downloadQueue, ItemList items, boolean manual) {
		// Queue episodes that match one of the "special" download conditions below
		for (Item item : items) {

			Item.States state = item.getState();

			if (!isPartialOrFailedAndNewOrInProgress(item, state) && !isMissingAndManual(item, state)
					&& !isMissingAndInProgress(item, state)) {
				continue;
			}

			String message = "Adding failed/partial/manual download to queue (manual: " + manual + ")(item manual: " + item.isManuallyDownloaded() + ")(state: " + state + ")): " + item.getTitle();
			EventLogAdapter.addEntry(message);
			LOG.i(this, message);
			// The caller's manual flag is passed to the queue unchanged, whatever the item's own
			// manual flag.
			downloadQueue.add(item, manual);
		}
	}

	// Did a previous download fail?
	private boolean isPartialOrFailedAndNewOrInProgress(Item item, Item.States state) {
		return (state == Item.States.PARTIAL || state == Item.States.FAILED)
				&& (item.getConsumedState() == Item.ConsumedStates.NEW || item.getConsumedState() == Item.ConsumedStates.IN_PROGRESS);
	}

	// No file, but it has been manually added to the download queue
	private boolean isMissingAndManual(Item item, Item.States state) {
		return state == Item.States.NO_FILE && item.isManuallyDownloaded();
	}

	boolean isMissingAndInProgress(Item item, Item.States state) {
		return item.getChannel().getMaxEnclosuresToDownload() > 0 && state == Item.States.NO_FILE
				&& item.getConsumedState() == Item.ConsumedStates.IN_PROGRESS
				&& item.getPlayMode() == Item.PlayMode.LOCAL;
	}
}
