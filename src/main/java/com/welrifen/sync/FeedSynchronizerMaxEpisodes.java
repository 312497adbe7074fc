/*
 * Adds up the episodes of every channel held by the channel list adapter and compares the total
 * with a fixed cap of 3000, strictly greater failing, so exactly 3000 still passes for syncUp and
 * getStatus.
 */
package com.welrifen.sync;

import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;

public class FeedSynchronizerMaxEpisodes {

	static final int MAX_EPISODES = 3000;

	int getEpisodeCount() {
		int episodeCount = 0;

		for (Channel channel : RssManager.getChannelListAdapter().getChannels()) {
			episodeCount += channel.getItems().size();
		}
		return episodeCount;
	}

	boolean isTooManyEpisodes() {
		return getEpisodeCount() > MAX_EPISODES;
	}

	String getMessage() {
		return getEpisodeCount() + " episodes on this device, cloud sync supports a max of " + MAX_EPISODES + " episodes";
	}

}
