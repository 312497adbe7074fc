package com.welrifen.activity.flurry;

import android.app.ListActivity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import com.welrifen.themes.Themes;

// Use this ListActivity Base class, then applying the themes can be done for an activity
public abstract class FlurryListActivity extends ListActivity {
	
	// some list views don't need this
	protected boolean useListViewStyle() {
		return true; 
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Unlike the other base classes, this one applies the theme after super.onCreate. isDialog
		// decides whether the dialog or the full-screen theme is used.
		super.onCreate(savedInstanceState);
		if (isDialog()) {
			Themes.Misc.applyDialogTheme(this);
		} else {
			Themes.Misc.applyTheme(this);
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void setContentView(final View view) {
		super.setContentView(view);
				
		// The list styling needs getListView, so the content view must contain the standard list
		// view whenever useListViewStyle returns true.
		if (useListViewStyle()) {
			Themes.Adapters.Background.apply(view);
			Themes.ListViews.apply(getListView());
		}
	}

	// This method can be overridden, to determine if this is a dialog, which will apply the dialog theme,
	// rather than the full-screen theme, which looks weird in a small dialog box window.
	public boolean isDialog() {
		return false;
	}
}
