package com.torvenex.android.gestures;

import android.view.MotionEvent;

/**
 * Swallows left flings so the base listener's left-fling handling never runs here.
 */
public class ChannelListGestureListener extends GestureListener {
    @Override
    protected boolean onLeftFling(MotionEvent e1, MotionEvent e2) {
        return true; //signals we are handling here and do not want the super called
    }
}
