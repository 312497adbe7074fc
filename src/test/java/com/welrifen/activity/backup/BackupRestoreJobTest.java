/*
 * Runs the backup and restore journey through the settings screen in Robolectric. It checks the
 * empty case, writes a backup zip, picks that zip back through the file picker, and then runs the
 * restore step directly. The restore step must recreate the deleted database.
 */
package com.welrifen.activity.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;
import android.support.v4.content.FileProvider;

import com.welrifen.AppStart;
import com.welrifen.activity.configuration.SettingsEditActivity;
import com.welrifen.activity.filepicker.FilePickerActivity;
import com.welrifen.core.RssManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.zip.ZipFile;

/** Back up the databases and settings to a zip; restore one picked in the file picker at the next start. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreJobTest {

	/**
	 * Calls the preference's click listener directly, then idles the main looper so that posted
	 * work and dialogs appear.
	 */
	private static void click(SettingsEditActivity settings, String key) {
		Preference preference = settings.findPreference(key);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		AppStart.idle();
	}

	@Test
	public void backupThenRestore() throws Exception {
		AppStart.start();
		// The feed puts a row in the rss database, so the backup has data to copy.
		AppStart.feed("Kept", "http://127.0.0.1:9");
		SettingsEditActivity settings = Robolectric.buildActivity(SettingsEditActivity.class).setup().get();
		// With no backups yet, restore only shows a toast.
		click(settings, "restore");
		assertEquals("There are no backups", ShadowToast.getTextOfLatestToast());

		click(settings, "backup");
		// Backup first asks for confirmation; the positive button starts it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.idle();
		// The backup folder lies on the external storage that AppStart.start mounted.
		File[] backups = new File(Environment.getExternalStorageDirectory(), "WelriFen/Backups").listFiles();
		assertEquals(1, backups.length);
		// The zip holds the database under the path databases/rss.
		assertNotNull(new ZipFile(backups[0]).getEntry("databases/rss"));
		assertEquals("Backups: 1", settings.findPreference("restore").getSummary());

		// With one backup present, restore opens the file picker for a result instead of showing a
		// toast.
		click(settings, "restore");
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(FilePickerActivity.class.getName(), pick.getComponent().getClassName());
		// The picker's answer is a content URI for the backup, built through the FileProvider
		// authority package name + ".provider".
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(FileProvider.getUriForFile(settings, settings.getPackageName() + ".provider", backups[0])));
		// The picked zip is copied to a staging file, and the user is asked to restart the app.
		File staged = new File(Environment.getExternalStorageDirectory(), "WelriFen/DC-Restore.zip");
		assertTrue(staged.exists());
		assertEquals("Application Restart", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// The database is deleted so that only the restore can bring it back.
		new File(settings.getApplicationInfo().dataDir, "databases/rss").delete();
		// The next start's restore is run directly; it must consume the staged zip.
		Restore.restore(RssManager.getContext());
		assertFalse(staged.exists());
		assertTrue(new File(settings.getApplicationInfo().dataDir, "databases/rss").length() > 0);
	}
}
