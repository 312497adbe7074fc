/*
 * Card-grid tab titled TOP. Its init creates a top-chart loader and attaches it to the fragment's
 * own activity rather than the one passed in. It then makes this fragment the listener and
 * installs the loader.
 */
package com.welrifen.activity.subscribe.top;

import android.app.Activity;
import android.view.View;

import com.welrifen.activity.subscribe.SubscribeFragmentCardGrid;

public class SubscribeFragmentTop extends SubscribeFragmentCardGrid {

	public SubscribeFragmentTop() {
		super();  
		setTitle("TOP");
	}

	@Override
	public void init(Activity activity, View layout) {
		OpmlLoaderTop loader = new OpmlLoaderTop();
		loader.setActivity(getActivity());
		loader.setLoaderListener(this);
		setLoader(loader);
	}
}
