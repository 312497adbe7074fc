/*
 * Maps each headset button code to the ButtonAction chosen in the app preferences, and runs it on
 * a press. loadButtonHandlers reads six preferences, turns each stored id into an action through
 * ButtonAction.make and keeps them in a map held by the eager singleton. handleEvent looks up the
 * code, reports a BUTTON_PRESS event to the given observers and then runs the action.
 * loadButtonHandlers must run before any handleEvent; calling it again rebuilds the map from the
 * current preferences.
 */
package com.welrifen.mediaplayer.headset.buttons;

import android.content.Context;

import com.welrifen.mediaplayer.headset.HeadsetEvent;
import com.welrifen.observers.Observers;
import com.welrifen.util.PreferenceUtil;

import java.util.HashMap;

public class HeadsetButtons {
	
	private static HeadsetButtons headsetButtons = new HeadsetButtons();

	public static HeadsetButtons instance() {
		return headsetButtons;
	}
	
    public static final int HEADSET_BUTTON_PREVIOUS = 0;
    public static final int HEADSET_BUTTON_REWIND = 1;
    public static final int HEADSET_BUTTON_PLAY_PAUSE = 2;
    public static final int HEADSET_BUTTON_FAST_FORWARD = 3;
    public static final int HEADSET_BUTTON_NEXT = 4;
    public static final int HEADSET_BUTTON_NEXT_LONG = 5;

    private static final String HEADSET_BUTTON_PREVIOUS_PREFERENCE = "headset_button_previous";
    private static final String HEADSET_BUTTON_REWIND_PREFERENCE = "headset_button_rewind";
    private static final String HEADSET_BUTTON_PLAY_PAUSE_PREFERENCE = "headset_button_play_pause";
    private static final String HEADSET_BUTTON_FAST_FORWARD_PREFERENCE = "headset_button_fast_forward";
    private static final String HEADSET_BUTTON_NEXT_PREFERENCE = "headset_button_next";
    private static final String HEADSET_BUTTON_NEXT_LONG_PREFERENCE = "headset_button_next_long";    

    /**
     * Null until loadButtonHandlers runs; keyed by the HEADSET_BUTTON_ codes 0 to 5.
     */
    private HashMap<Integer, ButtonAction> buttonHandlers;

    public void loadButtonHandlers(Context context) {
    	buttonHandlers = new HashMap<Integer, ButtonAction>();
    	
    	// The defaults trace through make as follows: previous and rewind default to 0 (rewind),
    	// play/pause to 1 (play/pause), fast forward and next to 2 (fast forward), and long next
    	// to 3 (next).
    	buttonHandlers.put(HEADSET_BUTTON_PREVIOUS, ButtonAction.make(context, getButtonAction(context, HEADSET_BUTTON_PREVIOUS_PREFERENCE, "0")));
    	buttonHandlers.put(HEADSET_BUTTON_REWIND, ButtonAction.make(context, getButtonAction(context, HEADSET_BUTTON_REWIND_PREFERENCE, "0")));
    	buttonHandlers.put(HEADSET_BUTTON_PLAY_PAUSE, ButtonAction.make(context, getButtonAction(context, HEADSET_BUTTON_PLAY_PAUSE_PREFERENCE, "1")));
    	buttonHandlers.put(HEADSET_BUTTON_FAST_FORWARD, ButtonAction.make(context, getButtonAction(context, HEADSET_BUTTON_FAST_FORWARD_PREFERENCE, "2")));
    	buttonHandlers.put(HEADSET_BUTTON_NEXT, ButtonAction.make(context, getButtonAction(context, HEADSET_BUTTON_NEXT_PREFERENCE, "2")));
    	buttonHandlers.put(HEADSET_BUTTON_NEXT_LONG, ButtonAction.make(context, getButtonAction(context, HEADSET_BUTTON_NEXT_LONG_PREFERENCE, "3")));
    }
    
    public void handleEvent(Observers observers, int buttonCode) {
		// A code with no entry, or a preference id that make did not recognise, gives null here.
		ButtonAction buttonAction = buttonHandlers.get(buttonCode);
		// Observers hear about the press before the action runs, with text such as "[Button:
		// headset_button_rewind] [action: REW]".
		observers.notifyObservers(new HeadsetEvent(HeadsetEvent.EventType.BUTTON_PRESS, "[Button: " + getButtonDescription(buttonCode) + "] [action: " + buttonAction.getAction() + "]"));
		buttonAction.handleAction();
    }
    
    private int getButtonAction(Context context, String key, String def) {
    	// The preference is stored as a string; a non-numeric value makes parseInt throw
    	// NumberFormatException.
    	return Integer.parseInt(PreferenceUtil.getApplicationPreference(context, key, def));
	}
    
	/**
	 * Returns the preference key of a known code as its description, or "Unknown button code: 9"
	 * for code 9.
	 */
	private String getButtonDescription(int code) {
		String description;
		switch (code) {
		case HEADSET_BUTTON_FAST_FORWARD:
			description = HEADSET_BUTTON_FAST_FORWARD_PREFERENCE;
			break;
		case HEADSET_BUTTON_NEXT:
			description = HEADSET_BUTTON_NEXT_PREFERENCE;
			break;
		case HEADSET_BUTTON_NEXT_LONG:
			description = HEADSET_BUTTON_NEXT_LONG_PREFERENCE;
			break;
		case HEADSET_BUTTON_PLAY_PAUSE:
			description = HEADSET_BUTTON_PLAY_PAUSE_PREFERENCE;
			break;
		case HEADSET_BUTTON_PREVIOUS:
			description = HEADSET_BUTTON_PREVIOUS_PREFERENCE;
			break;
		case HEADSET_BUTTON_REWIND:
			description = HEADSET_BUTTON_REWIND_PREFERENCE;
			break;
		default:
			description = "Unknown button code: " + code; 
		}
		
		return description;
	}
	
}
