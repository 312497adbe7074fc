/*
 * Connects play-state events to the legacy lock screen and media-button routing. Its observer
 * registers the lock-screen buttons on playing, paused or stopped events and then refreshes the
 * display. setActive routes the audio manager's media-button events to
 * HeadsetButtonBroadcastReceiver, the same component the lock-screen pending intent targets.
 */
package com.welrifen.mediaplayer.mediasession.legacy;

import android.content.ComponentName;
import android.content.Context;

import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.PlayStateChangedEvent;
import com.welrifen.mediaplayer.mediasession.MediaSessionAdapter;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.LOG;

public class MediaSessionManagerLegacy {

	private LockScreen lockScreen = new LockScreen();
	
	private Observer playStateObserver = new Observer() {

		@Override
		public void update(BaseEvent<?> event) {
			// The cast is unchecked, so this observer must only be attached where it receives
			// PlayStateChangedEvent.
			PlayStateChangedEvent playStateChangedEvent = (PlayStateChangedEvent)event;
			LOG.i(MediaSessionAdapter.class, event.toString() + " " + playStateChangedEvent.item.getLoggingDescription());
			
			// Registration repeats on each such event; the LockScreen reuses its one client, so
			// repeats only re-register it.
			if (playStateChangedEvent.playState == MediaPlayerController.PlayState.PLAYING || playStateChangedEvent.playState == MediaPlayerController.PlayState.PAUSED || playStateChangedEvent.playState == MediaPlayerController.PlayState.STOPPED) {
				lockScreen.registerButtons(playStateChangedEvent.context);
			}
			
			lockScreen.updateDisplay(event);
		}
		
	};
	
	public Observer getPlayStateObserver() {
		return (playStateObserver);
	}

	public void setActive(Context context) {
		AndroidUtil.getAudioManager(context).registerMediaButtonEventReceiver(getComponentName(context));
	}

	@SuppressWarnings("deprecation")
	static ComponentName getComponentName(Context context) {
		return(new ComponentName(context.getPackageName(), HeadsetButtonBroadcastReceiver.class.getName()));
	}
	
}
