/*
 * Provides the play/pause widget button: it shows pause while playing and play in any other state,
 * and a click sends the toggle-pause action to WelriFenService.
 */
package com.welrifen.widget;

import android.content.Context;

import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.util.ApiCompatibility;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class PlayPauseButton extends WidgetButton {
	private boolean applyLollipopTheme;
	public PlayPauseButton(Context context, boolean applyLollipopTheme) {
		super(context);
		this.applyLollipopTheme = applyLollipopTheme;
	}
	
	@Override
	public int getResource(MediaPlayerController.PlayState state) {
		int resource;
		// The grey icons are used only when both checks pass; for example, a false flag on API 23
		// still gives the dc icons, as does a true flag below API 21.
		if(ApiCompatibility.isVersionAtLeast(21) && applyLollipopTheme){
			resource = (state == MediaPlayerController.PlayState.PLAYING ? R.drawable.ic_media_pause_grey : R.drawable.ic_media_play_grey);
		}
		else{
			resource = (state == MediaPlayerController.PlayState.PLAYING ? R.drawable.ic_media_pause_dc : R.drawable.ic_media_play_dc);
		}
		return resource;
	}
	
	@Override
	public String getAction() {
		return "com.torvenex.android.welrifen.togglepause";
	}
}
