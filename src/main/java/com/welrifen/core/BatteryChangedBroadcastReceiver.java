/*
 * Pauses playback on a battery broadcast that reports no power source right after one that
 * reported some, but only while enabledLevel is above 0 and the player is playing.
 */
package com.welrifen.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.util.LOG;

/**
 * Pauses playback when the device is unplugged from power, when the setting
 * media_player_pause_on_power_disconnect is on (a level above 0).
 */
public class BatteryChangedBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Static, so one setting applies to every receiver instance.
	 */
	private static int enabledLevel = 0;
	/**
	 * -1 until the first broadcast, so the first one received never counts as an unplug.
	 */
	private int lastPlugged = -1;

	public static void setEnabledLevel(int level) {
		enabledLevel = level;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		// E.g. a positive lastPlugged followed by 0 is an unplug; 0 followed by 0 is not.
		boolean unplugged = lastPlugged > 0 && plugged == 0;
		lastPlugged = plugged;

		if (unplugged && enabledLevel > 0 && MediaPlayerController.instance() != null
				&& MediaPlayerController.instance().getState() == MediaPlayerController.PlayState.PLAYING) {
			LOG.i(this, "Power disconnected, pausing playback");
			MediaPlayerController.instance().pause();
		}
	}
}
