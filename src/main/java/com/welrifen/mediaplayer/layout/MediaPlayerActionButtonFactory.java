/*
 * Builds the standard more-menu actions: auto play, sleep timer, variable speed selector and the
 * show/hide media buttons toggle, in that order.
 */
package com.welrifen.mediaplayer.layout;

import com.welrifen.activity.sleeptimer.ActionSleepTimer;
import com.welrifen.core.actions.ActionAutoPlay;
import com.welrifen.core.actions.ICoreAction;
import com.welrifen.mediaplayer.variablespeed.ActionVariableSpeedSelector;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayerActionButtonFactory {

	public static List<ICoreAction> createDefaultActionButtons() {
		// A new list on each call, so one caller can change its list without affecting another's.
		List<ICoreAction> actions = new ArrayList<ICoreAction>();
		
		actions.add(new ActionAutoPlay());
		actions.add(new ActionSleepTimer());
		actions.add(new ActionVariableSpeedSelector());
		actions.add(new ActionShowMediaButtons());
		
		return actions;
	}

}
