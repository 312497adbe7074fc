/*
 * A looping thread that pushes pending feed changes to the server every five seconds after a
 * five-second start delay, and backs off exponentially when a pass throws.
 */
package com.welrifen.sync;

import android.content.Context;

import com.welrifen.util.AndroidUtil;
import com.welrifen.util.LOG;
import com.welrifen.util.LoopingThread;
import com.google.api.client.util.ExponentialBackOff;

/**
 * Runs sync changes from this device up to the server
 */
public class FeedSynchronizeThread extends LoopingThread  {

	private static final int SECOND_MILLIS = 1000;
	
	private FeedSynchronizer feedSynchronizer;
	private Context context;
	private ExponentialBackOff exponentialBackoff;
	
	public FeedSynchronizeThread(FeedSynchronizer feedSynchronizer, Context context) {
		
		this.feedSynchronizer = feedSynchronizer;
		this.context = context;
		
		setStartupDelaySeconds(5);
		setLoopIntervalSeconds(5);	// fine since only synced if there are pending changes
		
		exponentialBackoff = createExponentialBackoff();
	}
	
	@Override
	public String getThreadName() {
		return "FeedUpSynchronizer";
	}
	
	/**
	 * An exception from a pass is logged and answered with a sleep of the next backoff interval
	 * instead of being rethrown; a successful pass resets the interval to its start.
	 */
	@Override
	public void doLoop() throws Exception {
		
		try {
			doLoopImpl();
			exponentialBackoff.reset();
		} catch (Exception e) {
			
			long nextBackoffPeriod = exponentialBackoff.nextBackOffMillis();
			LOG.w(this, "Error, backing off: " + nextBackoffPeriod + "ms - " + e.toString());
			Thread.sleep(nextBackoffPeriod);
		}
	}

	void doLoopImpl() throws Exception {
		
		// syncUp is called only when changes are pending and the network is connected, so idle
		// passes are cheap.
		if (feedSynchronizer.getPendingFeedChangeCount() > 0 && AndroidUtil.isConnectedToNetwork(context)) {
			feedSynchronizer.syncUp();
		}
	}
	
	ExponentialBackOff createExponentialBackoff() {
		return createBuilder().build();
	}
	
	/**
	 * Delays start at 5 seconds and grow by the library's default multiplier to at most 30
	 * minutes; Integer.MAX_VALUE milliseconds as the elapsed limit keeps the backoff going for
	 * about 24 days.
	 */
	ExponentialBackOff.Builder createBuilder() {
		ExponentialBackOff.Builder builder = new ExponentialBackOff.Builder();
		builder.setInitialIntervalMillis(5 * SECOND_MILLIS);
		builder.setMaxIntervalMillis(30 * 60 * SECOND_MILLIS);	// 30m
		builder.setMaxElapsedTimeMillis(Integer.MAX_VALUE);
		return builder;
	}
	
	/**
	 * Lets callers restart the next delay from the initial interval.
	 */
	public void resetExponentialBackoff() {
		exponentialBackoff.reset();
	}
}
