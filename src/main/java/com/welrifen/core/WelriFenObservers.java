/*
 * Attaches the app-wide listeners to the player's play-state observers and to the three headset
 * event sources, through one shared instance.
 */
package com.welrifen.core;

import com.welrifen.activity.eventlog.EventLoggingHeadsetObserver;
import com.welrifen.core.tracking.PlaybackTracker;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.headset.HeadsetButtonEventHandler;
import com.welrifen.mediaplayer.headset.HeadsetPlugBroadcastReceiver;
import com.welrifen.mediaplayer.headset.HeadsetUnplugBroadcastReceiver;
import com.welrifen.sync.AudioPausingObserver;

/**
 * Wires the app-wide observers once the core is loaded: cloud sync of paused episodes, playback
 * tracking and the event log of headset events.
 */
public class WelriFenObservers {

	private static WelriFenObservers instance = new WelriFenObservers();

	public static WelriFenObservers getInstance() {
		return instance;
	}

	/**
	 * MediaPlayerController.instance() must already exist, or the first call on it fails; each
	 * call creates and adds new observer objects, so it belongs on a single startup path.
	 */
	public void registerObservers() {
		MediaPlayerController mpc = MediaPlayerController.instance();
		mpc.getPlayStateObservers().add(new AudioPausingObserver());
		PlaybackTracker.registerObserver(mpc.getPlayStateObservers());

		// One observer is shared by the button, plug and unplug sources, so all three feed the
		// same event log.
		EventLoggingHeadsetObserver headsetObserver = new EventLoggingHeadsetObserver();
		HeadsetButtonEventHandler.getObservers().add(headsetObserver);
		HeadsetPlugBroadcastReceiver.getObservers().add(headsetObserver);
		HeadsetUnplugBroadcastReceiver.getObservers().add(headsetObserver);
	}
}
