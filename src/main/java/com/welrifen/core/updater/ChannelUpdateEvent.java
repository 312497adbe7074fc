/*
 * Observer event that reports one stage of a feed update together with the channel concerned; the
 * stage is fixed at construction and only read afterwards.
 */
package com.welrifen.core.updater;

import com.welrifen.core.feed.Channel;
import com.welrifen.observers.BaseEvent;

public class ChannelUpdateEvent extends BaseEvent<Channel> {
	public enum EventType {
		UpdateStarted,
		ChannelUpdateStarted,
		ChannelUpdateSuccess,
		ChannelUpdateFailure,
		ChannelUpdateComplete,
		UpdateComplete
	}

	private EventType eventType;

	public ChannelUpdateEvent(Channel channel, EventType eventType) {
		super(channel, null);
		this.eventType = eventType;
	}

	public EventType getEventType() {
		return eventType;
	}
}
