/*
 * Selects news channels by handing the NEWS item type to the matching loop in BasicFeedFilter. It
 * also supplies the news action icon at both sizes and the "News feeds" label.
 */
package com.welrifen.activity.podcast.filter;

import com.welrifen.core.item.Item;
import com.welrifen.themes.ThemedIcons;

public class NewsFeedFilter extends BasicFeedFilter
{
	@Override
	public Item.ItemTypes getItemType()
	{
		return Item.ItemTypes.NEWS;
	}

	@Override
	public int getIconResourceId()
	{
		return ThemedIcons.getActionId(ThemedIcons.ActionIcon.News);
	}

	@Override
	public int getIconResourceIdSmall()
	{
		return ThemedIcons.getActionId(ThemedIcons.ActionIcon.News);
	}

	@Override
	public String getDescription()
	{
		return "News feeds";
	}
}
