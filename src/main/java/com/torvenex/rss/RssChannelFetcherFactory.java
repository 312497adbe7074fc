/*
 * Virtual channels get VirtualRssChannelFetcher; every other channel gets ChannelFetcher.
 */
package com.torvenex.rss;

public class RssChannelFetcherFactory {
	public static IChannelFetcher createInstance(RssChannel channel) {
		if (channel.isVirtual()) {
			return new VirtualRssChannelFetcher();
		}

		return new ChannelFetcher();
	}
}
