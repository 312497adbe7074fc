package com.welrifen.activity.flurry;

import android.os.Bundle;

import com.welrifen.themes.Themes;

// Use this class, for activity's that use themes
public abstract class FlurryActivity extends FlurryActivityNoTheme {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The theme is applied before super.onCreate, so it is set before the base class creates
		// the activity.
		Themes.Misc.applyTheme(this);
		super.onCreate(savedInstanceState);
	}
}
