/*
 * Loads the top podcast chart. fetchChannel passes the chart URL set in the constructor to the
 * ITunes engine's category feed reader and returns the outline it builds.
 */
package com.welrifen.activity.subscribe.top;

import android.content.Context;

import com.welrifen.activity.subscribe.OpmlLoaderDefault;
import com.welrifen.activity.subscribe.engines.itunes.ITunes;
import com.welrifen.core.parsers.Outline;

public class OpmlLoaderTop extends OpmlLoaderDefault {
	public  OpmlLoaderTop() {
		super("https://itunes.apple.com/us/rss/toppodcasts/limit=100/explicit=true/json");
	}

	@Override
	public Outline fetchChannel(Context context) throws Exception {
		return new ITunes().getFeedsForCategory(url);
	}
}
