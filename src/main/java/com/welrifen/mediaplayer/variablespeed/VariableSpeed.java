/*
 * Holds the playback-speed settings: the current speed, an enabled flag and one custom speed.
 * updateVariableSpeed saves a new speed to application preferences, stores it, and pushes it to
 * the media player only while playback is running.
 */
package com.welrifen.mediaplayer.variablespeed;

import android.content.Context;
import android.os.Build;

import com.welrifen.mediaplayer.IMediaPlayer;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.util.ApiCompatibility;
import com.welrifen.util.LOG;
import com.welrifen.util.PreferenceUtil;

public class VariableSpeed {

	/**
	 * Static, so every VariableSpeed instance shares one speed.
	 */
	private static float speed = 1.0f; // default
	
	private boolean variableSpeedEnabled = false;
	
	/**
	 * DEFAULT_CUSTOM_SPEED in VariableSpeedIncrementer is also 0, and that is what keeps the
	 * custom entry out of the speed list.
	 */
	private float variableSpeedCustom1 = 0.0f; // 0 is off
	
	public void updateVariableSpeed(Context context, MediaPlayerController mpc, float newValue) {
		PreferenceUtil.saveApplicationPreference(context, "media_player_variable_speed", newValue);
		
		setSpeed(newValue);
	
		LOG.i(VariableSpeed.class, "Variable speed set: " + newValue);

		IMediaPlayer mp = mpc.getMediaPlayer();
		if (mp != null) {
			// When paused or stopped the new speed is only stored here and in preferences, not
			// sent to the player.
			if (mpc.getState() == MediaPlayerController.PlayState.PLAYING) {
				mp.setPlaybackSpeed(newValue, mpc.getCurrentItem().getPlayMode());
			}
		}
	}

	public boolean isVariableSpeedEnabled() {
		// On Android M and later this returns true whatever the stored flag says.
		return (variableSpeedEnabled || isForceVariableSpeed());
	}

	public void setVariableSpeedEnabled(boolean variableSpeedEnabled) {
		this.variableSpeedEnabled = variableSpeedEnabled;
	}
	
	public boolean isForceVariableSpeed() {
		return(ApiCompatibility.isVersionAtLeast(Build.VERSION_CODES.M));
	}
	
	public void setSpeed(float s) {
		speed = s;
	}
	
	public float getSpeed() {
		return speed;
	}
	
	public void setVariableSpeedCustom1(float customSpeed1) {
		this.variableSpeedCustom1 = customSpeed1;
	}
	
	public float getVariableSpeedCustom1() {
		return(this.variableSpeedCustom1);
	}
}
