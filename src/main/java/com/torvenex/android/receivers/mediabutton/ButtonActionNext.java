/*
 * Maps a headset press to finishing the current item through the player controller, passing true,
 * and does nothing until the core manager is initialized.
 */
package com.torvenex.android.receivers.mediabutton;

import android.content.Context;

import com.welrifen.core.RssManager;
import com.torvenex.android.mediaplayer.MediaPlayerController;

public class ButtonActionNext extends ButtonAction {

	public ButtonActionNext(Context c) {
		super(c);
	}

	@Override
	protected void handleAction() {
		if (RssManager.isInitialized()) {
			MediaPlayerController.instance().finishPlay(true);
		}
	}

	@Override
	public String getAction() {
		return "NEXT";
	}


}
