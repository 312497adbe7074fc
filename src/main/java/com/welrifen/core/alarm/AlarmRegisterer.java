package com.welrifen.core.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.welrifen.util.DateUtil;
import com.welrifen.util.LOG;

import java.util.Calendar;

/**
 * Schedules the repeating alarm that starts the background channel refresh.
 */
public class AlarmRegisterer {

	private Context context;
	private int refreshIntervalHours;
	private String refreshTime;


	public AlarmRegisterer(Context context, int refreshIntervalHours, String refreshTime) {
		this.context = context;
		this.refreshIntervalHours = refreshIntervalHours;
		this.refreshTime = refreshTime;
	}

	public void setRefreshTime(String refreshTime) { this.refreshTime = refreshTime; }
	public String getRefreshTime() { return this.refreshTime; }

	public int getRefreshIntervalHours() { return this.refreshIntervalHours; }


	public void registerForAutoUpdateAlarm() {

		Intent intent = new Intent(context, UpdateAlarmReceiver.class);
		// Get the pending intent that calls the above receiver
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

		// Get the next alarm time (we'll force it to repeat based on what the user has set the refresh to)
		Calendar alarmTime = getNextAlarmTime(refreshIntervalHours, refreshTime);

		// Schedule the alarm with the specified interval
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// Hours are converted to milliseconds, e.g. 6 * 60 * 60 * 1000 = 21,600,000. In int
		// arithmetic this overflows above 596 hours.
		am.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), getRefreshIntervalHours() * 60 * 60 * 1000, sender);

		LOG.i(this, "Set alarm at " + alarmTime.toString());

	}

	// Note: Static method to allow use without first creating an instance
	public static Calendar getNextAlarmTime(int refreshIntervalHours, String refreshTime) {
		// Get the current time
		Calendar startTime = Calendar.getInstance();
		// The earliest allowed start is five minutes from now, so a refresh time that has just
		// passed rolls on to the next interval.
		startTime.add(Calendar.MINUTE, 5);   // Add 5 minute offset from now, so we don't run too frequently

		// Set our alarm at the next interval time from the current time, with the given interval
		Calendar alarmTime = DateUtil.getNextTimeAtInterval(startTime, refreshTime, refreshIntervalHours);
		return alarmTime;
	}


}
