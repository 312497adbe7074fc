/*
 * Chooses, builds and swaps the playback engine. getMediaPlayer asks getRequiredMediaPlayerType
 * which engine is needed now and compares it with the type detectMediaPlayerType reads from the
 * existing player. Only on a mismatch does it stop and release the old player, and then
 * createMediaPlayer builds a new one. The choice depends on the Chromecast connection, a static
 * flag shared by all instances, the play mode, the variable speed setting and the API level, and
 * logFlurryEvent reuses it to name analytics events.
 */
package com.welrifen.mediaplayer;

import android.content.Context;

import com.welrifen.core.Flurry;
import com.welrifen.core.item.Item;
import com.welrifen.mediaplayer.chromecast.ChromeCastMediaPlayer;
import com.welrifen.mediaplayer.welrifen.WelriFenMediaPlayer;
import com.welrifen.mediaplayer.variablespeed.VariableSpeedMediaPlayer;
import com.welrifen.util.ApiCompatibility;
import com.welrifen.util.LOG;
import com.flurry.android.FlurryAgent;
import com.alnolia.stablespeedlib.NativeAudioDecoder;

public class MediaPlayerFactory {
	
	/**
	 * Static, so one value holds for the whole process; when true and no Chromecast is connected,
	 * the Android player is chosen whatever the play mode or speed setting.
	 */
	public static boolean marshmallowPlayerEnabled = false;
	
	public static boolean isMarshmallowPlayerEnabled() {
		return marshmallowPlayerEnabled;
	}

	public static void setMarshmallowPlayerEnabled(boolean marshmallowPlayerEnabled) {
		MediaPlayerFactory.marshmallowPlayerEnabled = marshmallowPlayerEnabled;
	}

	public enum MediaPlayerType {
		Android, VariableSpeedNative, Chromecast
	};
	
	IMediaPlayer getMediaPlayer(IMediaPlayer oldMediaPlayer, Item.PlayMode playMode) {
		MediaPlayerType requiredType = getRequiredMediaPlayerType(playMode);
		IMediaPlayer newMediaPlayer;
		if (oldMediaPlayer == null) {
			newMediaPlayer = createMediaPlayer(requiredType);
		} else {
			MediaPlayerType oldType = detectMediaPlayerType(oldMediaPlayer);
			// A matching type keeps the old instance with whatever it is playing; only a change of
			// type costs a new player.
			if (oldType != requiredType) {
				LOG.i(this, "Destroying MediaPlayer: " + oldType);
				// The finally block releases the old player even if stop throws; in that case the
				// exception propagates and no new player is created.
				try {
					oldMediaPlayer.stop();
				}
				finally {
					oldMediaPlayer.release();
				}
				
				newMediaPlayer = createMediaPlayer(requiredType);			
			} else {
				newMediaPlayer = oldMediaPlayer;
			}
		}
		return newMediaPlayer;
	}
	
	IMediaPlayer createMediaPlayer(MediaPlayerType type) {
		LOG.i(this, "Creating new MediaPlayer: " + type);
		IMediaPlayer iMediaPlayer = null;
		switch(type) {
		case Android:
			iMediaPlayer = new WelriFenMediaPlayer();
			break;
		case VariableSpeedNative:
			// The decoder class given here is what getAudioDecoderClass later returns, which lets
			// detectMediaPlayerType map the player back to VariableSpeedNative.
			iMediaPlayer = new VariableSpeedMediaPlayer(NativeAudioDecoder.class);
			break;
		case Chromecast:
			iMediaPlayer = new ChromeCastMediaPlayer();
			break;
		}
		return iMediaPlayer;
	}
	
	/**
	 * Detects the type of the given media player
	 */
	MediaPlayerType detectMediaPlayerType(IMediaPlayer mediaPlayer) {
		MediaPlayerType detectedType = null;
		if (mediaPlayer instanceof WelriFenMediaPlayer) {
			detectedType = MediaPlayerType.Android;
		} else if (mediaPlayer instanceof VariableSpeedMediaPlayer) {
			VariableSpeedMediaPlayer vPlayer = (VariableSpeedMediaPlayer) mediaPlayer;
			Class<?> decoderClass = vPlayer.getAudioDecoderClass();
			if (decoderClass == NativeAudioDecoder.class) {
				detectedType = MediaPlayerType.VariableSpeedNative;
			} else {
				throw new RuntimeException("Unknown variable speed decoder class: " + decoderClass.getSimpleName());
			}
		} else if (mediaPlayer instanceof ChromeCastMediaPlayer) {
			detectedType = MediaPlayerType.Chromecast;
		} else {
			throw new RuntimeException("Unknown mediaplayer type: " + mediaPlayer.getClass().getSimpleName());
		}
		return detectedType;
	}
	
	public MediaPlayerType getRequiredMediaPlayerType(Item.PlayMode playMode) {
		MediaPlayerType mediaPlayerType;
		// Priority is a connected Chromecast, then the static flag, then variable speed. For
		// example, a non-streaming item with variable speed on gets VariableSpeedNative on API 16
		// or later and Android below it.
		if (ChromeCastMediaPlayer.isChromecastConnected()) {
			mediaPlayerType = MediaPlayerType.Chromecast;
		} else if (marshmallowPlayerEnabled) {
			mediaPlayerType = MediaPlayerType.Android;
		} else {
			if (playMode != Item.PlayMode.STREAMING && isVariableSpeedEnabled()) {
				if (isJellyBean()) {
					mediaPlayerType = MediaPlayerType.VariableSpeedNative;
				} else {
					mediaPlayerType = MediaPlayerType.Android;
				}
			} else {
				mediaPlayerType = MediaPlayerType.Android;
			}
		}
		return mediaPlayerType;
	}
	
	boolean isJellyBean() {
		return ApiCompatibility.isVersionAtLeast(16);
	}
	
	boolean isVariableSpeedEnabled() {
		return MediaPlayerController.getVariableSpeed().isVariableSpeedEnabled();
	}
	
	public void logFlurryEvent(IMediaPlayer mediaPlayer, Context context, Item item) {
		String apiKey = Flurry.getApiKey();
		FlurryAgent.onStartSession(context, apiKey);
		if (mediaPlayer instanceof ChromeCastMediaPlayer) {
			Flurry.onEvent("Play Chromecast");
		} else {
			if (item.getPlayMode() == Item.PlayMode.STREAMING) {
				Flurry.onEvent("Play audio internal stream");
			} else {
				// The label comes from the type the current settings require, not from inspecting
				// mediaPlayer itself.
				MediaPlayerType type = getRequiredMediaPlayerType(item.getPlayMode());
				Flurry.onEvent("Play audio: " + type);
			}			
		}
	}
}
