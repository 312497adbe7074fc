/*
 * Same wiring as the file variant, but with a plain OpmlLoaderDefault built from the URL.
 * ImportFromWebResultsActivity calls init before setting the load pending.
 */
package com.welrifen.activity.subscribe.advanced;

import android.app.Activity;

import com.welrifen.activity.subscribe.OpmlLoaderDefault;
import com.welrifen.activity.subscribe.SubscribeFragmentCardGrid;

public class SubscribeFragmentImportFromWeb extends SubscribeFragmentCardGrid 
{
	public void init(Activity activity, String url)
	{
		OpmlLoaderDefault loader = new OpmlLoaderDefault(url);
		loader.setActivity(activity);
		loader.setLoaderListener(this);
		setLoader(loader);
	}
}
