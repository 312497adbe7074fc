/*
 * Logs a player's error exception at info level and passes it to the error method of the
 * controller supplied at construction.
 */
package com.welrifen.mediaplayer;

import com.welrifen.util.LOG;

public class MediaPlayerErrorListener implements IMediaPlayer.OnErrorListener {
    private MediaPlayerController mediaPlayerController;
    
    public MediaPlayerErrorListener(MediaPlayerController mediaPlayerController) {
        this.mediaPlayerController = mediaPlayerController;
    }
    
    public void onError(Exception e) {
    	LOG.i(this, "Audio playback error: " + e.toString());
    	mediaPlayerController.error(e);
    }
}
