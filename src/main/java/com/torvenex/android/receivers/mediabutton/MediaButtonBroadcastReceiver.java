/*
 * Turns headset and lock-screen media key broadcasts into button codes for MediaButtons. onReceive
 * first drops events that ignoreButtonPress rejects, then filters down presses through a static
 * last-down time and a goingDown flag, maps the key code to a button, and treats a late release of
 * the next key as a long press. Those two statics are shared by every instance, subclasses
 * included. registerMediaButtonIntentReceiver hooks this class up to AudioManager and, when
 * allowed, to a RemoteControl.
 */
package com.torvenex.android.receivers.mediabutton;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.welrifen.core.RssManager;
import com.torvenex.android.welrifen.WelriFenService;
import com.torvenex.android.welrifen.Flurry;
import com.torvenex.android.mediaplayer.RemoteControl;
import com.torvenex.android.receivers.CallStateListener;
import com.torvenex.android.receivers.HeadsetPlugBroadcastReceiver;
import com.torvenex.android.util.LOG;
import com.torvenex.android.util.apicompatibility.ApiCompatibility;
import com.torvenex.rss.MessageIDs;

/**
 * Receives broadcasts from headset media buttons.
 *
 */
public class MediaButtonBroadcastReceiver extends BroadcastReceiver implements MessageIDs {
    /**
     * Play/pause presses this soon after a bluetooth connect are ignored.
     */
	private static final int BLUETOOTH_CONNECT_QUIET_PERIOD_MILLIS = 2000;

    /**
     * Minimum amount of time between down button presses to trigger action.
     */
	static final long BUTTON_PRESS_QUIET_PERIOD_MILLIS = 500L;

	/**
	 * Event time of the last down press that got past the goingDown check, whether or not it was
	 * then ignored.
	 */
	private static long lastDownTime = 0;
	/**
	 * True from a down press until the next non-down action; further downs in between are dropped
	 * without touching lastDownTime.
	 */
	private static boolean goingDown = false;
	
	static long getLastDownTime() {
		return lastDownTime;
	}
	
	static void setLastDownTime(long lastDownTime) {
		MediaButtonBroadcastReceiver.lastDownTime = lastDownTime;
	}

	static void resetGoingDown() {
		MediaButtonBroadcastReceiver.goingDown = false;
	}
	
	private static boolean isEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("media_player_bind_headset_button", true);
	}

	private static boolean isStartApplicationOnButtonPress(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("media_player_start_application_on_button_press", false);
	}

	private static boolean isLockScreenEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("lock_screen_enabled", true);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		KeyEvent keyEvent = getEvent(intent);
		
		if (ignoreButtonPress(context, keyEvent)) {
			return;
		}
		
		int keyCode = keyEvent.getKeyCode();
		int keyAction = keyEvent.getAction();

		long keyEventTime = keyEvent.getEventTime();

		switch (keyAction) {
		case KeyEvent.ACTION_DOWN:
			if (goingDown) {
				//Avoid double taps
				break;
			} else {
				// Checked before the time is overwritten, so the quiet period runs from the latest
				// down, not the latest accepted one: last down at 1000 and this one at 1300 gives
				// 300 < 500, so it is ignored, lastDownTime becomes 1300, and a press at 1900
				// passes.
				boolean ignoreButtonDown = ignoreDownPressesTooCloseTogether(keyEventTime);
						
				//Update time anyway to avoid press-ups
				setLastDownTime(keyEventTime);
				
				goingDown = true;
				
				if (ignoreButtonDown) {
					LOG.i(this, "MediaButton: Ignoring because it is within quiet period of " + BUTTON_PRESS_QUIET_PERIOD_MILLIS + "ms");
					// Returning here, rather than breaking, skips abortBroadcast, so an ignored
					// press is left to other receivers.
					return;
				}
			}
			
			switch (keyCode) {
			case KeyEvent.KEYCODE_MEDIA_NEXT: {
				MediaButtons.instance().handleEvent(MediaButtons.HEADSET_BUTTON_NEXT);
				break;
			}
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
				MediaButtons.instance().handleEvent(MediaButtons.HEADSET_BUTTON_PREVIOUS);
				break;
			}
			case KeyEvent.KEYCODE_MEDIA_PLAY:
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case 79: {
				// Play/pause keys are gated further: with the core manager up, a press inside the
				// bluetooth quiet period is dropped; without it, the service is started with the
				// togglepause action.
				boolean isRssInitialized = isRssManagerInitialized();
				if (isRssInitialized) {
					boolean ignoreButtonPress = ignoreButtonPressImmediatelyAfterBluetoothConnect();
					
					if (!ignoreButtonPress) {
						MediaButtons.instance().handleEvent(MediaButtons.HEADSET_BUTTON_PLAY_PAUSE);
					}
				} else {
					Flurry.onEvent("Never happens, play/pause when RssManager not initialized");
					Intent i = new Intent(context, WelriFenService.class);
					i.setAction("com.torvenex.android.welrifen.togglepause");
					context.startService(i);
				}
				break;
			}
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
				MediaButtons.instance().handleEvent(MediaButtons.HEADSET_BUTTON_FAST_FORWARD);
				break;
			}
			case KeyEvent.KEYCODE_MEDIA_REWIND: {
				MediaButtons.instance().handleEvent(MediaButtons.HEADSET_BUTTON_REWIND);
				break;
			}
			case KeyEvent.KEYCODE_MEDIA_STOP:
			default: {
				break;
			}
			}
			break;
		default:
			// Any non-down action counts as a release. A next key released more than 500 ms after
			// the last down, e.g. down at 2000 and up at 2600, fires the long-next code, in
			// addition to the next code already fired on the down.
			goingDown = false;
			
			if (keyEventTime - getLastDownTime() > BUTTON_PRESS_QUIET_PERIOD_MILLIS) {
				if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
					MediaButtons.instance().handleEvent(MediaButtons.HEADSET_BUTTON_NEXT_LONG);
				}
			}
			break;
		}		

		// Only ordered broadcasts can be aborted; this stops lower-priority receivers from also
		// acting on a handled key.
		if (isOrderedBroadcast()) {
			abortBroadcast();
		}
	}

	/**
	 * Compares the time since the last bluetooth connect, taken from HeadsetPlugBroadcastReceiver,
	 * with 2000 ms: 1500 ms ignores the press and 2500 ms processes it, and both outcomes are
	 * logged.
	 */
	protected static boolean ignoreButtonPressImmediatelyAfterBluetoothConnect() {
		long millisSinceLastBluetoothConnect = HeadsetPlugBroadcastReceiver.getMillisSinceLastBluetoothConnect();

		boolean ignoreButtonPress = (millisSinceLastBluetoothConnect < BLUETOOTH_CONNECT_QUIET_PERIOD_MILLIS);
		
		if (ignoreButtonPress) {
			LOG.i(MediaButtonBroadcastReceiver.class, "MediaButton: Ignoring play/pause, within connect quiet period: " + millisSinceLastBluetoothConnect);
		} else {
			LOG.i(MediaButtonBroadcastReceiver.class, "MediaButton: Processing play/pause, outside of connect quiet period: " + millisSinceLastBluetoothConnect);
		}
		return ignoreButtonPress;
	}

	protected boolean isRssManagerInitialized() {
		return RssManager.isInitialized();
	}

	/**
	 * Null when the intent carries no key event, which ignoreButtonPress then rejects.
	 */
	protected KeyEvent getEvent(Intent intent) {
		return (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
	}

	/**
	 * Checks in order: a null event is ignored; a lock-screen tap is ignored when the lock-screen
	 * preference is off; then the headset binding preference; then an uninitialized core manager
	 * unless start-on-press is set; finally the remembered call state, ignoring ringing, off-hook,
	 * or idle while still paused by call activity.
	 */
	protected boolean ignoreButtonPress(Context context, KeyEvent keyEvent) {
		boolean ignore = false;

		if (keyEvent != null) {
			if (isLockScreen(keyEvent) && !isLockScreenEnabled(context)) {
				LOG.i(this, "MediaButton: Ignoring because lock screen buttons are disabled");
				ignore = true;
			} else if (!isEnabled(context)) {
				ignore = true;
			} else if (!isRssManagerInitialized() && !isStartApplicationOnButtonPress(context)) {
				ignore = true;
			} else {
				int remembered = CallStateListener.getRememberedState();

				if (remembered == TelephonyManager.CALL_STATE_RINGING || remembered == TelephonyManager.CALL_STATE_OFFHOOK) {
					LOG.i(this, "MediaButton: Ignoring because phone is ringing or on-hook");
					ignore = true;
				} else if (remembered == TelephonyManager.CALL_STATE_IDLE && CallStateListener.isPausedFromCallActivity()) {
					LOG.i(this, "MediaButton: Ignoring because we are paused from call activity");
					ignore = true;
				}
			}
		} else {
			ignore = true;
		}

		return ignore;
	}

	/**
	 * A zero lastDownTime means no earlier press, so the first press always passes.
	 */
	boolean ignoreDownPressesTooCloseTogether(long keyEventTime) {
		return lastDownTime != 0L && keyEventTime - lastDownTime < BUTTON_PRESS_QUIET_PERIOD_MILLIS;
	}

	/**
	 * Lock screen button tap (only) events come through with all 0 attributes
	 * @param keyEvent
	 * @return true if the event has the attributes of a lock screen play/pause tap
	 */
	public boolean isLockScreen(KeyEvent keyEvent) {
	    return keyEvent.getDownTime() == 0L &&
	    		keyEvent.getEventTime() == 0L &&
	    		keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
	    		keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE &&
	    		keyEvent.getRepeatCount() == 0 &&
	    		keyEvent.getMetaState() == 0 &&
	    		keyEvent.getDeviceId() == -1 &&
	    		keyEvent.getScanCode() == 0 &&
	    		keyEvent.getFlags() == 0;
	}

	/**
	 * Does nothing when the headset binding preference is off. The RemoteControl registration also
	 * needs API 14 or later, a non-null remoteControl and the lock-screen preference on, and
	 * reuses the same component name.
	 */
	@SuppressLint("NewApi")
	public static void registerMediaButtonIntentReceiver(Context context, RemoteControl remoteControl) {
		if (isEnabled(context)) {
			LOG.i(MediaButtonBroadcastReceiver.class, "Registering media button receiver");
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			ComponentName componentName = new ComponentName(context.getPackageName(), MediaButtonBroadcastReceiver.class.getName());
			audioManager.registerMediaButtonEventReceiver(componentName);
			
			if (ApiCompatibility.isVersionAtLeast(14)) {
				if (remoteControl != null) {
					if (isLockScreenEnabled(context)) {
						remoteControl.register(context, componentName, audioManager);
					}
				}
			}
		}
	}
}
