/*
 * Reacts to audio-becoming-noisy broadcasts by marking the headset UNPLUGGED and sending a
 * DISCONNECT event to the HeadsetUnplug observers. Both happen on every noisy intent, whatever the
 * static enabled flag says; only pausing the shared MediaPlayerController depends on the flag.
 */
package com.welrifen.mediaplayer.headset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.headset.HeadsetState.ConnectedState;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observers;
import com.welrifen.util.Constants;
import com.welrifen.util.LOG;

public class HeadsetUnplugBroadcastReceiver extends BroadcastReceiver implements Constants {

	/**
	 * Static, so one switch covers every receiver instance.
	 */
	private static boolean enabled = true;
	private static Observers<BaseEvent<?>> observers = new Observers<BaseEvent<?>>("HeadsetUnplug");

	public static boolean isEnabled() {
		return enabled;
	}
	public static void setEnabled(boolean value) {
		enabled = value;
	}

	public static Observers<BaseEvent<?>> getObservers() {
		return observers;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		
		boolean noisy = intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		LOG.i(this, "Headset event - Enabled: " + enabled + ", Noisy: " + noisy + ", Sticky: " + this.isInitialStickyBroadcast());
		if (noisy) {
			HeadsetState.setState(ConnectedState.UNPLUGGED);
			observers.notifyObservers(new HeadsetEvent(HeadsetEvent.EventType.DISCONNECT, ""));
		}
		if (enabled) {
			// An initial sticky broadcast replays a past intent at registration, so it is logged
			// and never pauses playback.
			if (this.isInitialStickyBroadcast()) {
				LOG.i(this, "Ignoring sticky broadcast");
			} else if (noisy) {
				LOG.i(this, "Pausing due to headset disconnect");
				MediaPlayerController.instance().pause();
			} else {
				LOG.i(this, "Not pausing");
			}
		}
	}

}
