/*
 * Filter that lets every channel through. It copies source into target in order, and its selector
 * row reads "Clear Filter".
 */
package com.welrifen.activity.podcast.filter;

import com.welrifen.core.feed.ChannelList;
import com.welrifen.themes.ThemedIconsLegacy;

public class NullFeedFilter extends FeedFilter
{
	@Override
	public void doFilter(ChannelList source, ChannelList target)
	{
		target.clear();
		target.addAll(source);
	}

	@Override
	public int getIconResourceId()
	{
		return ThemedIconsLegacy.getId(ThemedIconsLegacy.Icon.Clear);
	}

	@Override
	public int getIconResourceIdSmall()
	{
		// Returns -1 where the other filters return an icon id.
		return -1;
	}

	@Override
	public String getDescription()
	{
		return "Clear Filter";
	}
}
