/*
 * Opens Help, About and Licenses from the navigation drawer and checks the dialog text or started
 * intent that each one produces. It then expects the drawer to offer no Rate us entry on an unpaid
 * install, and the rater to agree.
 */
package com.welrifen.navigationdrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrifen.AppStart;
import com.welrifen.activity.podcast.ChannelListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Help, About (with the unpaid install's trial and purchase rows), Licenses; "Rate us" only after a purchase. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {

	private static String dialogText() {
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		StringBuilder text = new StringBuilder(AppStart.text(dialog.getWindow().getDecorView()));
		// The loop condition checks for a list view on every pass, so a dialog without one
		// contributes only its window's text. Otherwise each adapter row is built and its text
		// appended.
		for (int i = 0; dialog.getListView() != null && i < dialog.getListView().getAdapter().getCount(); i++) {
			text.append(AppStart.text(dialog.getListView().getAdapter().getView(i, null, dialog.getListView())));
		}
		return text.toString();
	}

	@Test
	public void helpAboutLicensesAndNoRatingUnpaid() throws Exception {
		ChannelListActivity main = AppStart.start();
		AppStart.drawer(main, "Help", false);
		assertTrue(dialogText().contains("Help"));

		AppStart.drawer(main, "About", true);
		String about = dialogText();
		assertTrue(about, about.contains("Version") && about.contains("Trial expires") && about.contains("Not purchased"));

		AppStart.drawer(main, "Licenses", true);
		Intent licenses = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, licenses.getAction());

		try {
			// drawer is expected to throw AssertionError when the entry is missing. Reaching the
			// next line means Rate us was found, which fails the test with IllegalStateException.
			AppStart.drawer(main, "Rate us", true);
			throw new IllegalStateException("Rate us offered to an unpaid install");
		} catch (AssertionError expected) {
			// Inside the catch, the rater itself must also report that it would not ask for a
			// rating.
			assertFalse(new ApplicationRater(main).isDoRating());
		}
	}
}
