package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry Analytics SDK's FlurryAgent (the served versions lack
 * onStartSession(Context, String)). Only the members the app calls; it sends nothing.
 */
public final class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId) {
	}
}
