/*
 * Holds the headset's plugged state as a single static value, starting unplugged, and logs each
 * transition with its old and new values.
 */
package com.welrifen.mediaplayer.headset;

import com.welrifen.util.LOG;

public class HeadsetState {
    static int HEADSET_UNPLUG = 0;
    /**
     * HeadsetPlugBroadcastReceiver compares this against the state extra of the wired plug
     * broadcast.
     */
    static int HEADSET_PLUG = 1;

    public enum ConnectedState { PLUGGED, UNPLUGGED }
    private static ConnectedState state = ConnectedState.UNPLUGGED;

    public static void setState(ConnectedState state) {
        LOG.i(HeadsetState.class, "Headset state changed: " + HeadsetState.state + " -> " + state);
        HeadsetState.state = state;
    }

    public static ConnectedState getState() {
        return HeadsetState.state;
    }
}
