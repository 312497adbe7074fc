package com.torvenex.android.receivers.mediabutton;

import android.content.Context;

/**
 * Action bound to a headset button; the id comes from user preferences and is mapped in make.
 */
public abstract class ButtonAction {

	protected Context context;

	public ButtonAction(Context c) {
		this.context = c;
	}

	/**
	 * Creates the action for an action id stored in the headset button preferences.
	 * Returns null for an unknown id.
	 */
	public static ButtonAction make(Context c, int actionId) {
		ButtonAction a = null;
		// Ids 0 to 3 map to rewind, play/pause, fast forward and next; any other id leaves null,
		// which handleEvent would dereference.
		switch (actionId) {
			case 0:
				a = new ButtonActionRewind(c);
				break;
			case 1:
				a = new ButtonActionPlayPause(c);
				break;
			case 2:
				a = new ButtonActionFastForward(c);
				break;
			case 3:
				a = new ButtonActionNext(c);
				break;
		}
		
		return a;
	}

	public abstract String getAction();

	protected abstract void handleAction();
	
}
