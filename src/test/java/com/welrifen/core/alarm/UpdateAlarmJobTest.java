/*
 * Sends the boot broadcast twice: with the boot_complete_autostart preference unset no service may
 * start, and once it is set the core must initialize and arm a repeating RTC_WAKEUP alarm with a
 * six-hour interval. Two feeds are added, the alarm's saved intent is broadcast by hand, and the
 * test waits until both feeds' update status changes.
 */
package com.welrifen.core.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.welrifen.AppStart;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The device's boot, with "Start after the device boots" on, starts the core, which arms a repeating
 * update alarm (every 6 hours by default); when it fires, the service refreshes every feed.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAlarmJobTest {

	@Test
	public void bootArmsAlarmThatRefreshesAllFeeds() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppStart.idle();
		// With the preference still off, the boot broadcast must not start any service.
		assertNull(shadowOf(app).getNextStartedService());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("boot_complete_autostart", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Each poll runs the started services, because Robolectric does not run them on its own.
		AppStart.waitFor(() -> {
			AppStart.runServices();
			return RssManager.isInitialized();
		});
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// The interval is 6 × 60 × 60 × 1000 = 21,600,000 ms.
		assertEquals(6 * 60 * 60 * 1000L, alarm.getIntervalMs());
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());

		AppStart.start();
		Channel one = AppStart.feed("Alarm one", "http://127.0.0.1:9");
		Channel two = AppStart.feed("Alarm two", "http://127.0.0.1:9");
		// Compared by identity below, so any new status object counts, including one from a failed
		// fetch.
		Object before = one.getUpdateStatus(), beforeTwo = two.getUpdateStatus();

		// The alarm's PendingIntent keeps the broadcast it would send, and sending it does what
		// the alarm does when it fires.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		RssManager.getContext().sendBroadcast(fired);
		AppStart.idle();
		AppStart.runServices();
		AppStart.waitFor(() -> one.getUpdateStatus() != before && two.getUpdateStatus() != beforeTwo);
	}
}
