/*
 * init builds an OpmlLoaderFile for the given path, ties it to the activity and registers this
 * fragment as the loader's listener.
 */
package com.welrifen.activity.subscribe.advanced;

import android.app.Activity;

import com.welrifen.activity.subscribe.SubscribeFragmentCardGrid;

public class SubscribeFragmentImportFromFile extends SubscribeFragmentCardGrid 
{
	public void init(Activity activity, String url)
	{
		OpmlLoaderFile loader = new OpmlLoaderFile(url);
		loader.setActivity(activity);
		loader.setLoaderListener(this);
		setLoader(loader);
	}
}
