/*
 * Handles system audio-focus changes for the music stream by pausing or resuming playback through
 * an AudioPauser. requestAudioFocus creates one listener on first use, keeps it in a static field
 * and registers it. abandonAudioFocus unregisters that same object, which is how the system
 * matches the two calls. A permanent loss pauses playback and, if something was playing, logs an
 * event and posts a notification. A transient loss pauses temporarily, and a later gain resumes
 * only when the earlier pause was temporary.
 */
package com.welrifen.mediaplayer;

import android.content.Context;
import android.media.AudioManager;

import com.welrifen.activity.eventlog.EventLogAdapter;
import com.welrifen.util.LOG;
import com.welrifen.util.notification.WelriFenNotifications;

public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
	private Context context;
	/**
	 * Shared by requestAudioFocus and abandonAudioFocus. It is built with the context of the first
	 * request, and later requests reuse it with that first context.
	 */
	private static AudioFocusListener listener;
	/**
	 * Holds the pausedTemporarily flag from one focus callback to the next, so a later
	 * AUDIOFOCUS_GAIN can tell whether a temporary loss caused the pause.
	 */
	private AudioPauser audioPauser = new AudioPauser();

	AudioFocusListener(Context context){
		this.context = context;
	}	
	
	static int requestAudioFocus(Context context){
		LOG.i(AudioFocusListener.class, "Requesting audio focus");
		if (listener == null){
			listener = new AudioFocusListener(context);
		}
		AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);	        
	    // Returns the AudioManager result code unchanged, so callers decide what to do when focus
	    // is not granted.
	    return mAudioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC,
	        AudioManager.AUDIOFOCUS_GAIN);
	}
	
	static void abandonAudioFocus(Context context){
		LOG.i(AudioFocusListener.class, "Abandoning audio focus");
		// If focus was never requested there is no listener to unregister, so this call does
		// nothing.
		if (listener != null){
			AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);	        
			mAudioManager.abandonAudioFocus(listener);	
		}
	}

    @Override
    public void onAudioFocusChange(int focusChange) 
	{
    	if (focusChange == AudioManager.AUDIOFOCUS_LOSS){
			boolean wasPlaying = 
				this.audioPauser.doPause("lost audio focus: " + getAudioFocusDescription(focusChange));
			// doPause returns false when nothing was playing, so the user is notified only when
			// playback was actually interrupted.
			if (wasPlaying){
				EventLogAdapter.addEntry("AudioFocus lost - press for details", new Exception("AudioFocusLost"));
				WelriFenNotifications.showNotification(
						this.context,
						"WelriFen has paused",
						"Another app requested audio",
						"Press for details",
						2);
			}
    	} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
    		// The duck case is handled like other transient losses: playback pauses rather than
    		// lowering volume.
    		this.audioPauser.doTemporaryPause("lost audio focus: " + focusChange);
    	} else {
    		// After a permanent loss the temporary flag stays false, so regaining focus does not
    		// restart playback on its own.
    		if (focusChange == AudioManager.AUDIOFOCUS_GAIN
    				&& this.audioPauser.isPausedTemporarily()){
    			this.audioPauser.doResume("gained audio focus");
    		}
    	}
    	
    	LOG.i(AudioFocusListener.class, "Focus change: " + getAudioFocusDescription(focusChange));
	}

	protected String getAudioFocusDescription(int focusChange) {
		String desc;
    	switch (focusChange){
    		case AudioManager.AUDIOFOCUS_GAIN:
    			desc = "AudioManager.AUDIOFOCUS_GAIN";
    			break;
    		case AudioManager.AUDIOFOCUS_LOSS:
    			desc = "AudioManager.AUDIOFOCUS_LOSS";
    			break;
    		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
    			desc = "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT";
    			break;
    		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
    			desc = "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
    			break;
    		default:
    			// Any other code, including transient gain variants, is logged under this generic
    			// label.
    			desc = "AudioManager.AUDIOFOCUS_UNKNOWN";
		}
		return desc;
	}
}
