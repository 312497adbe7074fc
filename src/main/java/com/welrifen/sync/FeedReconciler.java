/*
 * Turns differences between the local channels and the synced feed configuration into events sent
 * to the observers; it does not add or remove channels itself. It first reports each local channel
 * with no matching feed as an orphan. It then walks the feeds in list order and picks, per feed,
 * creation, a move plus a field update, or deletion. Additions, moves and deletions are raised
 * only on a full sync, while field updates and orphan reports happen on every call.
 */
package com.welrifen.sync;

import com.welrifen.core.feed.Channel;
import com.welrifen.observers.Observers;
import com.welrifen.util.LOG;

import java.util.List;

class FeedReconciler {

	

	void reconcile(Observers<FeedSynchronizationEvent> feedSynchronizationChangedObservers, List<Channel> localChannels,
			FeedConfiguration localFeedConfiguration, boolean fullSync) {
		
		LOG.i(this, "Number of local channels: " + localChannels.size());
		
		// find local channels that cannot be mapped to remote feeds
		for(Channel eachLocalChannel:localChannels) {
			// A fresh Finder is made per lookup; a null result means no feed in the configuration
			// matches this channel.
			Feed remoteFeed = new Finder().findFeed(localFeedConfiguration, eachLocalChannel);
			if (remoteFeed == null) {
				LOG.i(this, "Orphaned local feed: " + eachLocalChannel.getUrl());
				feedSynchronizationChangedObservers.notifyObservers(new FeedSynchronizationEvent(eachLocalChannel, FeedSynchronizationEvent.EventType.FeedOrphan));
			}
		}
		
		// getFeeds returns a read-only view, so the loop sees the feeds in the configuration's
		// current order; deleted feeds are not skipped but routed to deleteChannel.
		for(Feed eachRemoteFeed:localFeedConfiguration.getFeeds()) {
			Channel localChannel = new Finder().findChannel(localChannels, eachRemoteFeed);
			if (!eachRemoteFeed.deleted) {
				// feed is not deleted
				if (localChannel == null) {
					// A live feed without a local channel becomes a new channel, but only on a
					// full sync.
					createChannel(feedSynchronizationChangedObservers, eachRemoteFeed, fullSync);
				} else {
					// moveChannel runs before updateChannel, so it reads the channel's sort
					// position before the remote fields are copied into it.
					moveChannel(feedSynchronizationChangedObservers, localFeedConfiguration, eachRemoteFeed, localChannel, fullSync);
					// Runs on every reconcile, full or not, so remote field changes reach existing
					// channels even on partial syncs.
					updateChannel(feedSynchronizationChangedObservers, eachRemoteFeed, localChannel);
				}
			} else {
				// feed is deleted
				deleteChannel(feedSynchronizationChangedObservers, eachRemoteFeed, localChannel, fullSync);
			}
		}
	}

	void moveChannel(Observers<FeedSynchronizationEvent> feedSynchronizationChangedObservers, 
			FeedConfiguration localFeedConfiguration, Feed eachRemoteFeed, Channel localChannel, boolean fullSync)  {
		
		// FeedMoved is raised only on a full sync and only when the local and remote sort
		// positions differ.
		if (fullSync && localChannel.getSortPosition() != eachRemoteFeed.sortPosition) {
			
			LOG.i(this, "Moving feed from: " + localChannel.getSortPosition() + "->" + 
					eachRemoteFeed.sortPosition + " - " + localChannel.getUrl());
			
			// The event carries the feed's index in the list, not its sort position: with feeds
			// ordered at sort positions 0, 3 and 7, the last one yields index 2.
			int newPositionInFeedsNotSortPosition = localFeedConfiguration.getFeeds().indexOf(eachRemoteFeed);
			feedSynchronizationChangedObservers.notifyObservers(new FeedMovedEvent(localChannel, FeedSynchronizationEvent.EventType.FeedMoved, newPositionInFeedsNotSortPosition));
		}
	}

	void createChannel(Observers<FeedSynchronizationEvent> feedSynchronizationChangedObservers, 
			Feed eachFeed, boolean fullSync) {
		
		if (fullSync) {
			// An empty url only logs an error; no channel or event is made for it.
			if (eachFeed.url.length() != 0) {
				Channel channelNew = new Channel(eachFeed.url);
				// The new channel is filled from the feed before the FeedAdded event, so observers
				// receive it with the remote fields already set.
				eachFeed.updateChannelFields(channelNew);
				
				LOG.i(this, "Creating feed: " + channelNew.getUrl());
				feedSynchronizationChangedObservers.notifyObservers(new FeedSynchronizationEvent(channelNew, FeedSynchronizationEvent.EventType.FeedAdded));
			} else {
				LOG.e(this, "Ignoring feed with an invalid url: " + eachFeed.url);
			}
		}
	}
	
	/**
	 * On a full sync, a deleted feed with a matching local channel raises FeedDeleted; a deleted
	 * feed with no local channel is only logged.
	 */
	void deleteChannel(Observers<FeedSynchronizationEvent> feedSynchronizationChangedObservers, 
			Feed eachRemoteFeed, Channel localChannel, boolean fullSync) {
		if (fullSync) {
			if (localChannel == null) {
				LOG.i(this, "Cannot delete feed, it does not exist: " +  eachRemoteFeed.url);
			} else {
				LOG.i(this, "Deleting feed: " +  localChannel.getUrl());
				
				feedSynchronizationChangedObservers.notifyObservers(new FeedSynchronizationEvent(localChannel, FeedSynchronizationEvent.EventType.FeedDeleted));
			}
		}
	}
	
	/**
	 * Copies the remote feed's fields into the local channel and picks the event from the
	 * comparison count: -1 raises Error, 0 only logs a skip, and any other count raises
	 * FeedUpdated with the field differences logged.
	 */
	private void updateChannel(Observers<FeedSynchronizationEvent> feedSynchronizationChangedObservers, Feed eachRemoteFeed,
			Channel localChannel)  {
		PojoComparer.CompareResult changes = eachRemoteFeed.updateChannelFields(localChannel);
		if (changes.getNumFieldsDifferent() == -1) {
			feedSynchronizationChangedObservers.notifyObservers(new FeedSynchronizationEvent(localChannel, FeedSynchronizationEvent.EventType.Error));
		} else if (changes.getNumFieldsDifferent() == 0) {
			LOG.i(this, "Skipping feed update, it hasn't changed: " + localChannel.getUrl());
		} else {
			LOG.i(this, "Updating feed (" + localChannel.getTitleOrNickname() + ") " + changes.getFieldDifferences());
			feedSynchronizationChangedObservers.notifyObservers(new FeedSynchronizationEvent(localChannel, FeedSynchronizationEvent.EventType.FeedUpdated));
		}
	}
	
	/**
	 * Writes the three configurations as JSON between separator lines; toJson sorts each
	 * configuration's feed list, so logging also reorders them.
	 */
	private void log(FeedConfiguration before, FeedConfiguration updates, FeedConfiguration after) {
		
		LOG.i(this, "===========================================================================================");
		LOG.i(this, "Before:\r\n");
		LOG.i(this, before.toJson());
		LOG.i(this, "-------------------------------------------------------------------------------------------");
		LOG.i(this, "Updates:\r\n");
		LOG.i(this, updates.toJson());
		LOG.i(this, "-------------------------------------------------------------------------------------------");
		LOG.i(this, "After:\r\n");
		LOG.i(this, after.toJson());
		LOG.i(this, "===========================================================================================");
	}

}
