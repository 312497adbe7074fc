/*
 * Headset button action labelled PLAY_PAUSE: it toggles the current item when the core is
 * initialized, and otherwise shows a short toast and starts WelriFenService with a toggle-pause
 * intent action.
 */
package com.welrifen.mediaplayer.headset.buttons;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welrifen.core.WelriFenService;
import com.welrifen.core.RssManager;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.util.LOG;

class ButtonActionPlayPause extends ButtonAction {

	ButtonActionPlayPause(Context context) {
		super(context);
	}
	
	@Override
	protected void handleAction() {
		if (RssManager.isInitialized()) {
			LOG.i(this, "Playing or pausing current item");
			MediaPlayerController.instance().playOrPauseCurrent();
		} else {
			
			Toast toast = Toast.makeText(context, "Starting WelriFen media player", Toast.LENGTH_SHORT);
			toast.show();

            Intent service = new Intent(context, WelriFenService.class);
            service.setAction("com.torvenex.android.welrifen.togglepause");
            context.startService(service);			
		}
	}

	@Override
	String getAction() {
		return "PLAY_PAUSE";
	}
}
