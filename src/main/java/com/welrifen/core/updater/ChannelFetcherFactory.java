/*
 * Chooses a fetcher per channel: a new VirtualChannelFetcher for virtual channels, and a new
 * ChannelFetcher otherwise.
 */
package com.welrifen.core.updater;

import com.welrifen.core.feed.Channel;

/**
 * Determines what type of IChannelFetcher to use
 * 
 */
public class ChannelFetcherFactory {
	static IChannelFetcher createInstance(Channel channel) {
		IChannelFetcher channelFetcher;
		if (channel.isVirtual()) {
			channelFetcher = new VirtualChannelFetcher();
		} else {
			channelFetcher = new ChannelFetcher();
		}
		return channelFetcher;
	}
}
