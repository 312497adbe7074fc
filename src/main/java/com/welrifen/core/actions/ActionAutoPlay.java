/*
 * Action that flips the media player's auto-play setting, saves the new value as the "auto_play"
 * application preference, and tells the user with a toast whose text and length depend on the new
 * state.
 */
package com.welrifen.core.actions;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.welrifen.core.RssManager;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.util.LOG;
import com.welrifen.util.PreferenceUtil;

public class ActionAutoPlay implements ICoreAction {

	@Override
	public String getTitle() {
		// The title is built on each call, so it reflects the current setting.
		return "Autoplay - " + (MediaPlayerController.instance().isAutoPlay() ? "on" : "off");
	}

	@Override
	public void doAction(Activity activity, View view) {
		MediaPlayerController.setAutoPlay(!MediaPlayerController.instance().isAutoPlay());
		// Reads the value back after setting it, so the stored preference matches what the
		// controller now reports.
		PreferenceUtil.saveApplicationPreference(RssManager.getContext(), "auto_play", MediaPlayerController.instance().isAutoPlay());

		if (MediaPlayerController.instance().isAutoPlay()) {
			String message = "Auto-play is now ON, this will automatically play the next episode in the audio playlist after the current episode is finished.";
			Toast.makeText(view.getContext().getApplicationContext(), message, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(view.getContext().getApplicationContext(), "Auto-play is now OFF", Toast.LENGTH_SHORT).show();
		}

		LOG.i(MediaPlayerController.class, "User toggled auto-play, new value is " + MediaPlayerController.instance().isAutoPlay());
	}
}
