/*
 * Keeps the Chromecast route button's visibility in step with cast availability: the cast library
 * calls onCastAvailabilityChanged, and the button is shown only when casting is enabled, with
 * billing authorized, and a device is present.
 */
package com.welrifen.mediaplayer.chromecast;

import android.support.v7.app.MediaRouteButton;

import com.welrifen.util.AndroidUtil;
import com.welrifen.util.LOG;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.BaseCastConsumerImpl;

public class ChromeCastAvailabilityConsumer extends BaseCastConsumerImpl{
	private MediaRouteButton mediaRouteButton;

	public void setMediaRouteButton(MediaRouteButton mediaRouteButton) {
		this.mediaRouteButton = mediaRouteButton;
	}

	@Override
	public void onCastAvailabilityChanged(boolean castPresent) {
		LOG.i(ChromeCastAvailabilityConsumer.class, "Cast present: " + castPresent);
		AndroidUtil.setVisibility(mediaRouteButton, ChromeCastMediaPlayer.isEnabled() && castPresent);
	}
}
