package com.welrifen.activity.subscribe.engines.feedwranger;

/**
 * One provider or podcast entry of a FeedWrangler reply.
 */
public class FeedWrangerPodcast
{
	/**
	 * Field names match the JSON keys that Gson fills them from.
	 */
	public String title;
	public String podcasts_url;
	public String image_url;
	public String feed_url;
}
