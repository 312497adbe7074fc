package com.welrifen.activity.playlist;

import com.welrifen.core.feed.Channel;

/**
 * Decides per channel whether its items enter the playlist; items of unselected channels are never
 * looked at.
 */
public interface IChannelSelector {
    /**
     * Return true if the Channel should be included in the playlist, false otherwise.
     *
     * @param channel The channel to check for selection
     * @return True if the Channel should be included in the playilst, false otherwise.
     */
    boolean isSelected(Channel channel);
}
