/*
 * Loads the list of all networks as one outline. Unlike the single-network loader, it never reads
 * its URL. It keeps the built outline in a static field shared by every instance, so later loads
 * in the same process skip the network call.
 */
package com.welrifen.activity.subscribe.networks;

import android.content.Context;

import com.welrifen.activity.subscribe.OpmlLoaderDefault;
import com.welrifen.activity.subscribe.engines.feedwranger.FeedWrangerOutlineMaker;
import com.welrifen.activity.subscribe.engines.feedwranger.FeedWranglerSearch;
import com.welrifen.activity.subscribe.util.SubscribeGroup;
import com.welrifen.core.parsers.Outline;

import java.util.List;

public class OpmlLoaderFeedWranglerNetworks extends OpmlLoaderDefault {
	
	// shared cache, fetched once per process
	private static Outline networks = null;

	public OpmlLoaderFeedWranglerNetworks(String url) {
		super(url);
	}

	@Override
	public Outline fetchChannel(Context context) throws Exception {
		// The check runs on every call. If the fetch throws, the field stays null and the next
		// call tries again.
		if (networks == null){
			List<SubscribeGroup> results = new FeedWranglerSearch().getNetworks();
			networks = new FeedWrangerOutlineMaker().makeOutline(results);
		}
		return networks;
	}
}
