/*
 * Opens the restore file picker when clicked, or shows a toast if the backup folder has no
 * entries; returning true marks the click as handled either way.
 */
package com.welrifen.activity.backup;

import android.app.Activity;
import android.preference.Preference;
import android.widget.Toast;

public class RestorePreferenceListener implements Preference.OnPreferenceClickListener {

	private Activity activity;
	
	public RestorePreferenceListener(Activity activity){
		this.activity = activity;
	}
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (Backup.getBackupCount() == 0){
			Toast.makeText(activity, "There are no backups", Toast.LENGTH_SHORT).show();
		} else {
			Restore.selectRestoreFile(activity);
		}
		return true;
	}
}
