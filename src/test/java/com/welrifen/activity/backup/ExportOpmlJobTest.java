/*
 * Exports the subscribed feeds to an OPML file from the settings screen and checks the file's
 * text. It then runs the database shrink and checks the dialog that reports sizes before and
 * after.
 */
package com.welrifen.activity.backup;

import static org.junit.Assert.assertTrue;

import android.preference.Preference;

import com.welrifen.AppStart;
import com.welrifen.activity.configuration.SettingsEditActivity;
import com.welrifen.util.storage.Storage;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Settings export the feeds to OPML, and shrink the database showing its size before and after. */
@RunWith(RobolectricTestRunner.class)
public class ExportOpmlJobTest {

	@Test
	public void exportsFeedsAndShrinksDatabase() throws Exception {
		AppStart.start();
		// The & in the title tests XML escaping. AppStart.feed turns spaces into underscores, so
		// the URL ends in News_&_Views.xml, and both texts must appear as &amp;.
		AppStart.feed("News & Views", "http://127.0.0.1:9");
		AppStart.feed("Second", "http://127.0.0.1:9");
		SettingsEditActivity settings = Robolectric.buildActivity(SettingsEditActivity.class).setup().get();
		Preference export = settings.findPreference("export_opml");
		export.getOnPreferenceClickListener().onPreferenceClick(export);
		// The export file is written into the app's own storage directory.
		String opml = FileUtils.readFileToString(new File(Storage.getWelriFenDirectory() + "WelriFenExport.opml"));
		assertTrue(opml, opml.contains("text=\"News &amp; Views\" xmlUrl=\"http://127.0.0.1:9/News_&amp;_Views.xml\""));
		assertTrue(opml.contains("text=\"Second\""));
		// The document is expected on one line, with no XML declaration and no head, beginning
		// with the first outline and ending with the last self-closing one.
		assertTrue(opml, opml.startsWith("<opml version=\"1.1\"><body><outline ") && opml.endsWith("/></body></opml>"));
		// A dialog confirms the export.
		assertTrue(AppStart.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Feeds exported to OPML"));

		Preference vacuum = settings.findPreference("vacuum");
		vacuum.getOnPreferenceClickListener().onPreferenceClick(vacuum);
		// The shrink dialog's text must hold both size phrases; the sizes themselves are not
		// checked.
		String shrink = AppStart.text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(shrink, shrink.contains("Size before was ") && shrink.contains(", size after is "));
	}
}
