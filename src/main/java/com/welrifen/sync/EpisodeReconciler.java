/*
 * Applies episode state received from the cloud to matching local items and announces each change.
 * Each incoming feed is matched to a local channel, each episode to an existing item through
 * ItemFinder, and events fire synchronously on the caller's thread through the given observers.
 */
package com.welrifen.sync;

import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemFinder;
import com.welrifen.observers.Observers;
import com.welrifen.util.LOG;

import java.util.List;

public class EpisodeReconciler {
    public EpisodeReconciler() {

    }

    public void reconcile(Observers<FeedSynchronizationEvent> feedSynchronizationChangedObservers, List<Channel> channels, FeedConfiguration feedConfigurationUpdates) {
        for (Feed feed : feedConfigurationUpdates.getFeeds()) {
            Channel channel = new Finder().findChannel(channels, feed);

            // Deleted feeds, feeds carrying no episodes and feeds with no local channel are
            // skipped.
            if (!feed.deleted && feed.getEpisodes() != null && channel != null) {
                for (Episode episode : feed.getEpisodes()) {
                    // A throwaway item filled from the episode serves only as the search key for
                    // ItemFinder.
                    Item itemToFind = new Item();
                    episode.updateItemFields(itemToFind);

                    Item item = new ItemFinder().findExistingItem(channel, itemToFind, channel.getItemIdentifier());

                    // Pinned items keep their local state and raise no events.
                    if (item != null && !item.isPinned()) {
                        boolean fireManualDownloadEvent = false;
                        // Must be checked before updateItemFields overwrites the item's flag.
                        if (episode.manuallyDownloaded && item.isManuallyDownloaded()==false) {
                            // Wait till item is updated before firing the event, so that a listener can do
                            // his logic on the updated item fields
                            fireManualDownloadEvent = true;
                        }

                        PojoComparer.CompareResult compareResult = episode.updateItemFields(item);

                        // An update event fires only when at least one field actually differed.
                        if (compareResult.getNumFieldsDifferent() != -1 && compareResult.getNumFieldsDifferent() > 0) {
                            LOG.i(this, "EpisodeUpdated event (" + item.getTitle() + ") " + compareResult.getFieldDifferences());
                            feedSynchronizationChangedObservers.notifyObservers(new EpisodeSynchronizationEvent(item, FeedSynchronizationEvent.EventType.EpisodeUpdated));
                        }

                        if (fireManualDownloadEvent) {
                            EpisodeSynchronizationEvent event = new EpisodeSynchronizationEvent(item, FeedSynchronizationEvent.EventType.EpisodeManuallyDownloaded);
                            feedSynchronizationChangedObservers.notifyObservers(event);
                        }
                    }
                }
            }
        }
    }
}
