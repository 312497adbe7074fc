/*
 * Base for headset button behaviours, each with a label for event text and an action to run; make
 * builds one from a preference id.
 */
package com.welrifen.mediaplayer.headset.buttons;

import android.content.Context;

abstract class ButtonAction {

	protected Context context;
	
	ButtonAction(Context context) {
		this.context = context;
	}
	
	abstract String getAction();
	protected abstract void handleAction();

	// The action id is the value stored in the headset button preferences
	static ButtonAction make(Context context, int action) {
		ButtonAction ba = null;
		// Ids 0 to 3 map to rewind, play/pause, fast forward and next; any other id returns null.
		switch (action) {
			case 1:
				ba = new ButtonActionPlayPause(context);
				break;
			case 2:
				ba = new ButtonActionFastForward(context);
				break;
			case 0:
				ba = new ButtonActionRewind(context);
				break;
			case 3:
				ba = new ButtonActionNext(context);
				break;
		}
		return ba;
	}
}
