/*
 * Matches channels to feeds in either direction by exact, case-sensitive URL equality, returning
 * the first match in list order or null when there is none.
 */
package com.welrifen.sync;

import com.welrifen.core.feed.Channel;

import java.util.List;

public class Finder {

	Channel findChannel(List<Channel> channels, Feed feed) {
		Channel channelFound = null;

		for (Channel channel: channels) {
			// equals is called on the channel's URL, so a channel with a null URL throws here.
			if (channel.getUrl().equals(feed.url)) {
				channelFound = channel;
				break;
			}
		}
		return channelFound;
	}

	Feed findFeed(FeedConfiguration feedConfigurationUpdates, Channel channel) {
		Feed feedFound = null;

		for (Feed feed: feedConfigurationUpdates.getFeeds()) {
			if (channel.getUrl().equals(feed.url)) {
				feedFound = feed;
				break;
			}
		}
		return feedFound;
	}

}
