/*
 * Holds the chosen video player as a static int shared by the whole process and starting at the
 * integrated player (0); setVideoPlayer stores any int it is given.
 */
package com.welrifen.mediaplayer.video;

/**
 * The video player chosen in the settings (media_player_video_player).
 */
public class VideoPlayer {

	private static final int VIDEO_PLAYER_INTEGRATED = 0;
	private static final int VIDEO_PLAYER_EXTERNAL = 1;

	private static int videoPlayer = VIDEO_PLAYER_INTEGRATED;

	public static void setVideoPlayer(int videoPlayer) {
		VideoPlayer.videoPlayer = videoPlayer;
	}

	public static int getVideoPlayer() {
		return videoPlayer;
	}
}
