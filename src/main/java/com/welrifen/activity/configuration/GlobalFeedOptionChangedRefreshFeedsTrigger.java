package com.welrifen.activity.configuration;

import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.welrifen.activity.feed.edit.FeedEditActivity;

/**
 * Wraps up the change handlers for the global feed option preferences.
 */
public class GlobalFeedOptionChangedRefreshFeedsTrigger
{

	/**
	 * Wires up the change handlers to the global feed option items in the application's
	 * preference list.
	 * 
	 */
	public void registerGlobalFeedOptionsListeners(final PreferenceActivity preferenceActivity)
	{
		// Validate the new values before they are accepted
		Preference pref = preferenceActivity.findPreference(GlobalFeedOptions.PREFERENCE_GLOBAL_FEED_OPTION_MAX_ENCLOSURES_KEY);
		// Returning false rejects the new value, so it is never stored.
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The preference holds its value as a String, so the raw new value is checked as
				// text.
				return FeedEditActivity.validateMaxEnclosures(preferenceActivity, (String)newValue);
			}
		});			
		pref = preferenceActivity.findPreference(GlobalFeedOptions.PREFERENCE_GLOBAL_FEED_OPTION_MAX_ITEMS_KEY);
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return FeedEditActivity.validateMaxItems(preferenceActivity, (String)newValue);
			}
		});		
		// Every auto-delete policy value is accepted without checking.
		pref = preferenceActivity.findPreference(GlobalFeedOptions.PREFERENCE_GLOBAL_FEED_OPTION_AUTO_DELETE_POLICY_KEY);
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return true;
			}
		});			
	}
	
}
