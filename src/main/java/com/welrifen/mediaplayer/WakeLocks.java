/*
 * Manages the wake locks held during playback. acquire takes a partial lock that keeps the CPU
 * running, plus a second lock whose type comes from the keep-screen-on setting. release frees both
 * and clears the fields. acquireTemporaryWakeLock takes a separate one-minute lock that is not
 * stored and ends only by its timeout. The setting is read at acquire time, so
 * setKeepScreenOnWhilePlaying must be called first to take effect.
 */
package com.welrifen.mediaplayer;

import android.content.Context;
import android.os.PowerManager;

import com.welrifen.util.AndroidUtil;

public class WakeLocks {

    /**
     * Milliseconds, so the temporary lock lasts one minute.
     */
    private static final long TEMPORARY_WAKE_LOCK_TIMEOUT = 60000; 

    private PowerManager.WakeLock wakeLockKeepScreenOnWhilePlaying = null;
    /**
     * Raw setting value (0 to 3), turned into a lock type by getKeepScreenOnWakeLockType.
     */
    private int keepScreenOnWhilePlaying = 0;
    private PowerManager.WakeLock wakeLockPlaying = null;
    private static final int KEEP_SCREEN_ON_WHILE_PLAYING_NOT_SET = 0;
	private static final int KEEP_SCREEN_ON_WHILE_PLAYING_DIM = 1;
	private static final int KEEP_SCREEN_ON_WHILE_PLAYING_BRIGHT = 2;
	private static final int KEEP_SCREEN_ON_WHILE_PLAYING_OFF_BUT_AWAKE = 3;

	public void setKeepScreenOnWhilePlaying(int keepScreenOnWhilePlaying) {
		this.keepScreenOnWhilePlaying = keepScreenOnWhilePlaying;
	}
	
	public void acquire(Context context) {
		acquireWakeLockKeepScreenOnWhilePlaying(context);
    	acquireWakeLockPlaying(context);
	}

	public void release() {
		releaseWakeLockKeepScreenOnWhilePlaying();
    	releaseWakeLockPlaying();
	}

    /**
     * The field is overwritten, so release only frees the lock from the latest acquire.
     */
    private void acquireWakeLockPlaying(Context context) {
        wakeLockPlaying = AndroidUtil.acquireWakeLock(context, "AudioPlayingWakeLock", 
        		PowerManager.PARTIAL_WAKE_LOCK, 
        		-1); // no timeout
    }

	private void acquireWakeLockKeepScreenOnWhilePlaying(Context context) {
		int wakelockType = getKeepScreenOnWakeLockType();
    	// -1 (setting not set or unknown) takes no screen lock and leaves the field unchanged.
    	if (wakelockType != -1)
    		wakeLockKeepScreenOnWhilePlaying = AndroidUtil.acquireWakeLock(context, "Keep screen on while playing",
			      wakelockType, 
			      -1); // no timeout
	}

    public void acquireTemporaryWakeLock(Context context) {
    	PowerManager.WakeLock tempWakeLock;
    	int wakelockType = getKeepScreenOnWakeLockType();
    	// With no screen setting a partial lock keeps the CPU awake; otherwise the configured
    	// screen lock type is used.
    	if (wakelockType == -1) {
    		tempWakeLock = AndroidUtil.acquireWakeLock(context, "Autoplay temporary wakelock",
    	                 PowerManager.PARTIAL_WAKE_LOCK, 
    	                 TEMPORARY_WAKE_LOCK_TIMEOUT); 
    	    // Not reference-counted, so a single release would end it however many times it was
    	    // acquired.
    	    tempWakeLock.setReferenceCounted(false);
    	} else {
    		tempWakeLock = AndroidUtil.acquireWakeLock(context, "Autoplay temporary wakelock",
	                     wakelockType, 
	                     TEMPORARY_WAKE_LOCK_TIMEOUT); 
	        tempWakeLock.setReferenceCounted(false);
    	}
    }

	private void releaseWakeLockPlaying() {
		AndroidUtil.releaseWakeLock(wakeLockPlaying);
		wakeLockPlaying = null;
	}

	private void releaseWakeLockKeepScreenOnWhilePlaying() {
		AndroidUtil.releaseWakeLock(wakeLockKeepScreenOnWhilePlaying);
		wakeLockKeepScreenOnWhilePlaying = null;
	}

	/**
	 * Maps the setting to a PowerManager type: 1 gives SCREEN_DIM, 2 gives SCREEN_BRIGHT, 3 gives
	 * PARTIAL, and 0 or any other value gives -1.
	 */
	private int getKeepScreenOnWakeLockType() {
		int wakelockType = -1;
    	switch (keepScreenOnWhilePlaying) {
    		case KEEP_SCREEN_ON_WHILE_PLAYING_NOT_SET:
    			break;
    		case KEEP_SCREEN_ON_WHILE_PLAYING_DIM:
    			wakelockType = PowerManager.SCREEN_DIM_WAKE_LOCK;
    			break;
    		case KEEP_SCREEN_ON_WHILE_PLAYING_BRIGHT:
    			wakelockType = PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
    			break;
    		case KEEP_SCREEN_ON_WHILE_PLAYING_OFF_BUT_AWAKE:
    			wakelockType = PowerManager.PARTIAL_WAKE_LOCK;
    			break;
    	}
		return wakelockType;
	}

}
