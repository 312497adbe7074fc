package com.welrifen.core;

import android.app.Activity;
import android.content.Intent;

import com.welrifen.activity.podcast.ChannelListActivity;
import com.welrifen.util.LOG;

public class WelriFenUtil {

	/**
	 * When the process was started straight into a deeper screen, nothing is loaded yet: the root
	 * screen (which starts the service) is opened instead and this one finishes. Returns true when
	 * it redirected, so the caller skips building its screen.
	 */
	public static boolean forceRootActivity(Activity activity) {
		if (RssManager.isInitialized()) {
			return false;
		}
		LOG.i(WelriFenUtil.class, "Not initialized, opening the root activity instead of " + activity.getClass().getSimpleName());
		Intent intent = new Intent(activity, ChannelListActivity.class);
		// CLEAR_TOP drops screens above an existing root screen in the task. Finishing this
		// activity keeps Back from returning to a screen that was never built.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		activity.finish();
		return true;
	}
}
