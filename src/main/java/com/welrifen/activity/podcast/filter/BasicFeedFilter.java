/*
 * Base class for filters that keep only channels of one media type. A subclass names the type
 * through getItemType, and the shared doFilter compares it against each channel's guessed type.
 */
package com.welrifen.activity.podcast.filter;

import com.welrifen.core.feed.Channel;
import com.welrifen.core.feed.ChannelList;
import com.welrifen.core.item.Item;

public abstract class BasicFeedFilter extends FeedFilter
{
    @Override
    public void doFilter(ChannelList source, ChannelList target)
    {
        // Clearing first means target ends up holding exactly the matching channels, in source
        // order, even if it held an earlier result.
        target.clear();
        for (Channel channel : source)
        {
            if (channel.guessMediaType() == getItemType())
            {
                target.add(channel);
            }
        }
    }

    public abstract Item.ItemTypes getItemType();
}
