/*
 * Turns a player's completion callback into finishPlay(false) on the controller, always on the
 * main thread. It calls directly when already on the main thread and otherwise posts through a
 * Handler bound to the main looper.
 */
package com.welrifen.mediaplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welrifen.util.AndroidUtil;

public class MediaPlayerCompletionListener implements IMediaPlayer.OnCompletionListener {
    private MediaPlayerController mediaPlayerController;
    
    public MediaPlayerCompletionListener(MediaPlayerController mediaPlayerController) {
        this.mediaPlayerController = mediaPlayerController;
    }
    
    public void onCompletion(IMediaPlayer mediaPlayer) {
    	if (AndroidUtil.isOnMainThread()){
            mediaPlayerController.finishPlay(false);
    	} else {
    		// Finish play on the main thread.
    		Handler h = new Handler(Looper.getMainLooper()) {
    		    public void handleMessage(Message msg) {
        			mediaPlayerController.finishPlay(false);
    		    }
    		};
    		 
    		// The message carries no data, because handleMessage ignores it. A new Handler is
    		// created for each completion.
    		h.sendEmptyMessage(0);
    		
    	}
    }
}
