/*
 * Turns media-button key events into numbered actions for HeadsetButtons, passed along with a
 * shared observer list. handleEvent first runs the ignoreButtonPress filters: null event, legacy
 * lock-screen events, headset binding off, app not started and phone calls. On key down it drops
 * presses within 500 ms of the previous down, then maps the play/pause family, next, previous,
 * rewind and fast forward to action codes. On key up it uses the hold time to detect a long press
 * of next. The last down time is static, so every handler instance shares it.
 */
package com.welrifen.mediaplayer.headset;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.welrifen.activity.eventlog.EventLogAdapter;
import com.welrifen.core.CallStateListener;
import com.welrifen.core.WelriFenService;
import com.welrifen.core.Flurry;
import com.welrifen.core.RssManager;
import com.welrifen.mediaplayer.headset.buttons.HeadsetButtons;
import com.welrifen.mediaplayer.mediasession.MediaSessionAdapter;
import com.welrifen.mediaplayer.mediasession.legacy.LockScreen;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observers;
import com.welrifen.util.LOG;

public class HeadsetButtonEventHandler {
    /**
     * Minimum gap between two key-down events; a down arriving sooner after the previous one is
     * dropped.
     */
    private static final long BUTTON_PRESS_QUIET_PERIOD_MILLIS = 500;

    /**
     * Play/pause presses arriving within this many milliseconds of the last Bluetooth connect
     * recorded by HeadsetPlugBroadcastReceiver are dropped.
     */
    private static final int BLUETOOTH_CONNECT_QUIET_PERIOD_MILLIS = 2000;

    /**
     * A key up counts as a long press only when held strictly longer than this and strictly
     * shorter than DOWN_DURATION_MAX_MILLIS. For example, a 700 ms hold qualifies, while 500 ms or
     * 2000 ms does not.
     */
    protected static final long DOWN_DURATION_MILLIS = 500;
    private static final long DOWN_DURATION_MAX_MILLIS = 2000;

    private static Observers<BaseEvent<?>> observers = new Observers<BaseEvent<?>>("MediaButton");
    /**
     * Zero means no down has been recorded yet, which disables the quiet-period check for the
     * first press.
     */
    private static long lastDownTime = 0;

    /** Enable other classes to observe headset events. */
    public static Observers<BaseEvent<?>> getObservers() {
        return observers;
    }

    long getLastDownTime() {
        return lastDownTime;
    }

    void setLastDownTime(long lastDownTime) {
        HeadsetButtonEventHandler.lastDownTime = lastDownTime;
    }

    public void handleEvent(Class clazz, Context context, KeyEvent event) {
        if (ignoreButtonPress(context, event)) return;

        LOG.i(this, clazz.getSimpleName() + " - received headset button event: " + event.toString());

        int keyCode = event.getKeyCode();
        int action = event.getAction();
        long eventTime = event.getEventTime();

        if (action == KeyEvent.ACTION_DOWN) {
            boolean ignoreDownPress = ignoreDownPressesTooCloseTogether(eventTime);
            // The down time is recorded even for ignored presses, so the window keeps sliding.
            // Downs at 1000, 1400 and 1800 are 400 ms apart each, so both the second and third are
            // dropped.
            setLastDownTime(eventTime);

            if (ignoreDownPress) {
                String message = "Ignoring headset button press within quiet period of 500ms";
                EventLogAdapter.addEntry(message);
                LOG.i(this, message);
                return;
            }

            switch(keyCode) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    // When the app is not initialized, reaching here means the
                    // start-on-button-press preference let the event through the filter. The press
                    // is then sent as an intent to WelriFenService instead of to HeadsetButtons.
                    if (isRssManagerInitialized()) {
                        if (!ignoreButtonPressImmediatelyAfterBluetoothConnect()) {
                            doNext(2);
                        }
                    } else {
                        Flurry.onEvent("Never happens, play/pause when RssManager not initialized");
                        Intent launchServiceIntent = new Intent(context, WelriFenService.class);
                        launchServiceIntent.setAction("com.torvenex.android.welrifen.togglepause");
                        context.startService(launchServiceIntent);
                    }
                    break;

                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    doNext(4);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    doNext(0);
                    break;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    doNext(1);
                    break;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    doNext(3);
                    break;
            }

        } else if (action == KeyEvent.ACTION_UP) {
            // Hold time is the gap from the most recent recorded down of any key to this up.
            long downDuration = eventTime - getLastDownTime();
            LOG.i(this, "Button press duration: " + downDuration + "ms");
            if (downDuration > DOWN_DURATION_MILLIS && downDuration < DOWN_DURATION_MAX_MILLIS) {
                switch(keyCode) {
                    // Long press of next
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        doNext(5);
                        // Recording the up time as the last down means a down arriving within 500
                        // ms after a long press of next is dropped as too close.
                        setLastDownTime(eventTime);
                        break;
                }
            }
        }
    }

    protected void doNext(int headsetButtonNext) {
        HeadsetButtons.instance().handleEvent(observers, headsetButtonNext);
    }

    protected boolean ignoreButtonPress(Context context, KeyEvent event) {
        // Filters run in order and the first match wins, each logging its reason.
        if (event == null) return true;
        // Ignore lock screen events when the legacy media session is in use
        if (!MediaSessionAdapter.USE_MODERN_MEDIA_SESSION &&
                HeadsetEvent.isLockScreenEvent(event) && !LockScreen.isLockScreenEnabled(context)) {
            LOG.i(this, "MediaButton: Ignoring because it is a lock screen event");
            return true;
        }

        if (!MediaSessionAdapter.isBindToHeadset(context)) {
            LOG.i(this, "MediaButton: Ignoring because headset adapter is not enabled");
            return true;
        }

        // An uninitialized app is let through only when the start-on-button-press preference is
        // on; it defaults to off.
        if (!isRssManagerInitialized() && !isStartApplicationOnButtonPress(context)) {
            LOG.i(this, "MediaButton: Ignoring because RssManager is not initialized");
            return true;
        }

        // If phone is off hook(2) or ringing(1), ignore button press
        int callState = CallStateListener.getRememberedState();
        if (callState == TelephonyManager.CALL_STATE_RINGING || callState == TelephonyManager.CALL_STATE_OFFHOOK) {
            LOG.i(this, "MediaButton: Ignoring because phone is ringing or on-hook");
            return true;
        }

        // Even after the call has ended, presses stay ignored while CallStateListener reports
        // playback paused by call activity.
        if (callState == TelephonyManager.CALL_STATE_IDLE && CallStateListener.isPausedFromCallActivity()) {
            LOG.i(this, "MediaButton: Ignoring because we are paused from call activity");
            return true;
        }

        return false;
    }

    boolean ignoreDownPressesTooCloseTogether(long eventTime) {
        // With a last down at 10000, an event at 10300 gives 300 < 500 and is ignored, while an
        // event at 10600 gives 600 and is accepted.
        boolean ignore = (lastDownTime != 0 && eventTime - lastDownTime < BUTTON_PRESS_QUIET_PERIOD_MILLIS);
        return ignore;
    }

    protected boolean isRssManagerInitialized() {
        return RssManager.isInitialized();
    }

    protected static boolean ignoreButtonPressImmediatelyAfterBluetoothConnect() {
        long millisSinceLastBluetoothConnect = HeadsetPlugBroadcastReceiver.getMillisSinceLastBluetoothConnect();
        // Before any Bluetooth connect, lastBluetoothConnect is 0, so the elapsed time equals the
        // current epoch millis and the press is processed.
        boolean ignore = millisSinceLastBluetoothConnect < BLUETOOTH_CONNECT_QUIET_PERIOD_MILLIS;
        if (ignore) {
            // Ignored presses are announced to observers as a BUTTON_PRESS headset event, not only
            // logged.
            observers.notifyObservers(new HeadsetEvent(HeadsetEvent.EventType.BUTTON_PRESS, "Ignoring button within quiet period: " + millisSinceLastBluetoothConnect));
        } else {
            LOG.i(HeadsetButtonEventHandler.class, "HeadsetButton: Processing play/pause, outside of connect quiet period: " + millisSinceLastBluetoothConnect);
        }
        return ignore;
    }

    private static boolean isStartApplicationOnButtonPress(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("media_player_start_application_on_button_press", false);
    }

}
