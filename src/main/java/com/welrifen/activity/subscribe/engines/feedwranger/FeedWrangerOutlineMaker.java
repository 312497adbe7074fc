/*
 * Builds a one-level outline: a new root gets, in list order, one child per group carrying its
 * title, its url as link and its image url; an empty list yields a root without children.
 */
package com.welrifen.activity.subscribe.engines.feedwranger;

import com.welrifen.activity.subscribe.util.SubscribeGroup;
import com.welrifen.core.parsers.Outline;

import java.util.List;

/**
 * Turns groups into an outline with one child per group.
 */
public class FeedWrangerOutlineMaker
{
	public Outline makeOutline(List<SubscribeGroup> subscribeGroups)
	{
		Outline newOutline = new Outline();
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
