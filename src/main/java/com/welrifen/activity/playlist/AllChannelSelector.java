/*
 * Channel selector that accepts every channel, so no channel is left out of a playlist.
 */
package com.welrifen.activity.playlist;

import com.welrifen.core.feed.Channel;

public class AllChannelSelector implements IChannelSelector {

    @Override
    public boolean isSelected(Channel channel) {
        return true;
    }
}
