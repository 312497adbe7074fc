package com.welrifen.core;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.welrifen.util.LOG;

/**
 * Opt-in analytics: events are passed to the agent only while the user's setting
 * (preference_flurry_tracking) is on.
 */
public class Flurry {

	// No analytics account: the agent stand-in sends nothing
	private static final String API_KEY = "";

	private static boolean enabled = false;

	public static String getApiKey() {
		return API_KEY;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * context is not used; only the flag changes.
	 */
	public static void setEnabled(Context context, boolean enabled) {
		Flurry.enabled = enabled;
	}

	public static void onEvent(String event) {
		// When disabled, the event is dropped, not queued.
		if (enabled) {
			LOG.d(Flurry.class, "Event: " + event);
			FlurryAgent.logEvent(event);
		}
	}
}
