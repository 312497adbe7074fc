/*
 * Headset button action labelled NEXT that ends the current item through finishPlay(true), but
 * only once RssManager reports it is initialized; otherwise the press is ignored.
 */
package com.welrifen.mediaplayer.headset.buttons;

import android.content.Context;

import com.welrifen.core.RssManager;
import com.welrifen.mediaplayer.MediaPlayerController;

class ButtonActionNext extends ButtonAction {
	
	ButtonActionNext(Context context) {
		super(context);
	}
	
	@Override
	protected void handleAction() {
		if (RssManager.isInitialized()) {
			MediaPlayerController.instance().finishPlay(true);
		}
	}

	@Override
	String getAction() {
		return "NEXT";
	} 
}
