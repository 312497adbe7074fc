/*
 * Keeps the channels that have at least one item in the NEW or IN_PROGRESS consumed state. It
 * pairs a "new" icon with the "Feeds with new episodes" label.
 */
package com.welrifen.activity.podcast.filter;

import com.welrifen.core.feed.Channel;
import com.welrifen.core.feed.ChannelList;
import com.welrifen.core.item.Item;
import com.welrifen.themes.ThemedIconsLegacy;

public class NewAndInProgressItemsFeedFilter extends FeedFilter
{
	@Override
	protected void doFilter(ChannelList source, ChannelList target)
	{
		target.clear();

		// The loop walks a clone of source, not source itself.
		ChannelList cl2 = (ChannelList)source.clone();
		for (Channel channel : cl2)
		{
			int newCount = channel.getConsumedItems(Item.ConsumedStates.NEW).size();
			int inProgCount = channel.getConsumedItems(Item.ConsumedStates.IN_PROGRESS).size();
			// Both states count: a channel with 0 new and 2 in-progress items gives 0 + 2 > 0 and
			// is kept, while 0 and 0 drops it.
			if (newCount + inProgCount > 0)
			{
				target.add(channel);
			}
		}
	}

	@Override
	public int getIconResourceId()
	{
		return ThemedIconsLegacy.getId(ThemedIconsLegacy.Icon.New);
	}

	@Override
	public int getIconResourceIdSmall()
	{
		return ThemedIconsLegacy.getId(ThemedIconsLegacy.Icon.New);
	}

	@Override
	public String getDescription()
	{
		return "Feeds with new episodes";
	}
}
