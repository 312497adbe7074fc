/*
 * Card-grid tab titled RECOMMENDATIONS. Its init creates a recommendations loader, binds it to the
 * given activity, registers this fragment as its listener and installs it with setLoader.
 */
package com.welrifen.activity.subscribe.recommendations;

import android.app.Activity;
import android.view.View;

import com.welrifen.activity.subscribe.OpmlLoaderDefault;
import com.welrifen.activity.subscribe.SubscribeFragmentCardGrid;

public class SubscribeFragmentRecommendations extends  SubscribeFragmentCardGrid {

	public SubscribeFragmentRecommendations() {
		super(); 
		setTitle("RECOMMENDATIONS");
	}

	@Override
	public void init(Activity activity, View layout) {
		OpmlLoaderDefault loader = new OpmlLoaderRecommendations();
		loader.setActivity(activity);
		loader.setLoaderListener(this);
		setLoader(loader);	
	} 
}
