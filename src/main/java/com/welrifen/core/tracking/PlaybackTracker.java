/*
 * Logs listening windows from play-state changes, but only while Flurry is enabled. A PLAYING
 * event records where listening began. A pause, a stop, or a seek that changes position closes the
 * window and passes it to completeListen, which only writes a log line. registerObserver adds a
 * new tracker to the given observers, and startPosition is the only state kept between events.
 */
package com.welrifen.core.tracking;

import com.welrifen.core.Flurry;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.PlayStateChangedEvent;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.welrifen.observers.Observers;
import com.welrifen.util.LOG;

public class PlaybackTracker implements Observer 
{
	public static void registerObserver(Observers<PlayStateChangedEvent> playStateObservers)
	{
		playStateObservers.add(new PlaybackTracker());
	}

	/**
	 * Play position where the current listening window began; set on PLAYING and after each seek
	 * that changes position.
	 */
	private int startPosition = 0;
	
	@Override
	public void update(BaseEvent<?> event) 
	{
		if (Flurry.isEnabled())
		{
			// The cast expects only play-state events, which is what registerObserver subscribes
			// the tracker to.
			PlayStateChangedEvent playStateChangedEvent = (PlayStateChangedEvent)event;
			
			// The controller's state, not the event's, decides whether the stretch before a seek
			// counts as listening.
			MediaPlayerController.PlayState currentState = MediaPlayerController.instance().getState();
			if (playStateChangedEvent.playState == MediaPlayerController.PlayState.PLAYING)
			{
				// Starting or resumed
				startPosition = playStateChangedEvent.item.getPlayPosition();
			}
			else if (playStateChangedEvent.playState == MediaPlayerController.PlayState.SEEKING)
			{
				// Only care if something has actually changed
				if (playStateChangedEvent.seekTo != playStateChangedEvent.item.getPlayPosition())
				{
					// Suppose a window started at 1000 and playback at 5000 seeks to 20000. This
					// logs 1000–5000 as a listen, then 5000–20000 as a seek, and the next window
					// starts at 20000. If the controller was not playing, only the seek span is
					// logged.
					int currentPlayPosition = playStateChangedEvent.item.getPlayPosition();
					// If they're listening continuously we consider this an entire listen
					if (currentState == MediaPlayerController.PlayState.PLAYING)
						completeListen(playStateChangedEvent.playState, startPosition, currentPlayPosition, true);
					// We store it as an ignored seek operation and then track the start of the new window
					completeListen(playStateChangedEvent.playState, currentPlayPosition, playStateChangedEvent.seekTo, false);
					
					startPosition = playStateChangedEvent.seekTo;
				}
			}
			else if (playStateChangedEvent.playState == MediaPlayerController.PlayState.PAUSED)
			{
				int endPosition = playStateChangedEvent.item.getPlayPosition();
				completeListen(playStateChangedEvent.playState, startPosition, endPosition, true);
			}
			else if (playStateChangedEvent.playState == MediaPlayerController.PlayState.STOPPED)
			{
				int endPosition = playStateChangedEvent.item.getPlayPosition();
				completeListen(playStateChangedEvent.playState, startPosition, endPosition, true);
			}
		}
	}

	private void completeListen(MediaPlayerController.PlayState playState, int startPosition, int endPosition, boolean legit)
	{
		String eventData = "[startPosition:" + startPosition + "]";
		eventData += "[endPosition: " + endPosition + "]";
		eventData += "[eventPlayState:" + playState + "]";
		// Tags seek spans so they can be told apart from real listening in the log.
		eventData += (legit ? "" : "[seek, ignoring]");
		LOG.i(this, "PlaybackEvent: " + eventData);
	}
}
