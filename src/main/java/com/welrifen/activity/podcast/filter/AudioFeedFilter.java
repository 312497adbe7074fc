/*
 * Selects audio channels by handing the AUDIO item type to the matching loop in BasicFeedFilter.
 * It also supplies the audio action icon at both sizes and the "Audio feeds" label.
 */
package com.welrifen.activity.podcast.filter;

import com.welrifen.core.item.Item;
import com.welrifen.themes.ThemedIcons;

public class AudioFeedFilter extends BasicFeedFilter
{
	@Override
	public Item.ItemTypes getItemType()
	{
		return Item.ItemTypes.AUDIO;
	}

	@Override
	public int getIconResourceId()
	{
		return ThemedIcons.getActionId(ThemedIcons.ActionIcon.Audio);
	}

	@Override
	public int getIconResourceIdSmall()
	{
		return ThemedIcons.getActionId(ThemedIcons.ActionIcon.Audio);
	}

	@Override
	public String getDescription()
	{
		return "Audio feeds";
	}
}
