/*
 * Synchronization event for a moved channel, carrying the target index in the configuration's feed
 * list rather than a sort position.
 */
package com.welrifen.sync;

import com.welrifen.core.feed.Channel;

public class FeedMovedEvent extends FeedSynchronizationEvent {

	public long newPosition;

	public FeedMovedEvent(Channel feed, EventType eventType, long newPositionInFeedsNotSortPosition) {
		super(feed, eventType);
		
		this.newPosition = newPositionInFeedsNotSortPosition;
	}

}
