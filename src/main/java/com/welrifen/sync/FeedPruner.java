package com.welrifen.sync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedPruner {

	public FeedPruner() {
		super();
	}
	
	/**
	 * Removes the Episodes beyond the effective "max items to fetch" in the provided list of Feeds. 
	 * This handles the "max items to fetch" setting both globally and per-feed
	 */
	public void prune(List<Feed> feeds, GlobalFeedOptionsSerializer globalFeedOptions) {
		
		for (Feed eachFeed : feeds) {
			FeedPruner feedPruner = new FeedPruner();
			feedPruner.prune(eachFeed, globalFeedOptions);
		}
		
	}
	
	/**
	 * Removes the Episodes beyond the effective "max items to fetch" in the provided Feed. 
	 * This handles the "max items to fetch" setting both globally and per-feed
	 */
	public void prune(Feed eachFeed, GlobalFeedOptionsSerializer globalFeedOptions) {

		// A feed with no episode list is left alone.
		if (eachFeed.getEpisodes() != null) {

			List<Episode> episodes = new ArrayList<Episode>(eachFeed.getEpisodes());
			// Sorted copy decides which episodes go first; the feed's own list is not reordered.
			Collections.sort(episodes, new EpisodeComparator());

			int effectiveMaxItems = getEffectiveMaxItems(globalFeedOptions, eachFeed);
			// Zero or negative when within the limit, so nothing is removed; e.g. 12 episodes with
			// a limit of 10 removes the first 2 in sort order.
			int numToDelete = eachFeed.getEpisodes().size() - effectiveMaxItems;
			for (int i = 0; i < numToDelete; i++) {
				eachFeed.removeEpisode(episodes.get(i));
			}
		}
	}

	public static int getEffectiveMaxItems(GlobalFeedOptionsSerializer globalFeedOptions, Feed eachFeed) {
		
		// -1 on the feed means use the global setting; globalFeedOptions must then be non-null.
		return eachFeed.maxItemsToFetch == -1 ? globalFeedOptions.getMaxItemsToFetch() : eachFeed.maxItemsToFetch;
	}

}
