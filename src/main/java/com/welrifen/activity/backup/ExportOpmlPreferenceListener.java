/*
 * On a preference click, builds OPML text from the channel list held by RssManager and writes it
 * to a fixed file name in the app's storage directory. Success, or the IOException, is then
 * reported in a message dialog.
 */
package com.welrifen.activity.backup;

import android.app.Activity;
import android.preference.Preference;

import com.welrifen.core.RssManager;
import com.welrifen.util.Dialogs;
import com.welrifen.util.LOG;
import com.welrifen.util.storage.Storage;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class ExportOpmlPreferenceListener implements Preference.OnPreferenceClickListener {

	private Activity activity;
	private static final String OPML_EXPORT_FILENAME = "WelriFenExport.opml";

	public ExportOpmlPreferenceListener(Activity activity){
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String opml = OpmlExport.getOpml(RssManager.getChannelListAdapter().getChannels());
		String filename = Storage.getWelriFenDirectory() + OPML_EXPORT_FILENAME;
		File opmlFile = new File(filename);

		try {
			// The two-argument writeStringToFile writes with the platform default charset and
			// replaces any earlier export at this path.
			FileUtils.writeStringToFile(opmlFile, opml);
		} catch (IOException e) {
			// Show error message
			Dialogs.showMessage(activity, "Failure", "Export failed:  " + e.toString(), false);
			LOG.e(activity, e.toString());
			// Both paths return true, which marks the click as handled.
			return true;
		}

		// Show success message
		Dialogs.showMessage(activity, "Success!", "Feeds exported to OPML: " + filename, false);
		return true;
	}
}
