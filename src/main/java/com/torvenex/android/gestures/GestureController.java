/*
 * Sets up fling handling for a list screen; initialize passes the activity, adapter and view to
 * gl, the listener that gd is built on, but only when enableSwiping is true.
 */
package com.torvenex.android.gestures;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ListAdapter;

/**
 * Class to implement fling gesturing.  
 */

public class GestureController {
	protected GestureListener gl = new GestureListener();
	protected GestureDetector gd = new GestureDetector(gl);
	/**
	 * This is a compile-time constant, so while it is false, initialize returns without touching
	 * gl.
	 */
	private static final boolean enableSwiping = false;
	public void initialize(Activity callingActivity, ListAdapter listAdapter, View view) {
		if (enableSwiping) {
			gl.initialize(callingActivity, listAdapter, view);
			GestureTouchListener gestureTouchListener = new GestureTouchListener(this);
		}
	}
	
}
