package com.welrifen.activity.flurry;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

// Use this class, if the application does not use themes (otherwise use FlurryFragmentActivity) 
public abstract class FlurryFragmentActivityNoTheme extends FragmentActivity {
    
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The hardware volume keys adjust the music stream on this screen, not the ringer. There
		// is no theme call here; subclasses that need one use FlurryFragmentActivity.
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
}
