package com.torvenex.rss;

import android.content.Context;

import com.torvenex.android.util.LOG;

/**
 * Migrate virtual feeds to numeric URLs to avoid weirdness
 * 
 */
public class VirtualFeedMigrator {

	/**
	 * Migrate virtual feeds to numeric URLs to avoid weirdness
	 * 
	 * @param appContext
	 * @param channels
	 */
    void migrateVirtualFeeds(Context appContext, RssChannelList channels) {
        // Only virtual channels whose URL is not numeric are migrated; others are left alone.
        for (RssChannel channel : channels) {
            if (channel.isVirtual() && !RssChannel.isNumeric(channel.getUrl())) {
                LOG.w(RssManager.class, "Migrating virtual feed to numeric ID: " + channel.getUrl());
                // The channel is already virtual here; setting the flag again makes the setter's
                // side effects run before the update.
                channel.setVirtual(true);
                updateChannel(channel);
            }
        }
    }
    
    /**
     * Kept separate so the update step can be overridden.
     */
    void updateChannel(RssChannel channel) {
    	RssManager.updateChannel(channel, false);
    }
	
}
