/*
 * Keeps the channels assigned to one category, which is fixed at construction. The filter exposes
 * that category so the selector can mark its row as current.
 */
package com.welrifen.activity.podcast.filter;

import com.welrifen.activity.category.Category;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.feed.ChannelList;
import com.welrifen.themes.ThemedIcons;

public class CategoryFeedFilter extends FeedFilter
{
	private Category category = null;

	public CategoryFeedFilter(Category category)
	{
		this.category = category;
	}

	@Override
	public void doFilter(ChannelList source, ChannelList target)
	{
		target.clear();
		for (Channel channel : source)
		{
			// Membership is checked with the collection's contains, so the match relies on
			// Category equality. A channel listed under several categories passes the filter for
			// each of them.
			if (channel.getCategories().contains(category))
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

	public Category getCategory()
	{
		return category;
	}

	@Override
	public String getDescription()
	{
		// The label is built from the category name on each call, so a renamed category shows its
		// new name.
		return "Category: " + category.getName();
	}
}
