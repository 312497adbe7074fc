package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

/**
 * Stand-in for the Cast Companion Library's BaseCastConsumerImpl (not served by any registry):
 * empty callbacks for subclasses to override.
 */
public class BaseCastConsumerImpl {

	public void onConnected() {
	}

	public void onDisconnected() {
	}

	public void onConnectionSuspended(int cause) {
	}

	public void onCastAvailabilityChanged(boolean castPresent) {
	}

	public void onFailed(int resourceId, int statusCode) {
	}
}
