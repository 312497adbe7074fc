/*
 * Fast-forwards the shared player for a headset button mapped to this action, labelled FF.
 */
package com.welrifen.mediaplayer.headset.buttons;

import android.content.Context;

import com.welrifen.core.RssManager;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.MediaPlayerController.PlayState;

class ButtonActionFastForward extends ButtonAction {
	
	ButtonActionFastForward(Context context) {
		super(context);
	}
	
	@Override
	protected void handleAction() {
		// Runs only when the core manager is initialized and the player is PLAYING, so a press
		// while paused or stopped does nothing.
		if (RssManager.isInitialized() && (MediaPlayerController.instance().getState() == PlayState.PLAYING)) {
			MediaPlayerController.instance().fastForward();
		}
	}
	
	@Override
	String getAction() {
		return "FF";
	} 
}
