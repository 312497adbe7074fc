/*
 * Sets the feed header's details background once the channel image has loaded or its loading was
 * skipped. Both outcomes are handled the same way.
 */
package com.welrifen.activity.podcast;

import android.view.View;

import com.welrifen.core.feed.Channel;
import com.welrifen.core.feed.FeedImageLoader;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class HeaderImageLoaderListener implements FeedImageLoader.IFeedImageLoaderListener
{
	private final View view;
	private final Channel channel;

	public HeaderImageLoaderListener(View view, Channel channel)
	{
		this.view = view;
		this.channel = channel;
	}
	
	@Override
	public void onLoadingComplete() 
	{
		setBackgroundColor();
	}

	@Override
	public void onLoadingAvoided() 
	{
		setBackgroundColor();
	}

	private void setBackgroundColor() 
	{
		View headerDetailsBackground = view.findViewById(R.id.HeaderFeedDetailsBackground);
		// Resource 0 removes the background when there is no channel or getImageBitmap(false)
		// gives no bitmap. Otherwise the feed_header_background colour is applied.
		if (channel == null || channel.getImage().getImageBitmap(false) == null)
			headerDetailsBackground.setBackgroundResource(0);
		else
			headerDetailsBackground.setBackgroundResource(R.color.feed_header_background);
	}
}
