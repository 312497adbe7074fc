/*
 * Walks a channel list and, for each virtual channel whose URL is not numeric, calls
 * setVirtual(true) and saves the channel through RssManager. Channels already holding a numeric
 * URL are skipped, so running it again leaves migrated channels untouched.
 */
package com.welrifen.core.feed;

import android.content.Context;

import com.welrifen.core.RssManager;
import com.welrifen.util.LOG;

public class VirtualFeedMigrator
{
    public void migrateVirtualFeeds(Context appContext, ChannelList channelList)
    {
        for (Channel channel : channelList)
        {
            if (channel.isVirtual() && !Channel.isNumeric(channel.getUrl()))
            {
                LOG.w(RssManager.class, "Migrating virtual feed to numeric ID: " + channel.getUrl());
                channel.setVirtual(true); // This will make the url numeric
                updateChannel(channel);
            }
        }
    }

    /**
     * Passes false as RssManager.updateChannel's second argument for every migrated channel.
     */
    public void updateChannel(Channel channel)
    {
        RssManager.updateChannel(channel, false);
    }
}
