/*
 * Singleton that maps the six headset button codes to actions chosen in preferences.
 * loadButtonHandlers reads each button's stored action id, builds the action through
 * ButtonAction.make and caches it by code; handleEvent then looks up the cached action, logs it
 * and runs it. loadButtonHandlers must run before any handleEvent call, and calling it again
 * replaces the whole map so changed preferences take effect.
 */
package com.torvenex.android.receivers.mediabutton;

import android.content.Context;

import com.torvenex.android.util.LOG;
import com.torvenex.android.util.PreferenceUtil;

import java.util.HashMap;

public class MediaButtons {

	private static MediaButtons mediaButtons = new MediaButtons();

	/**
	 * Button codes used as map keys; getButtonDescription reuses the matching preference keys as
	 * log text.
	 */
	protected static final int HEADSET_BUTTON_PREVIOUS = 0;
	protected static final int HEADSET_BUTTON_REWIND = 1;
	protected static final int HEADSET_BUTTON_PLAY_PAUSE = 2;
	protected static final int HEADSET_BUTTON_FAST_FORWARD = 3;
	protected static final int HEADSET_BUTTON_NEXT = 4;
	protected static final int HEADSET_BUTTON_NEXT_LONG = 5;

	private static final String HEADSET_BUTTON_PREVIOUS_PREFERENCE = "headset_button_previous";
	private static final String HEADSET_BUTTON_REWIND_PREFERENCE = "headset_button_rewind";
	private static final String HEADSET_BUTTON_PLAY_PAUSE_PREFERENCE = "headset_button_play_pause";
	private static final String HEADSET_BUTTON_FAST_FORWARD_PREFERENCE = "headset_button_fast_forward";
	private static final String HEADSET_BUTTON_NEXT_PREFERENCE = "headset_button_next";
	private static final String HEADSET_BUTTON_NEXT_LONG_PREFERENCE = "headset_button_next_long";

	private HashMap<Integer, ButtonAction> buttonHandlers;

	public static MediaButtons instance() {
		return mediaButtons;
	}

	/**
	 * The preference holds a numeric string; parseInt turns it into the id ButtonAction.make
	 * switches on, and a non-numeric value makes it throw NumberFormatException.
	 */
	private int getButtonAction(Context c, String preferenceName, String defaultValue) {
		String buttonActionString = PreferenceUtil.getApplicationPreference(c,
				preferenceName, defaultValue);
		
		int action = Integer.parseInt(buttonActionString);
		
		return action;
	}
	
	public void loadButtonHandlers(Context c) {
		this.buttonHandlers = new HashMap<Integer, ButtonAction>();
		
		// Defaults give previous and rewind id 0, play/pause 1, fast forward and next 2, long next
		// 3; for example, next with nothing stored yields ButtonAction.make(c, 2), a fast-forward
		// action, and an id outside 0 to 3 stores null.
		buttonHandlers.put(HEADSET_BUTTON_PREVIOUS, ButtonAction.make(c,
				getButtonAction(c, HEADSET_BUTTON_PREVIOUS_PREFERENCE, "0")));
		buttonHandlers.put(HEADSET_BUTTON_REWIND, ButtonAction.make(c,
				getButtonAction(c, HEADSET_BUTTON_REWIND_PREFERENCE, "0")));
		buttonHandlers.put(HEADSET_BUTTON_PLAY_PAUSE, ButtonAction.make(c,
				getButtonAction(c, HEADSET_BUTTON_PLAY_PAUSE_PREFERENCE, "1")));
		buttonHandlers.put(HEADSET_BUTTON_FAST_FORWARD, ButtonAction.make(c,
				getButtonAction(c, HEADSET_BUTTON_FAST_FORWARD_PREFERENCE, "2")));
		buttonHandlers.put(HEADSET_BUTTON_NEXT, ButtonAction.make(c,
				getButtonAction(c, HEADSET_BUTTON_NEXT_PREFERENCE, "2")));
		buttonHandlers.put(HEADSET_BUTTON_NEXT_LONG, ButtonAction.make(c,
				getButtonAction(c, HEADSET_BUTTON_NEXT_LONG_PREFERENCE, "3")));
	}

	/**
	 * Runs the action on the calling thread, using whatever the last loadButtonHandlers call
	 * stored for this code.
	 */
	public void handleEvent(int buttonCode) {
		ButtonAction action = this.buttonHandlers.get(buttonCode);
		LOG.i(this, "MediaButton [Button: " + getButtonDescription(buttonCode) + "] [action: " + action.getAction() + "]");
		action.handleAction();
	}

	/**
	 * Anything outside codes 0 to 5 gets a message carrying the raw code.
	 */
	private String getButtonDescription(int buttonCode) {
		String description = null;
		
		switch (buttonCode) {
		case HEADSET_BUTTON_PREVIOUS:
			description = HEADSET_BUTTON_PREVIOUS_PREFERENCE;
			break;
		case HEADSET_BUTTON_REWIND:
			description = HEADSET_BUTTON_REWIND_PREFERENCE;
			break;
		case HEADSET_BUTTON_PLAY_PAUSE:
			description = HEADSET_BUTTON_PLAY_PAUSE_PREFERENCE;
			break;
		case HEADSET_BUTTON_FAST_FORWARD:
			description = HEADSET_BUTTON_FAST_FORWARD_PREFERENCE;
			break;
		case HEADSET_BUTTON_NEXT:
			description = HEADSET_BUTTON_NEXT_PREFERENCE;
			break;
		case HEADSET_BUTTON_NEXT_LONG:
			description = HEADSET_BUTTON_NEXT_LONG_PREFERENCE;
			break;
		default:
			description = "Unknown button code: " + buttonCode;
		}
		
		return description;
	}

}
