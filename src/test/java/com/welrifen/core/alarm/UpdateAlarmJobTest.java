package com.welrifen.core.alarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.welrifen.AppStart;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Job 58: the start arms a repeating update alarm (every 6 hours by default); when it fires, the service refreshes every feed. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAlarmJobTest {

	@Test
	public void alarmRefreshesAllFeeds() throws Exception {
		AppStart.start();
		Channel one = AppStart.feed("Alarm one", "http://127.0.0.1:9");
		Channel two = AppStart.feed("Alarm two", "http://127.0.0.1:9");
		Object before = one.getUpdateStatus(), beforeTwo = two.getUpdateStatus();
		AlarmManager alarms = (AlarmManager) RssManager.getContext().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(6 * 60 * 60 * 1000L, alarm.getIntervalMs());
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());

		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		RssManager.getContext().sendBroadcast(fired);
		AppStart.idle();
		AppStart.runServices();
		AppStart.waitFor(() -> one.getUpdateStatus() != before && two.getUpdateStatus() != beforeTwo);
	}
}
