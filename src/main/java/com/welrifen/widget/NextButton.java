/*
 * Provides the next-item widget button: its icon is the same in every play state, and a click
 * starts WelriFenService with the next-item action.
 */
package com.welrifen.widget;

import android.content.Context;

import com.welrifen.mediaplayer.MediaPlayerController;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class NextButton extends WidgetButton {

	public NextButton(Context context) {
		super(context);
	}

	@Override
	public String getAction() {
		return "com.torvenex.android.welrifen.nextitem";
	}

	@Override
	public int getResource(MediaPlayerController.PlayState state) {
		return R.drawable.ic_media_next;
	}
	
}
