/*
 * Walks the storage-folder setting through the real screens under Robolectric. It opens the nested
 * downloads screen, opens the storage preference's dialog, cancels it, reopens it and presses
 * Browse. Robolectric records the started activity instead of running it, so the test builds the
 * file chooser from that intent, picks the Podcasts row and selects it. It then checks that the
 * path reached the still-open dialog. Confirming saves the path and shows a restart message, and
 * the change listener then refuses a folder that does not exist.
 */
package com.welrifen.util.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListView;
import android.widget.TextView;

import com.torvenex.android.applications.welrifen.v1_0.R;
import com.welrifen.AppStart;
import com.welrifen.activity.configuration.SettingsEditActivity;
import com.welrifen.util.filechooser.FileChooserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The storage setting browses folders in the file chooser; a chosen folder asks for a restart, a missing one is refused. */
@RunWith(RobolectricTestRunner.class)
public class StorageChooserJobTest {

	@Test
	public void browseAndChooseStorageFolder() throws Exception {
		AppStart.start();
		File root = Environment.getExternalStorageDirectory();
		// Created so that the chooser has a Podcasts row to pick.
		new File(root, "Podcasts").mkdirs();
		SettingsEditActivity settings = Robolectric.buildActivity(SettingsEditActivity.class).setup().get();
		StorageChooserPreference preference = (StorageChooserPreference) settings.findPreference("storage_directory_key");
		preference.setText(root.getAbsolutePath());
		// Settings, "Downloads and storage", "Storage folder"; cancelled, then opened again
		PreferenceScreen downloads = (PreferenceScreen) settings.findPreference("screen_key_downloads");
		tapRow(settings.getListView(), downloads);
		// The nested screen opens as its own dialog, and its rows are in the list with id
		// android.R.id.list.
		ListView rows = (ListView) downloads.getDialog().findViewById(android.R.id.list);
		tapRow(rows, preference);
		((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppStart.idle();
		tapRow(rows, preference);
		AlertDialog dialog = (AlertDialog) preference.getDialog();
		// After a cancel, reopening must show the dialog again.
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.buttonBrowseStorageDirectory).performClick();

		Intent browse = shadowOf(settings).getNextStartedActivity();
		FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, browse).setup().get();
		ListView list = chooser.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The chooser's adapter holds File items, and the row is matched by folder name.
			if (((File) list.getAdapter().getItem(i)).getName().equals("Podcasts")) {
				list.performItemClick(null, i, i);
			}
		}
		chooser.findViewById(R.id.buttonSelectDirectory).performClick();
		String chosen = new File(root, "Podcasts").getAbsolutePath();
		// The chosen path shows in the dialog, which is still open.
		assertEquals(chosen, ((TextView) dialog.findViewById(R.id.textViewStorageDirectory)).getText().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.idle();
		assertEquals(chosen, PreferenceManager.getDefaultSharedPreferences(settings).getString("storage_directory_key", ""));
		assertTrue(AppStart.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("requires an application restart"));

		// The listener is called directly with a missing folder: it returns false, so the value is
		// refused, and it shows an error dialog.
		assertFalse(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, root + "/missing"));
		assertTrue(AppStart.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Directory does not exist"));
	}

	/**
	 * Clicks the row whose adapter item is this very preference object, then calls
	 * AppStart.idle(); with no such row it only calls AppStart.idle().
	 */
	private static void tapRow(ListView list, Preference preference) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == preference) {
				list.performItemClick(null, i, i);
			}
		}
		AppStart.idle();
	}
}
