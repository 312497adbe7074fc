package com.torvenex.android.gestures;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * This class handles onTouch events and passes them to the gesture detector to handle.  
 */
class GestureTouchListener implements OnTouchListener {

	/**
	 * Uses the controller's shared detector, so touches and flings go through the same
	 * GestureListener.
	 */
	final GestureController gestureController;
	
	GestureTouchListener(GestureController gestureController) {
		this.gestureController = gestureController;
	}
	/* (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning the detector's result lets unhandled touches fall through to the view's normal
		// handling.
		boolean usedTouchEvent = gestureController.gd.onTouchEvent(event);
		return usedTouchEvent;
	}

}
