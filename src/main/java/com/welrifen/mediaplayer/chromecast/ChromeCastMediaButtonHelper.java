/*
 * Connects the layout's media route button to the cast manager. It finds the button and gives it
 * the cast route selector only when casting is enabled. It then registers one shared availability
 * consumer that shows or hides the button. Nothing happens until ChromeCastMediaPlayer.init has
 * created the cast manager.
 */
package com.welrifen.mediaplayer.chromecast;

import android.support.v7.app.MediaRouteButton;
import android.view.View;

import com.torvenex.android.applications.welrifen.v1_0.R;

/**
 * Helper class wire up the Chromecast media router button.
 *
 */
public class ChromeCastMediaButtonHelper {

	private static ChromeCastAvailabilityConsumer chromeCastAvailabilityConsumer = new ChromeCastAvailabilityConsumer();
	private static MediaRouteButton mediaRouteButton;
	
	public static void wireUpMediaRouterButton(View view) {
		if(ChromeCastMediaPlayer.getCastManager()!=null) {
			mediaRouteButton = (MediaRouteButton) view.findViewById(R.id.media_route_button);
			if(ChromeCastMediaPlayer.isEnabled()) {
				mediaRouteButton.setRouteSelector(ChromeCastMediaPlayer.getCastManager().getMediaRouteSelector());
			}
			wireUpAvailabilityListener();
		}
	}

	private static void wireUpAvailabilityListener() {
		// wire listeners
		chromeCastAvailabilityConsumer.setMediaRouteButton(mediaRouteButton);
		ChromeCastMediaPlayer.getCastManager().addBaseCastConsumer(chromeCastAvailabilityConsumer);
		// hide the button straight away when casting is disabled
		if(!ChromeCastMediaPlayer.isEnabled()) {
			// Hides the button at once instead of waiting for an availability callback, which
			// would not show it anyway while casting is disabled.
			chromeCastAvailabilityConsumer.onCastAvailabilityChanged(false);
		}
	}
}
