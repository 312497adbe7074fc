/*
 * Provides the widget's close button: the same clear icon in every play state, and a click intent
 * that broadcasts to NotificationCloseReceiver rather than starting WelriFenService.
 */
package com.welrifen.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.NotificationCloseReceiver;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class CloseButton extends WidgetButton{

	public CloseButton(Context context) {
		super(context);
	}

	@Override
	public String getAction() {
		// No action is needed here, because the getIntent override below builds its intent from
		// the receiver class and never reads this value.
		return null;
	}
	
	@Override
	public int getResource(MediaPlayerController.PlayState state) {
		return R.drawable.ic_action_clear_dark;
	}
	
	/**
	 * Broadcasts to NotificationCloseReceiver instead of sending an action to the service.
	 */
	@Override
	public PendingIntent getIntent() {
		Intent i = new Intent(context, NotificationCloseReceiver.class);
		PendingIntent p = PendingIntent.getBroadcast(context, Intent.FLAG_ACTIVITY_NO_HISTORY, i, 0);
		return p;
	}

}
