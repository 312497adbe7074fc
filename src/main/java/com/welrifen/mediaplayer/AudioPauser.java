package com.welrifen.mediaplayer;

import com.welrifen.core.RssManager;
import com.welrifen.core.item.Item;
import com.welrifen.util.LOG;
import com.welrifen.util.notification.INotificationData;
import com.welrifen.util.notification.SimpleForegroundNotificationData;

/**
 * Pauses and resumes the player for audio focus changes, remembering whether the pause was
 * temporary so a later focus gain knows whether to resume.
 */
public class AudioPauser {

	private static final int TEMPORARY_FOREGROUND_NOTIFICATION_DURATION = 15;
	private boolean pausedTemporarily = false;
	
	public boolean isPausedTemporarily() {
		return pausedTemporarily;
	}

	public void setPausedTemporarily(boolean pausedTemporarily) {
		this.pausedTemporarily = pausedTemporarily;
	}

	public void doTemporaryPause(String reason){
		try {
			LOG.i(AudioPauser.class, "Pausing temporarily due to " + reason);
			// Once set, the flag stays true across repeated transient losses even though the
			// second pause call finds nothing playing, so the later gain still resumes.
			pausedTemporarily = pausedTemporarily || MediaPlayerController.instance().pause();
			// Show a foreground notification for a short while after pausing.
			if (pausedTemporarily){
				INotificationData noteData = new SimpleForegroundNotificationData("Audio paused");
				RssManager.getService().acquireForegroundNotification(noteData);
				// The foreground notification is released after
				// TEMPORARY_FOREGROUND_NOTIFICATION_DURATION (15) units.
				RssManager.getService().releaseForegroundNotificationDelayed(TEMPORARY_FOREGROUND_NOTIFICATION_DURATION, noteData);
			}
		} catch (Exception e){
			LOG.e(AudioPauser.class, "Error pausing temporarily from " + reason, e);
		}
	}

	public void doResume(String reason) {
		try {
			// Cleared first so a failure below cannot leave a stale temporary pause that resumes
			// on a later gain.
			pausedTemporarily = false;
	    	Item item = MediaPlayerController.instance().getCurrentItem();
	    	if (item != null){
				// Only resume play if the player is paused.
				if (MediaPlayerController.instance().getState() == MediaPlayerController.PlayState.PAUSED){
					LOG.i(AudioPauser.class, "Resuming due to " + reason);
					MediaPlayerController.instance().playOrPauseCurrent();
				}	        		
	    	}	
		} catch (Exception e){
			LOG.e(AudioPauser.class, "Error resuming play", e);
		}
	}

	/**
	 * Pauses the player.  Returns true if it was paused,
	 * false if not (ex: nothing was playing).
	 * @param reason - for logging
	 * @return true if the player was paused
	 */
	public boolean doPause(String reason){
		LOG.i(AudioPauser.class, "Pausing due to " + reason);
		return MediaPlayerController.instance().pause();
	}
}
