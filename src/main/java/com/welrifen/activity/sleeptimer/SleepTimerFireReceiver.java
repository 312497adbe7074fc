/*
 * Runs when the sleep timer alarm fires. It clears the stored alarm time first, then pauses
 * playback through AudioPauser with "Sleep Timer fired" as the reason.
 */
package com.welrifen.activity.sleeptimer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrifen.mediaplayer.AudioPauser;

public class SleepTimerFireReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		SleepTimer.resetAlarmCalendar(context);
		(new AudioPauser()).doPause("Sleep Timer fired");
	}
}
