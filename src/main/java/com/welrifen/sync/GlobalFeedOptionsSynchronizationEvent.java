/*
 * Event that carries a snapshot of global feed options, plus an optional context, to observers.
 */
package com.welrifen.sync;

import android.content.Context;

import com.welrifen.observers.BaseEvent;

public class GlobalFeedOptionsSynchronizationEvent extends BaseEvent<GlobalFeedOptionsSerializer> {

	public GlobalFeedOptionsSynchronizationEvent(GlobalFeedOptionsSerializer observable, Context context) {
	    super(observable, context);
    }
}
