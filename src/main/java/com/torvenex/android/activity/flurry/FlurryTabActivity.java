package com.torvenex.android.activity.flurry;

import android.app.TabActivity;

import com.torvenex.android.welrifen.Flurry;
import com.torvenex.android.welrifen.themes.Themes;

/**
 * Tab activity base that reports start and stop to Flurry and applies the theme; subclasses supply
 * the event description.
 */
public abstract class FlurryTabActivity extends TabActivity 
{

	@Override
	protected void onStart()
	{
		super.onStart();
		Flurry.onActivityStart(this, getFlurryDescription());
		// The theme is applied on every start, not only on create, so a theme change is picked up
		// when the activity returns.
		Themes.setTheme(this);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		Flurry.onActivityStop(this);
	}
	
	protected abstract String getFlurryDescription();

}
