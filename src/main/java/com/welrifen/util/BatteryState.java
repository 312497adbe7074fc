package com.welrifen.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * The battery state, read from the sticky battery broadcast and kept up to date by it (RssManager
 * creates one at start, and the power-only download condition reads it later).
 */
public class BatteryState {

	/**
	 * volatile, because the receiver writes it on the main thread while readers may run on other
	 * threads.
	 */
	private volatile int plugged = 0;

	public BatteryState(Context context) {
		// For a sticky broadcast, registerReceiver returns the last intent, so the state is known
		// before the first change arrives.
		Intent intent = context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			}
		}, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// With no sticky intent, plugged stays 0 (on battery) until the first broadcast.
		if (intent != null) {
			plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		}
	}

	/**
	 * 0 on battery, otherwise one of BatteryManager.BATTERY_PLUGGED_*.
	 */
	public int getPlugged() {
		return plugged;
	}
}
