package com.torvenex.android.activity.flurry;

import android.app.TabActivity;

import com.welrifen.themes.Themes;

/**
 * Tab activity base that applies the theme; subclasses supply the event description. Like the
 * com.welrifen.activity.flurry bases, it reports no activity start or stop to Flurry.
 */
public abstract class FlurryTabActivity extends TabActivity 
{

	@Override
	protected void onStart()
	{
		super.onStart();
		// The theme is applied on every start, not only on create, so a theme change is picked up
		// when the activity returns.
		Themes.Misc.applyTheme(this);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	protected abstract String getFlurryDescription();

}
