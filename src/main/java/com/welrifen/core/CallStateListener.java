package com.welrifen.core;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.util.LOG;

/**
 * Pauses playback when a call rings or starts, and resumes it when the call is over if it was this
 * listener that paused it. The last call state is remembered for the headset handlers.
 */
public class CallStateListener extends PhoneStateListener {

	/**
	 * Static, so the headset handlers can read the state without this instance.
	 */
	private static int rememberedState = TelephonyManager.CALL_STATE_IDLE;
	private static boolean pausedFromCallActivity = false;

	public static int getRememberedState() {
		return rememberedState;
	}

	public static boolean isPausedFromCallActivity() {
		return pausedFromCallActivity;
	}

	public void registerCallStateListener(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		LOG.i(this, "Call state: " + state);
		rememberedState = state;
		MediaPlayerController mpc = MediaPlayerController.instance();
		if (mpc == null) {
			return;
		}
		// Ringing and off-hook can both arrive for one call; the second finds playback already
		// paused and leaves the flag set.
		if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
			// Only playback that is running is paused, so an episode the user paused is not
			// resumed after the call.
			if (mpc.getState() == MediaPlayerController.PlayState.PLAYING) {
				mpc.pause();
				pausedFromCallActivity = true;
			}
		} else if (state == TelephonyManager.CALL_STATE_IDLE && pausedFromCallActivity) {
			// The flag is cleared before resuming, so a later idle state does nothing.
			pausedFromCallActivity = false;
			mpc.playOrPauseCurrent();
		}
	}
}
