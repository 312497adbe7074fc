/*
 * Turns horizontal flings into actions: onFling checks the start and end events against a distance
 * and a velocity threshold, then sends leftward flings to onLeftFling and rightward ones to
 * onRightFling. The left hook does nothing by default. A right fling with little vertical drift
 * finishes the activity stored by initialize, so initialize must run before a right fling arrives.
 */
package com.torvenex.android.gestures;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.welrifen.util.LOG;

public class GestureListener extends GestureDetector.SimpleOnGestureListener {

	protected Activity callingActivity;
	protected ListAdapter listAdapter;
	protected View view;
	
	protected void initialize(Activity callingActivity, ListAdapter listAdapter, View view) {
		this.callingActivity=callingActivity;
		this.listAdapter=listAdapter;
		this.view=view;
	}
	
	private static final int FLING_MIN_DISTANCE = 80;	
	private static final int FLING_THRESHOLD_VELOCITY = 200;
	private static final float MAX_FLING_DISTANCE_VERTICAL = FLING_MIN_DISTANCE;
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean usedFlingEvent = false;
		if (e1 != null && e2 != null) {
			// The distance is positive when the finger moved left: a start x of 300 and an end x
			// of 200 give 100, which counts as a left fling if the absolute velocityX exceeds 200.
			float flingDistanceLeft = e1.getX() - e2.getX();
			if (flingDistanceLeft > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_THRESHOLD_VELOCITY) {
				LOG.i(this, "Flinging left - distance: " + flingDistanceLeft + " velocity: " + velocityX);
				usedFlingEvent = onLeftFling(e1, e2);
			} else 
				if (-1*flingDistanceLeft > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_THRESHOLD_VELOCITY) {
					LOG.i(this, "Flinging right - distance: " + flingDistanceLeft + " velocity: " + velocityX);
					usedFlingEvent = onRightFling(e1,e2);
				}
		} else {
			LOG.w(this, "One of the gesture motion events is null, e1: " + e1 +", e2: "+ e2);
		}
		return usedFlingEvent;
	}
	protected boolean onLeftFling(MotionEvent e1, MotionEvent e2) { return false; }
	protected boolean onRightFling(MotionEvent e1, MotionEvent e2) { 
		float flingDistanceVertical = e1.getY() - e2.getY();
		LOG.i(this, "Flinging vertical distance: " + flingDistanceVertical);
		boolean usedFlingEvent = false;
		// The vertical drift may be at most 80, the same as the minimum horizontal distance; a
		// drift of 90 drops the fling and returns false.
		if (Math.abs(flingDistanceVertical) > MAX_FLING_DISTANCE_VERTICAL) {
			LOG.i(this, "Vertical fling to large, ignoring fling");
		} else {
			callingActivity.finish();
			usedFlingEvent = true;
		}
		return usedFlingEvent;
	}
	
}
