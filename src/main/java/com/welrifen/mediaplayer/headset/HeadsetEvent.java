/*
 * Carries a headset connect, disconnect or button-press notification to observers. It also
 * recognises the synthetic key event shape that is treated as a lock-screen press.
 */
package com.welrifen.mediaplayer.headset;

import android.view.KeyEvent;

import com.welrifen.observers.BaseEvent;

/** Observable event that listeners can bind to. */
public class HeadsetEvent extends BaseEvent<Object> {
    public enum EventType {CONNECT, DISCONNECT, BUTTON_PRESS};
    public EventType eventType;
    public String message;

    public HeadsetEvent(EventType eventType, String message) {
        // Both base values are null; the payload travels in the public eventType and message
        // fields.
        super(null, null);
        this.eventType = eventType;
        this.message = message;
    }

    static boolean isLockScreenEvent(KeyEvent keyEvent) {
        // True only when every field matches: an ACTION_DOWN of play/pause, zero down and event
        // times, zero repeat count, meta state, scan code and flags, and a device id of -1.
        return keyEvent.getDownTime() == 0 && keyEvent.getEventTime() == 0 && keyEvent.getAction() == KeyEvent.ACTION_DOWN
                && keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && keyEvent.getRepeatCount() == 0 && keyEvent.getMetaState() == 0
                && keyEvent.getDeviceId() == -1 && keyEvent.getScanCode() == 0 && keyEvent.getFlags() == 0;
    }
}
