package com.welrifen.core.updater;

import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemList;
import com.welrifen.sync.FeedSynchronizer;

public class ChannelJustCreatedPostProcessor implements ChannelUpdatePostProcessors.IUpdatePostProcessor {

	/**
	 * When a feed is added for the first time:
	 * 
	 * - If the feed identifies episodes by something other than title and the
	 * feed has no guids, change the identifier to title and update again
	 * 
	 * - For non-virtual feeds, set all episodes to DONE (except for 1st in
	 * list)
	 */
	@Override
	public void process(ChannelUpdater updater, Channel existingChannel, Channel freshChannel, ItemList itemsAdded) {
		// Must run before flagging: the re-update may change which items exist.
		changeFeedIdentifierToTitleIfFeedHasNoGuids(updater, existingChannel, freshChannel);
		flagAllEpisodesAsDoneExceptFirst(existingChannel);
	}

	private void changeFeedIdentifierToTitleIfFeedHasNoGuids(ChannelUpdater updater, Channel existingChannel, Channel freshChannel) {
		// 0 = identify items by title
		if (existingChannel.getItemIdentifier() != 0) {
			if (!freshChannel.hasGuids()) {
				existingChannel.setItemIdentifier(0);
				updater.updateChannel(existingChannel, freshChannel, false);
			}
		}
	}

	private void flagAllEpisodesAsDoneExceptFirst(Channel existingChannel) {
		if (!existingChannel.isVirtual()) {
			for (Item item : existingChannel.getItems()) {
				// indexOf is linear, so this loop is quadratic. It also matches the first equal
				// item, so duplicates of item 0 are skipped too.
				if (existingChannel.getItems().indexOf(item) != 0) {
					item.setConsumedState(Item.ConsumedStates.DONE);
					// Each DONE change is queued for sync.
					FeedSynchronizer.getInstance().addPendingEpisodeChange(item);
				}
			}
		}
	}



}
