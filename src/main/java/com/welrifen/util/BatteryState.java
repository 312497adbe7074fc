package com.welrifen.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * The battery state at the time it is created, read from the sticky battery broadcast.
 */
public class BatteryState {

	private int plugged = 0;

	public BatteryState(Context context) {
		Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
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
