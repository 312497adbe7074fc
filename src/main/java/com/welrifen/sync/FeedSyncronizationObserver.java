/*
 * Applies synchronization events to local state. An updated episode is saved to the database, and
 * a finished episode is also taken out of the download queue. An episode that was downloaded
 * manually elsewhere is queued here when it has no local file. Feed events add, delete, update and
 * refresh, or move channels through RssManager, and a global options event copies the received
 * values into the shared options before refreshing every channel. Episode events are tested before
 * feed events, and any other event type is ignored.
 */
package com.welrifen.sync;

import android.content.Context;

import com.welrifen.activity.configuration.GlobalFeedOptions;
import com.welrifen.core.RssDbAdapter;
import com.welrifen.core.RssManager;
import com.welrifen.core.downloadqueue.DownloadQueue;
import com.welrifen.core.feed.ChannelMaxItemIncreaseSortTrigger;
import com.welrifen.core.item.Item;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;

public class FeedSyncronizationObserver implements Observer {

	private Context context;
	private RssDbAdapter dbAdapter;
	private static final int MAX_ITEMS_UNKNOWN = -2;

	public FeedSyncronizationObserver(Context context, RssDbAdapter dbAdapter) {
		this.context = context;
		this.dbAdapter = dbAdapter;
	}

	@Override
	public void update(BaseEvent<?> updatedContext) {
		if (updatedContext instanceof EpisodeSynchronizationEvent) {
			EpisodeSynchronizationEvent episodeSyncEvent = (EpisodeSynchronizationEvent) updatedContext;
			if (episodeSyncEvent.getEventType() == FeedSynchronizationEvent.EventType.EpisodeUpdated) {
				Item item = episodeSyncEvent.getItem();
				dbAdapter.updateItem(item);
				// Only an episode that is both DONE and currently queued is removed; an episode
				// updated to any other state stays in the queue.
				if (item.getConsumedState() == Item.ConsumedStates.DONE && DownloadQueue.getInstance().contains(item)) {
					DownloadQueue.getInstance().remove(item, false);
				}
			} else if (episodeSyncEvent.getEventType() == FeedSynchronizationEvent.EventType.EpisodeManuallyDownloaded && episodeSyncEvent.getItem().getState() == Item.States.NO_FILE) {
				DownloadQueue.getInstance().add(episodeSyncEvent.getItem(), false);
			}
		} else if (updatedContext instanceof FeedSynchronizationEvent) {
			FeedSynchronizationEvent fsEvent = (FeedSynchronizationEvent) updatedContext;
			if (fsEvent.getEventType() == FeedSynchronizationEvent.EventType.FeedAdded) {
				RssManager.createChannel(fsEvent.getChannel(), context, false, true);
			} else if (fsEvent.getEventType() == FeedSynchronizationEvent.EventType.FeedDeleted) {
				RssManager.deleteChannel(fsEvent.getChannel(), true);
			} else if (fsEvent.getEventType() == FeedSynchronizationEvent.EventType.FeedUpdated) {
				// Saves the channel, refreshes it, then lets the sort trigger react to its new
				// fetch count.
				RssManager.updateChannel(fsEvent.getChannel(), false);
				RssManager.refreshChannel(fsEvent.getChannel(), false);
				ChannelMaxItemIncreaseSortTrigger.triggerSortForIncreasedFetchCount(fsEvent.getChannel(), MAX_ITEMS_UNKNOWN, fsEvent.getChannel().getMaxItemsToFetchNoMapping());
			} else if (fsEvent.getEventType() == FeedSynchronizationEvent.EventType.FeedMoved) {
				FeedMovedEvent moveEvent = (FeedMovedEvent) fsEvent;
				// A FeedMoved event is cast to FeedMovedEvent, and its position is narrowed to
				// int.
				RssManager.moveToPosition(moveEvent.getChannel(), (int) moveEvent.newPosition);
			} 
		} else if (updatedContext instanceof GlobalFeedOptionsSynchronizationEvent) {
			GlobalFeedOptionsSynchronizationEvent gfoEvent = (GlobalFeedOptionsSynchronizationEvent) updatedContext;
			// Sets the options before the refresh, so the refresh runs with the received settings.
			GlobalFeedOptions.getInstance().setAll(gfoEvent.observable);
			RssManager.refreshChannels(false, null);
		}
	}
}
