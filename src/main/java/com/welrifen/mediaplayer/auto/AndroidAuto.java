/*
 * Helpers for the car interface. One builds the fixed custom playback actions (rewind,
 * fast-forward, next), each identified by an ACTION_ string. The other reports whether the
 * device's current UI mode type is car.
 */
package com.welrifen.mediaplayer.auto;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.session.PlaybackState;

import com.welrifen.util.LOG;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.util.ArrayList;

public class AndroidAuto {
    
    /**
     * These are the custom action ids a media session receives back when the action is pressed, so
     * handling code must compare against the same strings.
     */
    public static final String ACTION_NEXT = "next";
	public static final String ACTION_REW  = "rew";
	public static final String ACTION_FF   = "ff";

	public static ArrayList<PlaybackState.CustomAction> getAutoCustomActions() {
        
    	PlaybackState.CustomAction.Builder actionBuilderRew  = new PlaybackState.CustomAction.Builder(ACTION_REW, "name", R.drawable.ic_media_rew_grey);
        PlaybackState.CustomAction.Builder actionBuilderFF   = new PlaybackState.CustomAction.Builder(ACTION_FF, "name2", R.drawable.ic_media_ff_grey);
        PlaybackState.CustomAction.Builder actionBuilderNext =  new PlaybackState.CustomAction.Builder(ACTION_NEXT, "name3", R.drawable.ic_media_next_grey);
        
    	// A new list is built on each call, in the order rewind, fast-forward, next.
    	ArrayList<PlaybackState.CustomAction> actions = new ArrayList<PlaybackState.CustomAction>();
    	actions.add(actionBuilderRew.build());
    	actions.add(actionBuilderFF.build());
    	actions.add(actionBuilderNext.build());

		return actions;
    }
    
	public static boolean isCarUiMode(Context context) {
		boolean result;
		UiModeManager uiModeManager = (UiModeManager)context.getSystemService(Context.UI_MODE_SERVICE);
        // Only UI_MODE_TYPE_CAR counts; every other mode type returns false, and each call logs
        // which case applied.
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR) {
            LOG.i(AndroidAuto.class, "Running in Car mode");
            result = true;
        } else {
            LOG.i(AndroidAuto.class, "Running in non-Car mode");
            result = false;
        }
        return result;
	}
}
