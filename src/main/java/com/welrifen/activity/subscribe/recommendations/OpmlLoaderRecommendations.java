/*
 * Fetches recommendations for this device. fetchChannel sends the device's unique id through
 * SubscribeSource, parses the returned OPML text into an outline and returns it. An empty result
 * gets a message asking the user to subscribe to more feeds.
 */
package com.welrifen.activity.subscribe.recommendations;

import android.content.Context;

import com.welrifen.activity.subscribe.OpmlLoaderDefault;
import com.welrifen.activity.subscribe.SubscribeSource;
import com.welrifen.core.parsers.OpmlParser;
import com.welrifen.core.parsers.Outline;

import java.io.StringReader;

import org.xml.sax.InputSource;

public class OpmlLoaderRecommendations extends OpmlLoaderDefault {
	public OpmlLoaderRecommendations() {
		super("http://apps.podapp.example/PodAppWeb/recommendations.jsp");
	}

	@Override
	public Outline fetchChannel(Context context) throws Exception {
		String opml = SubscribeSource.submitFeeds(SubscribeSource.getUniqueId(context));
		
		OpmlParser parser = new OpmlParser();
		// The whole OPML reply is held as a string and read through a StringReader. Parse failures
		// therefore surface as exceptions from fetchChannel.
		Outline outline = parser.parse(new InputSource(new StringReader(opml)));
		return outline;
	}
	
	@Override
	public String getNoResultsText() {
		return "Based on your subscriptions, we were not able to find any good matches.  Please subscribe to more feeds.";
	}
}
