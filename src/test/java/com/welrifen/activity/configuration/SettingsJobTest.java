/*
 * Tests run the app under Robolectric through the AppStart helpers. The first test gives
 * ProgressActivity a task that blocks on a latch, turns the screen while the task is still
 * running, then releases the latch and waits for the activity to finish, counting how often the
 * task body ran. The second test opens settings from the main screen and feeds the max-downloads
 * preference listener one rejected and one accepted value. It leaves settings by pausing and
 * stopping them, then checks the channel's limit, a new update status and, once the result reaches
 * the main screen, the wifi-only download condition.
 */
package com.welrifen.activity.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import com.torvenex.android.applications.welrifen.v1_0.R;
import com.welrifen.AppStart;
import com.welrifen.activity.ProgressActivity;
import com.welrifen.activity.podcast.ChannelListActivity;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/** Settings from the drawer; a global feed option is checked, saved and refreshes the feeds; the new settings apply on return. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	@Test
	public void aTurnedScreenRunsTheProgressTaskOnce() throws Exception {
		// Counts doInBackground calls; a task restarted by the configuration change would show as
		// a second count.
		AtomicInteger runs = new AtomicInteger();
		CountDownLatch going = new CountDownLatch(1);
		ProgressActivity.setTask(new ProgressActivity.Task() {
			public void doInBackground() {
				runs.incrementAndGet();
				try {
					// Blocks the background task here, so it is still in progress when
					// configurationChange runs below.
					going.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}

			public String getDialogText() {
				return "Creating cloud key";
			}
		});
		ActivityController<ProgressActivity> progress = Robolectric.buildActivity(ProgressActivity.class).setup();
		// Copies the current configuration so that only the orientation differs.
		Configuration turned = new Configuration(progress.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		progress.configurationChange(turned);
		// The task is released only after the rotation; waitFor then runs the main looper until
		// the activity is finishing.
		going.countDown();
		AppStart.waitFor(() -> progress.get().isFinishing());
		// A count of 1 means the recreated activity kept the running task instead of starting it
		// again.
		assertEquals(1, runs.get());
	}

	@Test
	public void changedSettingsApplyOnReturn() throws Exception {
		ChannelListActivity main = AppStart.start();
		Channel channel = AppStart.feed("Configured", "http://127.0.0.1:9");
		main.findViewById(R.id.NavigationDrawerSettings).performClick();
		// The settings entry starts its activity for a result; the intent is kept so that the
		// result can be handed back at the end.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		ActivityController<SettingsEditActivity> controller = Robolectric.buildActivity(SettingsEditActivity.class, intent).setup();
		SettingsEditActivity settings = controller.get();

		EditTextPreference maxDownloads = (EditTextPreference) settings.findPreference(GlobalFeedOptions.PREFERENCE_GLOBAL_FEED_OPTION_MAX_ENCLOSURES_KEY);
		// Calling the listener directly stores nothing: 2000 returns false and shows the range
		// dialog, and 3 returns true, so setText is still needed to save it.
		assertFalse(maxDownloads.getOnPreferenceChangeListener().onPreferenceChange(maxDownloads, "2000"));
		assertTrue(AppStart.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("out of range: 2000"));
		assertTrue(maxDownloads.getOnPreferenceChangeListener().onPreferenceChange(maxDownloads, "3"));
		maxDownloads.setText("3");
		((CheckBoxPreference) settings.findPreference("download_only_wifi")).setChecked(true);

		// Compared by reference: the wait passes once the channel holds a different status object,
		// which shows that a refresh ran.
		Object before = channel.getUpdateStatus();
		// Settings are applied on pause and stop; the limit of 3 must already be set after one
		// looper turn.
		controller.pause().stop();
		AppStart.idle();
		assertEquals(3, channel.getMaxEnclosuresToDownload());
		AppStart.waitFor(() -> channel.getUpdateStatus() != before);

		// The wifi-only condition is checked only after the main screen has received RESULT_OK for
		// its settings request.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue(RssManager.getDownloadConditions().isOnlyOnWifi());
	}
}
