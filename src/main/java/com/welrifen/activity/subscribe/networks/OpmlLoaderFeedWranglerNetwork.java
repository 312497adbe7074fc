/*
 * Loads the podcasts of one network: fetchChannel passes the network URL given to the constructor
 * to the FeedWrangler network lookup and turns the returned groups into an outline for the caller.
 */
package com.welrifen.activity.subscribe.networks;

import android.content.Context;

import com.welrifen.activity.subscribe.OpmlLoaderDefault;
import com.welrifen.activity.subscribe.engines.feedwranger.FeedWrangerOutlineMaker;
import com.welrifen.activity.subscribe.engines.feedwranger.FeedWranglerSearch;
import com.welrifen.activity.subscribe.util.SubscribeGroup;
import com.welrifen.core.parsers.Outline;

import java.util.List;

public class OpmlLoaderFeedWranglerNetwork extends OpmlLoaderDefault {

	public OpmlLoaderFeedWranglerNetwork(String url) {
		super(url);
	}

	@Override
	public Outline fetchChannel(Context context) throws Exception {
		// The URL comes from the tapped network cell, so each instance fetches exactly one
		// network.
		List<SubscribeGroup> results = new FeedWranglerSearch().getNetwork(url);
		return new FeedWrangerOutlineMaker().makeOutline(results);
	}
}
