/*
 * Base preference screen that applies the preference theme before the platform onCreate builds the
 * screen, then sends the hardware volume keys to the music stream.
 */
package com.welrifen.activity.flurry;

import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.welrifen.themes.Themes;

public abstract class FlurryPreferenceActivity extends PreferenceActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		Themes.Misc.applyPreferenceTheme(this);
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
}
