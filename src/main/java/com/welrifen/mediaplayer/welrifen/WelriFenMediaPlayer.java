/*
 * Adapts the platform MediaPlayer to the IMediaPlayer interface. Each listener setter wraps the
 * given listener in a platform listener that passes this object rather than the raw player. It
 * reports itself as always ready, able to play locally and seek while paused, and accepting every
 * item.
 */
package com.welrifen.mediaplayer.welrifen;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import com.welrifen.core.item.Item;
import com.welrifen.mediaplayer.EpisodeSupportedResult;
import com.welrifen.mediaplayer.IMediaPlayer;
import com.welrifen.mediaplayer.MediaPlayerFactory;
import com.welrifen.util.ApiCompatibility;

public class WelriFenMediaPlayer extends MediaPlayer implements IMediaPlayer {

	@Override
	public void setOnPreparedListener(final IMediaPlayer.OnPreparedListener listener) {
		// Each call replaces the platform listener registered before it.
		super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				listener.onPrepared(WelriFenMediaPlayer.this);
			}
		});
	}

	@Override
	public void setOnCompletionListener(final IMediaPlayer.OnCompletionListener listener) {
		super.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				listener.onCompletion(WelriFenMediaPlayer.this);
			}
		});
	}

	@Override
	public void setOnErrorListener(final IMediaPlayer.OnErrorListener listener) {
		super.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
				// The platform's what and extra codes are dropped, and the listener gets only a
				// generic exception. Returning false tells MediaPlayer the error was not handled,
				// so the platform then calls the completion listener too.
				listener.onError(new Exception("Playback error in listener"));
				return false;
			}
		});
	}

	@Override
	public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener seekCompleteListener) {
		// Not implemented
	}

	@Override
	public void setOnBufferingUpdateListener(final IMediaPlayer.OnBufferingUpdateListener listener) {
		super.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
				listener.onBufferingUpdate(WelriFenMediaPlayer.this, i);
			}
		});
	}

	@Override
	public void setPlaybackSpeed(float playbackSpeed, Item.PlayMode playMode) {
		// Speed changes take effect only when the factory enables this player mode and the API
		// level is 23 or higher, where PlaybackParams exists. Otherwise the call does nothing, and
		// playMode is unused in both cases.
		if (MediaPlayerFactory.isMarshmallowPlayerEnabled() && ApiCompatibility.isVersionAtLeast(23)) {
			PlaybackParams playbackParams = getPlaybackParams();
			playbackParams.setSpeed(playbackSpeed);
			setPlaybackParams(playbackParams);
		}
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public boolean supportsLocalPlayback() {
		return true;
	}

	@Override
	public EpisodeSupportedResult supportsEpisode(Item item) {
		// Every item is accepted with an empty message.
		return new EpisodeSupportedResult(true, "");
	}

	@Override
	public boolean supportsSeekWhenPaused() {
		return true;
	}
}
