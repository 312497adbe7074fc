/*
 * Selects video channels by handing the VIDEO item type to the matching loop in BasicFeedFilter.
 * It also supplies the video action icon at both sizes and the "Video feeds" label.
 */
package com.welrifen.activity.podcast.filter;

import com.welrifen.core.item.Item;
import com.welrifen.themes.ThemedIcons;

public class VideoFeedFilter extends BasicFeedFilter
{
	@Override
	public Item.ItemTypes getItemType()
	{
		return Item.ItemTypes.VIDEO;
	}

	@Override
	public int getIconResourceId()
	{
		return ThemedIcons.getActionId(ThemedIcons.ActionIcon.Video);
	}

	@Override
	public int getIconResourceIdSmall()
	{
		return ThemedIcons.getActionId(ThemedIcons.ActionIcon.Video);
	}

	@Override
	public String getDescription()
	{
		return "Video feeds";
	}
}
