/*
 * Handles hardware media-button broadcasts by passing the key event from the intent to a new
 * HeadsetButtonEventHandler. Replayed sticky broadcasts are skipped, and ordered broadcasts are
 * consumed here.
 */
package com.welrifen.mediaplayer.mediasession.legacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.welrifen.core.MessageIDs;
import com.welrifen.mediaplayer.headset.HeadsetButtonEventHandler;
import com.welrifen.util.LOG;

public class HeadsetButtonBroadcastReceiver extends BroadcastReceiver implements MessageIDs {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// A sticky broadcast is replayed when the receiver registers and is not a fresh press, so
		// it is logged and dropped.
		if (isInitialStickyBroadcast()) {
			LOG.i(this, "Ignoring sticky headset button broadcast");
		}
		else {
			new HeadsetButtonEventHandler().handleEvent(this.getClass(), context, getEvent(intent));
			
			// Only an ordered broadcast can be aborted, so the abort is limited to that case.
			if (isOrderedBroadcast()) {
				abortBroadcast(); // prevent any other apps from receiving this event
			}
		}
	}

	private KeyEvent getEvent(Intent intent) {
		return (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
	}
}
