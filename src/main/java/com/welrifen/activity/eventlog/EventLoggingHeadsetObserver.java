/*
 * Turns each headset event it is notified of into an event log entry and a system log line. Every
 * event passed to update must be a HeadsetEvent, or the cast throws.
 */
package com.welrifen.activity.eventlog;

import com.welrifen.mediaplayer.headset.HeadsetEvent;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.welrifen.util.LOG;

public class EventLoggingHeadsetObserver implements Observer
{
	@Override
	public void update(BaseEvent<?> event)
	{
		HeadsetEvent simpleEvent = (HeadsetEvent)event;
		EventLogAdapter.addEntry("Headset event - " + simpleEvent.eventType.toString() + " - " +  simpleEvent.message);
		LOG.i(this, simpleEvent + " - " +  simpleEvent.message);
	};
	
}
