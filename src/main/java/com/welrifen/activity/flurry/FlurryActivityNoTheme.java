package com.welrifen.activity.flurry;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;

// Use this class, if the application does not use themes (otherwise use FlurryActivity)
public abstract class FlurryActivityNoTheme extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The hardware volume keys adjust the music stream on this screen, not the ringer.
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
}
