/*
 * Listens to play-state changes and starts a ChromeCastProgressDialogThread when the Chromecast
 * player is in use and playback is starting or seeking. That thread shows a wait dialog until the
 * remote player reports PLAYING. The activity comes from setActivity, which ChromeCastMediaPlayer
 * calls whenever the current activity changes. Because update and dismissDialog are synchronized
 * and a new thread starts only when none is alive, at most one dialog thread runs at a time;
 * dismissDialog interrupts it.
 */
package com.welrifen.mediaplayer.chromecast;

import android.app.Activity;

import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.MediaPlayerFactory;
import com.welrifen.mediaplayer.PlayStateChangedEvent;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.welrifen.util.AndroidUtil;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

/*
 * Observes PlayStateChangedEvents, then waits for the Chromecast status to become PLAYING, showing a progress dialog in the mean time.
 */
public class ChromeCastProgressDialogObserver implements Observer {
	
	private VideoCastManager castManager;
	private Activity activity;
	private ChromeCastProgressDialogThread thread;
	
	
	public ChromeCastProgressDialogObserver(VideoCastManager castManager) {
		this.castManager = castManager;
	}
	
	@Override
	public synchronized void update(BaseEvent<?> event) {
		if (shouldDiplayPleaseWaitDialog(activity, event)) {
			
			thread = new ChromeCastProgressDialogThread(activity, castManager);
			thread.start();
		}
	}

	void setActivity(Activity activity) {
		this.activity = activity;
	}

	synchronized void dismissDialog() {
		if(thread!=null) {
			thread.interrupt();
			thread = null;
		}
	}

	private boolean shouldDiplayPleaseWaitDialog(Activity activity, BaseEvent<?> event) {
		boolean shouldDisplayPleaseWaitDialog = false;
		// No dialog is started without an activity to show it on, or while a previous dialog
		// thread is still alive.
		if(!isThreadRunning() && activity!=null) {
			// The cast assumes only PlayStateChangedEvents arrive, as init registers this observer
			// on the controller's play-state observers.
			PlayStateChangedEvent playEvent = (PlayStateChangedEvent)event;
			
			if( (playEvent.playState == MediaPlayerController.PlayState.PLAYING || playEvent.playState == MediaPlayerController.PlayState.SEEKING)
				
			   	&& AndroidUtil.isTaskRunning(activity) ) {
				if(MediaPlayerController.instance().getMediaPlayerType()==MediaPlayerFactory.MediaPlayerType.Chromecast)  {
					shouldDisplayPleaseWaitDialog = true;
				}
			}
		}
		return shouldDisplayPleaseWaitDialog;
	}

	boolean isThreadRunning() {
		return thread!=null && thread.isAlive();
	}

}
