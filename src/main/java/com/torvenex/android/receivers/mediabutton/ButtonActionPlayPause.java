/*
 * Maps a headset press to toggling play and pause. With the core manager initialized it asks the
 * player controller to play or pause the current item; otherwise it shows a short toast and starts
 * the service with the togglepause action.
 */
package com.torvenex.android.receivers.mediabutton;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welrifen.core.RssManager;
import com.torvenex.android.welrifen.WelriFenService;
import com.torvenex.android.mediaplayer.MediaPlayerController;

public class ButtonActionPlayPause extends ButtonAction {

	public ButtonActionPlayPause(Context c) {
		super(c);
	}

	@Override
	protected void handleAction() {
		if (RssManager.isInitialized()) {
			MediaPlayerController.instance().playOrPauseCurrent();
		} else {
			Toast t = Toast.makeText(context,
					"Starting WelriFen media player", Toast.LENGTH_SHORT);
			t.show();
			Intent i = new Intent(context, WelriFenService.class);
			i.setAction("com.torvenex.android.welrifen.togglepause");
			context.startService(i);
		}
	}

	@Override
	public String getAction() {
		return "PLAY_PAUSE";
	}
	
}
