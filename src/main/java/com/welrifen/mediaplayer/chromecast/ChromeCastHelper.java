/*
 * Static helpers that read the remote player's state from a VideoCastManager and turn MediaStatus
 * player-state codes into short English labels for log lines; getMediaPlayerStatusDescription
 * chains the two.
 */
package com.welrifen.mediaplayer.chromecast;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

public class ChromeCastHelper {
	
	static String getMediaPlayerStatusDescription(VideoCastManager castManager) {
		return getMediaStatusDescription(getMediaPlayerStatus(castManager));
	}
	
	/**
	 * Falls back to PLAYER_STATE_UNKNOWN when there is no remote player yet or it has no status,
	 * so callers always get a state code.
	 */
	static int getMediaPlayerStatus(VideoCastManager castManager) {
		int playerStatus = MediaStatus.PLAYER_STATE_UNKNOWN;
		RemoteMediaPlayer remoteMediaPlayer = castManager.getRemoteMediaPlayer();
		if(remoteMediaPlayer!=null) {
			MediaStatus mediaStatus = remoteMediaPlayer.getMediaStatus();
			if(mediaStatus != null) {
				playerStatus = mediaStatus.getPlayerState();
			}
		}
		return playerStatus;
	}

	/**
	 * Returns null for any code not listed below, so a caller concatenating the result into a log
	 * line gets the text null.
	 */
	static String getMediaStatusDescription(int mediaStatus) {
		String description = null;
		switch (mediaStatus) {
		case MediaStatus.PLAYER_STATE_BUFFERING :
			description = "Buffering";
			break;
		case MediaStatus.PLAYER_STATE_PAUSED :
			description = "Paused";
			break;
		case MediaStatus.PLAYER_STATE_PLAYING :
			description = "Playing";
			break;
		case MediaStatus.PLAYER_STATE_IDLE :
			description = "Idle";
			break;
		case MediaStatus.PLAYER_STATE_UNKNOWN :
			description = "Unknown";
			break;
		default : 
			break;
		}
		return description;
	}
	
	

}
