/*
 * Turns hardware media-button broadcasts into player commands. onReceive checks, in order, the
 * headset preference, whether RssManager is ready or a press may start the app, the call state
 * remembered by CallStateListener, and then the key event itself. Only after those checks does it
 * dispatch to the do* helpers, which drive the MediaPlayerController singleton. The static
 * lastDownTime and goingDown fields carry press state from a key-down broadcast to the following
 * key-up. registerMediaButtonIntentReceiver registers the receiver with AudioManager through
 * reflection.
 */
package com.torvenex.android.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.torvenex.android.welrifen.WelriFenService;
import com.torvenex.android.mediaplayer.MediaPlayerController;
import com.torvenex.android.util.ApiCompatibility;
import com.torvenex.android.util.LOG;
import com.torvenex.rss.MessageIDs;
import com.torvenex.rss.RssManager;

import java.lang.reflect.Method;

public class MediaButtonBroadcastReceiver extends BroadcastReceiver implements MessageIDs {

	private static final String RECEIVER_PACKAGE = "com.torvenex.android.applications.welrifen.v1_0";
	private static final String RECEIVER_CLASS = "com.torvenex.android.receivers.MediaButtonBroadcastReceiver";

	/**
	 * Static because each broadcast may be delivered to a fresh receiver instance, and the down
	 * time must survive until the matching key-up broadcast.
	 */
	private static long lastDownTime = 0;
	/**
	 * True from the first ACTION_DOWN of a press until the next non-down event, so repeated down
	 * events while a button is held trigger only one action.
	 */
	private static boolean goingDown = false;
	
	/**
	 * Defaults to true, so the button is handled unless the user turns it off;
	 * registerMediaButtonIntentReceiver checks it too.
	 */
	private static boolean isEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				"media_player_bind_headset_button", true);
	}
	
	private static boolean isStartApplicationOnButtonPress(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				"media_player_start_application_on_button_press", false);
	}
	 
	@Override
	public void onReceive(Context context, Intent intent) {
			
		// Returning here or at the other early exits skips abortBroadcast, so the event still
		// reaches other receivers.
		if (!isEnabled(context)) return;
		
		// When start-on-press is allowed, an uninitialized app falls through, and doPlayPause then
		// starts the service instead of calling the controller.
		if (!RssManager.isInitialized() && !isStartApplicationOnButtonPress(context)) return;

		int callStateListenerRememberedCallState = CallStateListener.getRememberedState();

		if (callStateListenerRememberedCallState == TelephonyManager.CALL_STATE_RINGING 
				|| callStateListenerRememberedCallState == TelephonyManager.CALL_STATE_OFFHOOK) 
		{
			LOG.i(this, "MediaButton: Ignoring because phone is ringing or on-hook");
			return;
		}
		
		// After the call ends, presses are still dropped for as long as CallStateListener reports
		// a pause made during the call.
		if (callStateListenerRememberedCallState == TelephonyManager.CALL_STATE_IDLE 
			&& CallStateListener.isPausedFromCallActivity()) 
		{
			LOG.i(this, "MediaButton: Ignoring because we are paused from call activity");
			return;
		}
		
		KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

		if (keyEvent == null) return;

		final int keyCode = keyEvent.getKeyCode();
		final int action = keyEvent.getAction();
		final long eventTime = keyEvent.getEventTime();

		// Example: a down at 1000 ms, repeated downs at 1050 and 1100 ms, and an up at 1600 ms
		// give one action, on the 1000 ms down.
		if (action == KeyEvent.ACTION_DOWN)
		{
			if (!goingDown)
			{
				lastDownTime = eventTime;
				goingDown = true;
				// Next and previous map to the controller's fastForward and rewind; the
				// fast-forward and rewind keys are only logged.
				switch (keyCode)
				{
					case KeyEvent.KEYCODE_HEADSETHOOK:
					case ApiCompatibility.KEYCODE_MEDIA_PLAY:
					case ApiCompatibility.KEYCODE_MEDIA_PAUSE:
					case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
						doPlayPause(keyCode, context);
						break;

					case KeyEvent.KEYCODE_MEDIA_NEXT:
						doFastForward(keyCode);
						break;

					case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
						doRewind(keyCode);
						break;

					case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
						logEvent(keyCode, "NOTHING YET");
						break;

					case KeyEvent.KEYCODE_MEDIA_REWIND:
						logEvent(keyCode, "NOTHING YET");
						break;
				}
			}
		}
		else
		{
			// Any non-down action, usually ACTION_UP, ends the press, so the next down is
			// dispatched again.
			goingDown = false;
			
			// a long press on "next" skips to the next item
			if (eventTime - lastDownTime > 500 && keyCode == KeyEvent.KEYCODE_MEDIA_NEXT)
			{
				doNext(keyCode);
			}
		}
		
		// Consumes ordered broadcasts so lower-priority receivers do not also react, even when the
		// key code matched no case.
		if (isOrderedBroadcast()) 
    	{
    		abortBroadcast();
    	}
		
	}

	/**
	 * Ends the current item through finishPlay(true); nothing happens before RssManager is
	 * initialized.
	 */
	private void doNext(final int keyCode) {
		logEvent(keyCode, "PLAY_PAUSE");
		if (RssManager.isInitialized()) {
			MediaPlayerController.instance().finishPlay(true);
		}
		
	}

	/**
	 * Without an initialized RssManager, shows a toast and sends the togglepause action to
	 * WelriFenService.
	 */
	private void doPlayPause(final int keyCode, Context context) {
		logEvent(keyCode, "PLAY_PAUSE");
		if (RssManager.isInitialized()) {
			MediaPlayerController.instance().playOrPauseCurrent();
		}
		else {
			Toast.makeText(context, "Starting WelriFen media player", Toast.LENGTH_SHORT).show();
			Intent service = new Intent(context, WelriFenService.class);
			service.setAction("com.torvenex.android.welrifen.togglepause");
			context.startService(service);
		}
	}

	/**
	 * Acts only while the controller reports PLAYING; doFastForward uses the same guard.
	 */
	private void doRewind(final int keyCode) {
		logEvent(keyCode, "REW");
		if (RssManager.isInitialized() && MediaPlayerController.instance().getState() == MediaPlayerController.PlayState.PLAYING) {
			MediaPlayerController.instance().rewind();
		}
	}

	private void doFastForward(final int keyCode) {
		logEvent(keyCode, "FF");
		if (RssManager.isInitialized() && MediaPlayerController.instance().getState() == MediaPlayerController.PlayState.PLAYING) {
			MediaPlayerController.instance().fastForward();
		}
	}

	private void logEvent(int keyCode, String action) {
		LOG.i(this, "MediaButton [keyCode: " + getKeyEventDesc(keyCode) + "] [action: " + action + "]");
	}

	/**
	 * Keys with no case here, such as the headset hook, are logged as "Unknow keycode" followed by
	 * the number.
	 */
	private String getKeyEventDesc(int keyCode) {
		String desc;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			desc = "KEYCODE_MEDIA_PLAY_PAUSE";
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			desc = "KEYCODE_MEDIA_NEXT";
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			desc = "KEYCODE_MEDIA_PREVIOUS";
			break;
		case KeyEvent.KEYCODE_MEDIA_REWIND:
			desc = "KEYCODE_MEDIA_REWIND";
			break;
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			desc = "KEYCODE_MEDIA_FAST_FORWARD";
			break;
		default:
			desc = "Unknow keycode: " + keyCode;
			break;
		}
		return desc;
	}

	/**
	 * Does nothing below SDK 8 or when the headset preference is off.
	 */
	public static void registerMediaButtonIntentReceiver(Context context) {
		if (!isEnabled(context)) return;
		
		if (!ApiCompatibility.isVersionAtLeast(ApiCompatibility.SDK_VERSION_8_FROYO_2_2)) return;
		
		LOG.i(MediaButtonBroadcastReceiver.class, "Registering media button receiver");
		
		AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		ComponentName componentName = new ComponentName(RECEIVER_PACKAGE, RECEIVER_CLASS);
		
		Method mRegisterMediaButtonEventReceiverMethod;
		// Looked up by reflection, so a missing method or any other failure is only logged.
		try {
			mRegisterMediaButtonEventReceiverMethod = AudioManager.class.getMethod("registerMediaButtonEventReceiver", ComponentName.class);
			mRegisterMediaButtonEventReceiverMethod.invoke(mAudioManager, componentName);
		} catch (Exception e) {
			LOG.e(MediaButtonBroadcastReceiver.class, e.getMessage());
		}
		
	}
	
}
