package com.welrifen.core.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrifen.core.WelriFenService;
import com.welrifen.util.PreferenceUtil;

/**
 * Run when the device has booted; with "Start after the device boots" on, it starts the service,
 * whose core arms the update alarm again.
 */
public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored. The preference defaults to false, so nothing starts until the
		// user turns autostart on.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
				&& PreferenceUtil.getApplicationPreference(context, "boot_complete_autostart", false)) {
			context.startService(new Intent(context, WelriFenService.class));
		}
	}
}
