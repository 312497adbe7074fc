package com.welrifen.activity.backup;

import android.app.Activity;
import android.preference.Preference;

/**
 * Starts a backup when its preference is tapped.
 */
public class BackupPreferenceListener implements Preference.OnPreferenceClickListener {

	private Activity activity;

	public BackupPreferenceListener(Activity activity){
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Backup asks for confirmation before it writes the zip.
		Backup.backup(activity);
		// true marks the click as handled.
		return true;
	}
}
