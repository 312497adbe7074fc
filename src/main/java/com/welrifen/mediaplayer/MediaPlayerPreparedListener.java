/*
 * Forwards the prepared callback to the controller by calling prepared(true), whichever player
 * instance reported it.
 */
package com.welrifen.mediaplayer;

public class MediaPlayerPreparedListener implements IMediaPlayer.OnPreparedListener {

	private MediaPlayerController mediaPlayerController;
	
	public MediaPlayerPreparedListener(MediaPlayerController mediaPlayerController) {
		this.mediaPlayerController = mediaPlayerController;
	}
	
	@Override
	public void onPrepared(IMediaPlayer mp) {		
		mediaPlayerController.prepared(true);
	}
}
