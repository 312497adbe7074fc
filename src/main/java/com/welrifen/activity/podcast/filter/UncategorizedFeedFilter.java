/*
 * Keeps only the channels that have no categories at all. It uses the folder icon, like the
 * category filters.
 */
package com.welrifen.activity.podcast.filter;

import com.welrifen.core.feed.Channel;
import com.welrifen.core.feed.ChannelList;
import com.welrifen.themes.ThemedIcons;

public class UncategorizedFeedFilter extends FeedFilter
{
    @Override
    protected void doFilter(ChannelList source, ChannelList target)
    {
        target.clear();
        for (Channel channel : source)
        {
            // A channel with even one category is left out. Only an empty category collection
            // passes.
            if (channel.getCategories().size() == 0)
            {
                target.add(channel);
            }
        }
    }

    @Override
    public int getIconResourceId()
    {
        return ThemedIcons.getActionId(ThemedIcons.ActionIcon.Folder);
    }

    @Override
    public int getIconResourceIdSmall()
    {
        return ThemedIcons.getActionId(ThemedIcons.ActionIcon.Folder);
    }

    @Override
    public String getDescription()
    {
        return "Category: Uncategorized";
    }
}
