/*
 * Observer event naming a channel and what happened to it during feed synchronization.
 */
package com.welrifen.sync;

import com.welrifen.core.feed.Channel;
import com.welrifen.observers.BaseEvent;

public class FeedSynchronizationEvent extends BaseEvent<Channel> {

	public enum EventType { 
		FeedAdded, 
		FeedUpdated, 
		FeedDeleted, 
		FeedMoved, 
		FeedOrphan, 
		EpisodeUpdated, 
		EpisodeManuallyDownloaded, 
		GlobalFeedOptionsChanged,
		Error };
	
	private Channel channel;
	private EventType eventType;

	public FeedSynchronizationEvent(Channel channel, EventType eventType) {
		// The base event gets the channel and a null second argument; the channel and type are
		// also kept here for the typed getters.
		super(channel, null);
		
		this.channel = channel;
		this.eventType = eventType;
	}
	
	public Channel getChannel() {
		return channel;
	}
	
	public EventType getEventType() {
		return eventType;
	}
}
