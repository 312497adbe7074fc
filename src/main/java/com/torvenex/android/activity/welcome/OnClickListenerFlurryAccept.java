/*
 * Accepting records that tracking was offered, turns tracking on both in the default shared
 * preferences and in Flurry, starts an analytics session for the current activity, then advances
 * to the next message.
 */
package com.torvenex.android.activity.welcome;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.torvenex.android.welrifen.Flurry;

public class OnClickListenerFlurryAccept extends OnClickListenerAccept
{
	@Override
	public void onClick(View view)
	{
		WelcomeMessages.setFlurryOfferred(activity, true);
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("preference_flurry_tracking", true);
		editor.commit();

		Flurry.setEnabled(true);
		FlurryAgent.onStartSession(activity, Flurry.getApiKey());
		super.onClick(view);
	}
}
