/*
 * Provides the rewind widget button: its icon is the same in every play state, and a click starts
 * WelriFenService with the rewind action.
 */
package com.welrifen.widget;

import android.content.Context;

import com.welrifen.mediaplayer.MediaPlayerController;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class RewindButton extends WidgetButton {

	public RewindButton(Context context) {
		super(context);
	}
	
	@Override
	public String getAction() {
		return "com.torvenex.android.welrifen.rewind";
	}

	@Override
	public int getResource(MediaPlayerController.PlayState state) {
		return R.drawable.ic_media_rew;
	}

}
