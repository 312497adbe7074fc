package com.welrifen.mediaplayer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.welrifen.core.RssManager;
import com.welrifen.util.notification.NotificationUtil;

/**
 * Handles the notification close button.
 */
public class NotificationCloseReceiver extends BroadcastReceiver {

	@Override  
	@SuppressLint("HandlerLeak")
	public void onReceive(final Context context, Intent intent) {

		// The controller may not exist yet
		if (MediaPlayerController.instance() == null) {
			NotificationUtil.cancel(context, 1);
		} else {
			// Pause first; the foreground lock is released in the handler
			if (MediaPlayerController.instance().getState() == MediaPlayerController.PlayState.PLAYING) {
				MediaPlayerController.instance().pause();
			}
	
			// The release and cancel are posted to a handler so they run after the pause call has
			// returned.
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					// Forced release of audio player notification lock
					RssManager.getService().releaseForegroundNotification(MediaPlayerController.instance().getNotification());
					NotificationUtil.cancel(context, 1);
				}
			};
			
			handler.sendEmptyMessage(0);
		}
	}  
}
