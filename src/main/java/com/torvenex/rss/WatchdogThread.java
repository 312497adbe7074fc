/*
 * Checks the feed fetcher thread held by RssManager every five seconds, after a ten-second startup
 * delay. While the fetcher is busy past the time limit, it cancels the update of the first queued
 * feed, or logs that it is waiting if the queue has no first feed.
 */
package com.torvenex.rss;

import com.torvenex.android.welrifen.Flurry;
import com.torvenex.android.util.LOGPersistent;
import com.torvenex.util.LoopingThread;

/**
 * A class that watches a thread and makes sure it
 * doesn't get hung.
 */
public class WatchdogThread extends LoopingThread {
	//10 minutes
	private static final int MAX_FEED_UPDATE_SECONDS = 600;
	
	public WatchdogThread()
	{
		setLoopIntervalSeconds(5L);
		setStartupDelaySeconds(10);
	}

	@Override
	public String getThreadName() {
		return "Watchdog";
	}

	@Override
	public void doLoop() throws Exception {
		ChannelFetcherThread cft = RssManager.getChannelFetcherThread();
		if (cft.isBusy())
		{
			long duration = cft.getFeedUpdateDuration();
			// The limit of 600 is scaled by 1000L, giving 600000; the long literal keeps the
			// product in long arithmetic.
			if (duration > MAX_FEED_UPDATE_SECONDS * 1000L)
			{
				RssChannel channel = cft.getFirstFeedInQueue();
				if (channel != null)
				{
					LOGPersistent.i(this, "Feed is taking to long to update, canceling it ("+duration + "secs): " + channel.getUrl());
					cft.cancelUpdate();
					Flurry.onEvent("Canceling feed that is taking to long to update");
				}
				else
				{
					LOGPersistent.i(this, "Waiting for feed to cancel - (" + duration + "secs)");
				}
			}
				
		}
			
		
	}

}
