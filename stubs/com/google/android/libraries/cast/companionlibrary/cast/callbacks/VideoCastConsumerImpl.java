package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import com.google.android.gms.cast.ApplicationMetadata;

/**
 * Stand-in for the Cast Companion Library's VideoCastConsumerImpl (not served by any registry):
 * empty callbacks for subclasses to override.
 */
public class VideoCastConsumerImpl extends BaseCastConsumerImpl {

	public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
	}

	public void onApplicationDisconnected(int errorCode) {
	}

	public void onApplicationStatusChanged(String appStatus) {
	}

	public void onApplicationStopFailed(int errorCode) {
	}

	public void onRemoteMediaPlayerStatusUpdated() {
	}
}
