/*
 * Loader whose url names a category. Fetching is delegated to ITunes.getFeedsForCategory, and its
 * Outline is returned unchanged.
 */
package com.welrifen.activity.subscribe.categories;

import android.content.Context;

import com.welrifen.activity.subscribe.OpmlLoaderDefault;
import com.welrifen.activity.subscribe.engines.itunes.ITunes;
import com.welrifen.core.parsers.Outline;

public class OpmlLoaderCategory extends OpmlLoaderDefault
{
	public OpmlLoaderCategory(String url)
	{
		super(url);
	}
	
	@Override
	public Outline fetchChannel(Context context) throws Exception 
	{
		return new ITunes().getFeedsForCategory(url);
	}
}
