/*
 * Maps a button type to the matching WidgetButton subclass and maps numeric ids back to types; the
 * Lollipop flag reaches only the play/pause button.
 */
package com.welrifen.widget;

import android.content.Context;

public class WidgetButtonFactory {
	public static enum WidgetButtonTypes { 
		REWIND(0)  ,
		PLAY_PAUSE(1),
		FAST_FORWARD(2),
		NEXT(3),
		CLOSE(4);
		
		private int id;
		private WidgetButtonTypes(int id) { this.id = id; }
		
		/**
		 * Get the type given its id.
		 * @param id The id.
		 * @return The type, or null if none are found.
		 */
		public static WidgetButtonTypes getType(int id) {
			// Scans every constant and returns the first one whose id matches, so an unknown id
			// such as 7 returns null.
			WidgetButtonTypes returnVal = null;
			
			for(WidgetButtonTypes type : WidgetButtonTypes.values()) {
				if(type.id == id) {
					returnVal = type;
					break;
				}
			}
			
			return returnVal;
		}
	}
	
	private WidgetButtonFactory() {
	}
	
	public static WidgetButton createWidgetButton(WidgetButtonTypes widgetButtonType, Context context, boolean applyLollipopTheme) {
		WidgetButton returnVal = null;
		
		// A null type makes the switch throw NullPointerException; each of the five constants has
		// a case, so any non-null type yields a button.
		switch(widgetButtonType) {
		case PLAY_PAUSE:
			returnVal = new PlayPauseButton(context, applyLollipopTheme);
			break;
			
		case REWIND:
			returnVal = new RewindButton(context);
			break;
			
		case NEXT:
			returnVal = new NextButton(context);
			break;
		
		case FAST_FORWARD:
			returnVal = new FFButton(context);
			break;
			
		case CLOSE:
			returnVal = new CloseButton(context);
			break;
		}
		
		return returnVal;
	}
}
