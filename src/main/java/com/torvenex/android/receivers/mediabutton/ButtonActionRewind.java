/*
 * Maps a headset press to rewinding, which runs only when the core manager is initialized and the
 * player is playing; in any other state the press is dropped.
 */
package com.torvenex.android.receivers.mediabutton;

import android.content.Context;

import com.welrifen.core.RssManager;
import com.torvenex.android.mediaplayer.MediaPlayerController;

public class ButtonActionRewind extends ButtonAction {

	public ButtonActionRewind(Context c) {
		super(c);
	}

	@Override
	protected void handleAction() {
		if (RssManager.isInitialized() && MediaPlayerController.instance().getState() == MediaPlayerController.PlayState.PLAYING) {
			MediaPlayerController.instance().rewind();
		}
	}

	@Override
	public String getAction() {
		return "REW";
	}

	
}
