/*
 * Stores the most recent buffering percentage a player reports, starting at 0, so the controller
 * can read it later through getPercent.
 */
package com.welrifen.mediaplayer;

public class MediaPlayerBufferingListener implements IMediaPlayer.OnBufferingUpdateListener {
    
    int bufferPercent = 0;
    
	int getPercent() {
		return this.bufferPercent;
	}

	void setPercent(int percent) {
		bufferPercent = percent;
	}

	public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        setPercent(percent);
    }
}
