/*
 * When the preference is clicked, the listener vacuums the app database and then shows its file
 * size before and after.
 */
package com.welrifen.activity.configuration;

import android.app.Activity;
import android.preference.Preference;

import com.welrifen.activity.backup.Backup;
import com.welrifen.core.RssManager;
import com.welrifen.util.Dialogs;
import com.welrifen.util.FileUtil;

import java.io.File;

public class VacuumPreferenceListener implements Preference.OnPreferenceClickListener
{
	private Activity activity;

	public VacuumPreferenceListener(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		String filename = Backup.getDatabaseFilename(activity);
		// The size is read before vacuuming for comparison; File.length gives 0 if the file does
		// not exist.
		String sizeBefore = FileUtil.getPrettyFilesize(String.valueOf(new File(filename).length()));
		
		// Runs on the calling thread, so the size read after it sees the finished result.
		RssManager.getDbAdapter().vacuum();
		
		String sizeAfter = FileUtil.getPrettyFilesize(String.valueOf(new File(filename).length()));
		
		String message = "Size before was " + sizeBefore + ", size after is " + sizeAfter;
		Dialogs.showMessage(activity, "Shrink database", message, false);
		
		// Returning true reports the click as handled.
		return true;
	}

}
