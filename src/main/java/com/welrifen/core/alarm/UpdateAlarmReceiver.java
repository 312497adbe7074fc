package com.welrifen.core.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrifen.core.WelriFenService;

/**
 * Run by the alarm; it starts the service with the refresh action instead of refreshing here.
 */
public class UpdateAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Tells the main service to kick off channel refresh
		Intent serviceIntent = new Intent(context, WelriFenService.class);
		// This action string has to match what WelriFenService checks for.
		serviceIntent.setAction("com.torvenex.android.welrifen.refresh_channels");
		context.startService(serviceIntent);
	}
}
