/*
 * Keeps the base GestureListener's left-fling handling by overriding it only to call super.
 */
package com.torvenex.android.gestures;

import android.view.MotionEvent;

public class AddFeedGestureListener extends GestureListener {

  @Override
  protected boolean onLeftFling(MotionEvent e1, MotionEvent e2) {
    //do nothing here
    return super.onLeftFling(e1, e2);
  }
}
