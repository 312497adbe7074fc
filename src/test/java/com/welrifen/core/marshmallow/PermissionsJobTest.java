/*
 * The first start must show a dialog whose text starts with "Application permission", and its OK
 * must request WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE with request code 21. Robolectric
 * grants nothing, so a second start must only show a toast mentioning the shield and show
 * "Marshmallow permissions" in its window.
 */
package com.welrifen.core.marshmallow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;

import com.welrifen.AppStart;
import com.welrifen.activity.podcast.ChannelListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The first start explains and asks for storage and phone-state permissions (request 21); a later start reminds, the shield stays up. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsJobTest {

	@Test
	public void asksOnceThenReminds() throws Exception {
		ChannelListActivity first = AppStart.start();
		View dialog = null;
		// Keeps the last shown dialog that is still showing and whose text starts with the
		// expected heading.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown.isShowing() && AppStart.text(shown.getWindow().getDecorView()).startsWith("Application permission")) {
				dialog = shown.getWindow().getDecorView();
			}
		}
		assertNotNull("no permission dialog", dialog);
		AppStart.click(dialog, "OK");
		ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
		assertEquals(21, request.requestCode);
		// List equality also checks the order of the two permissions.
		assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE), Arrays.asList(request.requestedPermissions));

		// permissions were denied; the next start only reminds, and the header shows the shield
		ShadowToast.reset();
		ChannelListActivity later = AppStart.start();
		// The toast text is the assertion message, so a failure prints what was shown.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("press the shield"));
		assertNotNull(AppStart.find(later.getWindow().getDecorView(), "Marshmallow permissions"));
	}
}
