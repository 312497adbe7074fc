/*
 * Picks between the framework MediaSession path and a legacy manager, based on a single API-level
 * check made once. init() registers whichever manager's play-state observer is chosen, so that
 * manager hears every play-state event. setMediaSessionActive() later activates the same manager,
 * but only while the headset-binding preference is on.
 */
package com.welrifen.mediaplayer.mediasession;

import static android.os.Build.VERSION_CODES.LOLLIPOP;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welrifen.mediaplayer.PlayStateChangedEvent;
import com.welrifen.mediaplayer.mediasession.legacy.MediaSessionManagerLegacy;
import com.welrifen.observers.Observers;
import com.welrifen.util.ApiCompatibility;
import com.welrifen.util.LOG;

/**
 * Provide compatibility for both new and old MediaSession API
 */
public class MediaSessionAdapter {
    /**
     * Evaluated once at class load; every branch in this class reads it, so both methods always
     * pick the same path.
     */
    public static final boolean USE_MODERN_MEDIA_SESSION = ApiCompatibility.isVersionAtLeast(LOLLIPOP); 

    /**
     * Created even on the modern path, where it is never used.
     */
    private MediaSessionManagerLegacy mediaSessionManagerLegacy = new MediaSessionManagerLegacy();

	public void setMediaSessionActive(Context context) {
	    // When the user has turned off headset binding, nothing is activated, so media buttons are
	    // not claimed.
	    if(isBindToHeadset(context)) {
	        if (USE_MODERN_MEDIA_SESSION) {
	            LOG.i(MediaSessionAdapter.class, "Setting MODERN media session to be active");
	            MediaSessionManager.getInstance(context).setActive();
	        } else {
	            LOG.i(MediaSessionAdapter.class, "Setting LEGACY media session to be active");
	            mediaSessionManagerLegacy.setActive(context);
	        }
        }
	}

    public static boolean isBindToHeadset(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Missing preference defaults to true, so a fresh install binds the headset buttons.
        return prefs.getBoolean("media_player_bind_headset_button", true);
    }
	
    public void init(Context context, Observers<PlayStateChangedEvent> playStateObservers) {
    	if (USE_MODERN_MEDIA_SESSION) {
	        // The first getInstance call creates and initialises the singleton session and keeps
	        // this context.
	        MediaSessionManager.getInstance(context);
	        playStateObservers.add(MediaSessionManager.getInstance(context).getPlayStateObserver());
    	} else {
    	    playStateObservers.add(mediaSessionManagerLegacy.getPlayStateObserver());
    	}
    }
}
