/*
 * Provides the fast-forward widget button: its icon is the same in every play state, and a click
 * starts WelriFenService with the fast-forward action.
 */
package com.welrifen.widget;

import android.content.Context;

import com.welrifen.mediaplayer.MediaPlayerController;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class FFButton extends WidgetButton {

	public FFButton(Context context) {
		super(context);
	}

	@Override
	public String getAction() {
		return "com.torvenex.android.welrifen.fastforward";
	}

	@Override
	public int getResource(MediaPlayerController.PlayState state) {
		return R.drawable.ic_media_ff;
	}
	
}
