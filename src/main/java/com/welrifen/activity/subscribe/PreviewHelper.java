package com.welrifen.activity.subscribe;

import android.app.Activity;
import android.content.Intent;

import com.welrifen.core.feed.Channel;
import com.welrifen.util.Constants;

public class PreviewHelper implements Constants
{
	/**
	 * Previews fetch at most 250 episodes.
	 */
	final static public int PREVIEW_MAX_ITEMS_TO_FETCH = 250;

	public void previewChannel(Activity callingActivity, Channel channel)
	{
		// Set as default limit of items to fetch
		channel.setMaxItemsToFetch(PREVIEW_MAX_ITEMS_TO_FETCH);
				
		// Set statics for activity
		PreviewActivity.init(channel);
		
		// Create activity
		Intent i = new Intent(callingActivity, PreviewActivity.class);		
		// Request code 10 lets the caller recognise the preview's return.
		callingActivity.startActivityForResult(i, 10);
	}
}
