/*
 * Keeps the player bar's seek bar, time labels and play/pause icon in step with player events.
 * init registers an inner observer for play state changes and stores the views; until then
 * isAppUIAttached is false and change events are ignored. Change events that reach update are
 * handled on the main thread, and are posted there through a Handler when they arrive on another
 * thread, since Android views may only be touched on that thread.
 */
package com.welrifen.mediaplayer.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrifen.mediaplayer.MediaPlayerChangeEvent;
import com.welrifen.mediaplayer.MediaPlayerController.PlayState;
import com.welrifen.mediaplayer.PlayStateChangedEvent;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.welrifen.observers.Observers;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.DateUtil;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class MediaPlayerLayoutUpdater implements Observer {
	private TextView textViewCurrentPosition;
	private TextView textViewDuration;
	private SeekBar	seekBar;
	private ImageButton playOrPauseButton;
	
	public MediaPlayerLayoutUpdater() {
		// Empty
	}
	
	public void init(final Observers<PlayStateChangedEvent> playStateObservers, final SeekBar seekBar, TextView textViewCurrentPosition, TextView textViewDuration, ImageButton playOrPauseButton) {
		playStateObservers.add(playStateObserver);
		this.seekBar = seekBar;
		this.textViewCurrentPosition = textViewCurrentPosition;
		this.textViewDuration = textViewDuration;
		this.playOrPauseButton = playOrPauseButton;
	}
	
	/**
	 * Only the seek bar is checked; init sets all four views together.
	 */
	public boolean isAppUIAttached() {
		return (this.seekBar != null);
	}
	
	private Observer playStateObserver = new Observer() {
		@Override
		public void update(final BaseEvent<?> event) {
			PlayStateChangedEvent e = (PlayStateChangedEvent)event;
			updatePlayPauseButton(e.playState);
		}
	};
	
	/**
	 * PREPARING and PLAYING show the pause icon, PAUSED and STOPPED the play icon; any other state
	 * leaves the icon as it is. init must have run first.
	 */
	public void updatePlayPauseButton(PlayState playState) {
		if (playState == PlayState.PREPARING || playState == PlayState.PLAYING) {
			playOrPauseButton.setImageResource(R.drawable.ic_media_pause_dc);
		} else if (playState == PlayState.PAUSED || playState == PlayState.STOPPED) {
			playOrPauseButton.setImageResource(R.drawable.ic_media_play_dc);
		}							
		
	}
	
	@Override
	@SuppressLint("HandlerLeak")
	public void update(final BaseEvent<?> event) {
		// The change data comes from the event's observable field, not from the event itself.
		final MediaPlayerChangeEvent mediaPlayerEvent = (MediaPlayerChangeEvent)event.observable;
		if (AndroidUtil.isOnMainThread()) {
			onChangedImpl(event.context, mediaPlayerEvent);
		} else {
			// A new Handler bound to the main looper is made for each off-thread event; the empty
			// message only serves to run onChangedImpl there.
			new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					onChangedImpl(event.context, mediaPlayerEvent);
				}
			}.sendEmptyMessage(0);
		}
	}
	
	private void onChangedImpl(final Context context, final MediaPlayerChangeEvent event) {
		if (isAppUIAttached()) {

			// Type 1 refreshes the whole bar according to play state; type 2 only rewrites the
			// position label from the progress percent.
			if (event.eventType == 1) {
				if (event.playState == PlayState.PREPARING) {
					textViewCurrentPosition.setText("00:00");
					textViewDuration.setText("00:00");
					this.seekBar.setSecondaryProgress(event.bufferPercent);
					this.seekBar.postInvalidate();

				} else if (event.playState == PlayState.PLAYING || event.playState == PlayState.PAUSED) {
					// Progress is treated as a percentage, so the bar's maximum is fixed at 100.
					seekBar.setMax(100);
					seekBar.setProgress(event.progress);
					seekBar.setSecondaryProgress(event.bufferPercent);
					seekBar.postInvalidate();
					
					// Milliseconds are cut to whole seconds by integer division, e.g. 65432
					// becomes 65.
					String currentPos = DateUtil.formatTime(event.position/1000);
					textViewCurrentPosition.setText(currentPos);
					String remainingString = DateUtil.formatTime(event.remaining/1000);
					String oldRemaining = textViewDuration.getText().toString();
					if (!oldRemaining.equals(remainingString)) {
						textViewDuration.setText(remainingString);
					}

				} else if (event.playState == PlayState.STOPPED) {
					textViewCurrentPosition.setText("00:00");
					textViewDuration.setText("00:00");
					seekBar.setProgress(0);
				}

			} else if (event.eventType == 2) {
				textViewCurrentPosition.setText(getCurrentPosition(event));
			}
		}
	}
	
	public String getCurrentPosition(MediaPlayerChangeEvent event) {
		// Scales remaining by the progress fraction: remaining 90000 ms and progress 50 give 90
		// seconds times 0.5, so formatTime(45).
		int durationSeconds = event.remaining/1000;
		float progressPercent = (float)event.progress/100;
		String currentPos = DateUtil.formatTime((int)(durationSeconds * progressPercent));
		return currentPos;
	}
}
