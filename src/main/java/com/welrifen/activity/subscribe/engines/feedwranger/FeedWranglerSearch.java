/*
 * Queries a podcast directory service for provider networks and for the podcasts inside one
 * network, turning each JSON response into SubscribeGroup entries. getNetworks returns one group
 * per provider, linked to a provider URL built by buildUrlFromPodcast. Passing that link to
 * getNetwork lists the provider's podcasts with their feed URLs. Both requests go through withHost
 * and pass on IOException from the HTTP call.
 */
package com.welrifen.activity.subscribe.engines.feedwranger;

import com.welrifen.activity.subscribe.util.SubscribeGroup;
import com.welrifen.util.HttpUtil;
import com.welrifen.util.StringUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FeedWranglerSearch
{
	public static String FEED_WRANGLER_NETWORKS = "https://feedwrangler.net/api/v2/podcasts/providers";
	public static String FEED_WRANGLER_NETWORK = "https://feedwrangler.net/api/v2/podcasts/provider";
	
	/**
	 * The system property "welrifen.feedwrangler.host" points the service at another host.
	 */
	private static String withHost(String url)
	{
		// Only the exact default host prefix is swapped, so a URL with any other host passes
		// through unchanged.
		return url.replace("https://feedwrangler.net", System.getProperty("welrifen.feedwrangler.host", "https://feedwrangler.net"));
	}
	
	public static String buildUrlFromPodcast(String podcasts_url)
	{
		// Everything after the last slash is the id: ".../podcasts/42" gives "42", and the result
		// is the provider base plus "/42". With no slash, lastIndexOf returns -1 and the whole
		// string becomes the id.
		int position = podcasts_url.lastIndexOf("/");
		String id = podcasts_url.substring(position + 1, podcasts_url.length());
		
		return FEED_WRANGLER_NETWORK + "/" + id;
	}
	
	public List<SubscribeGroup> getNetworks() throws IOException
	{
		String response = HttpUtil.doGet(withHost(FEED_WRANGLER_NETWORKS));
		
		Gson gson = new Gson();
		FeedWranglerNetworkResults gsonReponse = gson.fromJson(response, FeedWranglerNetworkResults.class);

		ArrayList <SubscribeGroup> categories = new ArrayList<SubscribeGroup>();
		
		for (FeedWrangerPodcast network : gsonReponse.podcasts)
		{
			// Values go in as parsed and may be null, whereas getNetwork passes each one through
			// killNull.
			SubscribeGroup category = new SubscribeGroup(network.title, buildUrlFromPodcast(network.podcasts_url), network.image_url);
			categories.add(category);
		}
		return categories;
	}

	public List<SubscribeGroup> getNetwork(String networkUrl) throws IOException
	{
		String response = HttpUtil.doGet(withHost(networkUrl));
		
		Gson gson = new Gson();
		FeedWranglerNetworkResults gsonReponse = gson.fromJson(response, FeedWranglerNetworkResults.class);

		ArrayList <SubscribeGroup> categories = new ArrayList<SubscribeGroup>();
		
		for (FeedWrangerPodcast network : gsonReponse.podcasts)
		{
			// feed_url becomes the group link here, unlike getNetworks, which links each group to
			// a provider URL.
			SubscribeGroup category = new SubscribeGroup(StringUtil.killNull(network.title), StringUtil.killNull(network.feed_url), StringUtil.killNull(network.image_url));
			categories.add(category);
		}
		return categories;
	}
}
