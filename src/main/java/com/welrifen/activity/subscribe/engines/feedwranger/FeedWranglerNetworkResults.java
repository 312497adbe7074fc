package com.welrifen.activity.subscribe.engines.feedwranger;

import java.util.List;

/**
 * The FeedWrangler reply for the provider list and for one provider's podcasts.
 */
public class FeedWranglerNetworkResults
{
	/**
	 * Gson leaves this null when the reply has no "podcasts" key.
	 */
	public List<FeedWrangerPodcast> podcasts;
}
