/*
 * Builds a one-level Outline from the static category list. Each SubscribeGroup becomes a child
 * carrying its title, its URL as the link, and its image URL, in list order.
 */
package com.welrifen.activity.subscribe.categories;

import android.content.Context;

import com.welrifen.activity.subscribe.OpmlLoaderDefault;
import com.welrifen.activity.subscribe.util.SubscribeGroup;
import com.welrifen.activity.subscribe.util.SubscribeGroups;
import com.welrifen.core.parsers.Outline;

import java.util.List;

public class OpmlLoaderCategories extends OpmlLoaderDefault
{
	public OpmlLoaderCategories()
	{
		// No URL is needed, because the outline is built from SubscribeGroups and not fetched, so
		// null is passed up.
		super(null);
	}
	
	@Override
	public Outline fetchChannel(Context context) throws Exception 
	{
		Outline newOutline = new Outline();
		List<SubscribeGroup> subscribeGroups = SubscribeGroups.getSubscribeCategories();
		for (SubscribeGroup subscribeGroup : subscribeGroups)
		{
			Outline outline = new Outline();
			outline.setTitle(subscribeGroup.getTitle());
			outline.setLink(subscribeGroup.getUrl());
			outline.setImageUrl(subscribeGroup.getImageUrl());
			newOutline.getChildren().add(outline);
		}
		return newOutline;
	}
}
