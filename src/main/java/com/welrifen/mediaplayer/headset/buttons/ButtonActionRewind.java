/*
 * Rewinds the shared player for a headset button mapped to this action, labelled REW.
 */
package com.welrifen.mediaplayer.headset.buttons;

import android.content.Context;

import com.welrifen.core.RssManager;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.MediaPlayerController.PlayState;

class ButtonActionRewind extends ButtonAction {
	
	ButtonActionRewind(Context context) {
		super(context);
	}
	
	@Override
	protected void handleAction() {
		// Needs both an initialized core and a PLAYING state; presses while paused, preparing or
		// stopped have no effect.
		if (RssManager.isInitialized() &&  (MediaPlayerController.instance().getState() == PlayState.PLAYING)) {
			MediaPlayerController.instance().rewind();
		}
	}

	@Override
	String getAction() {
		return "REW";
	}
}
