/*
 * Tracks a Cast session for the media player by reacting to callbacks from the cast companion
 * library. Application connect and disconnect flip a two-value state and stop the local
 * MediaPlayerController. Remote player status updates do one of three things: record the media
 * duration on the current item, pause remote media when no item has been set, or report completion
 * to the ChromeCastMediaPlayer. The cast manager and media player must be set before status
 * updates arrive, since onRemoteMediaPlayerStatusUpdated uses both without null checks.
 */
package com.welrifen.mediaplayer.chromecast;

import com.welrifen.core.item.Item;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.util.LOG;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;

public class ChromeCastStateTracker extends VideoCastConsumerImpl {
	enum ApplicationState {DISCONNECTED, CONNECTED};
	/**
	 * Starts DISCONNECTED. Only onApplicationConnected moves it to CONNECTED, while application
	 * disconnect and device disconnect both move it back.
	 */
	private ApplicationState applicationState = ApplicationState.DISCONNECTED; 
	/**
	 * Null until setItem is called. A null item means nothing was started locally, which
	 * handleEpisodePlayingWhenAppStarted uses to decide whether to pause remote playback.
	 */
	private Item currentItem;
	private VideoCastManager castManager;
	private ChromeCastMediaPlayer chromeCastMediaPlayer;

	public void setMediaPlayer(ChromeCastMediaPlayer chromeCastMediaPlayer) {
		this.chromeCastMediaPlayer = chromeCastMediaPlayer; 
	}
	
	public void setCastManager(VideoCastManager castManager) {
		this.castManager = castManager;
	}
	
	public void setItem(Item currentItem) {
		this.currentItem = currentItem;
	}

	public ApplicationState getApplicationState() {
		return applicationState;
	}

	public void setApplicationState(ApplicationState applicationState) {
		this.applicationState = applicationState;
		LOG.i(this, "Application state changed: " + applicationState);
	}
	
	@Override
	public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
		// Local playback stops once the cast application is connected
		MediaPlayerController.instance().stop();
		setApplicationState(ApplicationState.CONNECTED);
	}
	
	@Override
	public void onApplicationDisconnected(int errorCode) {
		setApplicationState(ApplicationState.DISCONNECTED);
	}

	@Override
	public void onApplicationStatusChanged(String appStatus) {
		LOG.i(this, "Application status changed: " + appStatus);
	}
	
	@Override
	public void onApplicationStopFailed(int errorCode) {
		LOG.i(this, "Application connection failued: " + errorCode);
		super.onApplicationStopFailed(errorCode);
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
		LOG.i(this, "Device connection suspended: " + cause);
	}

	@Override
	public void onConnected() {
		LOG.i(this, "Device connected");
	}
	
	@Override
	public void onDisconnected() {
		LOG.i(this, "Device disconnected");
		setApplicationState(ApplicationState.DISCONNECTED);
		MediaPlayerController.instance().stop();
	}

	@Override
	public void onRemoteMediaPlayerStatusUpdated() {
		super.onRemoteMediaPlayerStatusUpdated();

		// The player state is read fresh from the remote player on each update rather than kept
		// between calls.
		int state = castManager.getRemoteMediaPlayer().getMediaStatus().getPlayerState();
		LOG.w(ChromeCastMediaPlayer.class, "MediaPlayer status changed: " + ChromeCastHelper.getMediaStatusDescription(state));
		if (state == MediaStatus.PLAYER_STATE_PLAYING) {
			if (!handleEpisodePlayingWhenAppStarted()) {
				try {
					// The cast manager's duration is narrowed to int. Any exception from the query
					// is logged and leaves the item's max position unchanged.
					currentItem.setPlayMaxPosition((int)castManager.getMediaDuration());
				} catch (Exception e) {
					LOG.e(ChromeCastStateTracker.class, "Unable to get media duration: " + e.toString());
				}
			}
		} else if (state == MediaStatus.PLAYER_STATE_IDLE) {
			int reason = castManager.getIdleReason();
			// Only an idle reason of finished counts as completion; any other idle reason is
			// ignored here.
			if (reason == MediaStatus.IDLE_REASON_FINISHED) {
				chromeCastMediaPlayer.onCompletion();
			} 
		}
	}

	/**
	 * Returns true only when no item has been set, after trying to pause the remote player. A
	 * pause failure is logged and still counts as handled, so the duration update is skipped
	 * either way.
	 */
	private boolean handleEpisodePlayingWhenAppStarted() {
		boolean handled = false;
		if (currentItem == null) {
			try {
				// Remote media is playing although nothing was started locally, so pause it
				castManager.pause();
			} catch (Exception e) {
				LOG.e(this, "Error pausing media on app start", e);
			}
			LOG.i(ChromeCastMediaPlayer.class, "Player is playing but we haven't started playing anything yet");
			handled = true;
		}
		return handled;
	}
}
