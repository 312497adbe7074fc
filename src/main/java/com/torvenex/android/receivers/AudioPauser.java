/*
 * Pauses and resumes the shared media player controller, logging each reason. It remembers whether
 * a temporary pause actually stopped playback; doResume clears that flag and restarts only an item
 * that is paused.
 */
package com.torvenex.android.receivers;

import com.torvenex.android.mediaplayer.MediaPlayerController;
import com.torvenex.android.util.LOG;
import com.torvenex.rss.RssItem;
import com.torvenex.rss.RssManager;

public class AudioPauser {
	private boolean pausedTemporarily = false;

	public boolean isPausedTemporarily() {
		return pausedTemporarily;
	}
	
	public void doTemporaryPause(String reason) {
		try {
			LOG.i(AudioPauser.class, "Pausing temporarily due to " + reason);
			// The OR keeps the flag true across repeated temporary pauses, and because ||
			// short-circuits, pause() is called only while the flag is false.
			pausedTemporarily = pausedTemporarily || RssManager.getMediaPlayerController().pause();
		}
		catch (Exception ex) {
			LOG.e(AudioPauser.class, "Error pausing temporarily from " + reason, ex);
		}
	}

	public void doResume(String reason) {
		try {
			// Cleared first, so the flag resets even if the resume below throws.
			pausedTemporarily = false;
			RssItem item = RssManager.getMediaPlayerController().getCurrentItem();
			if (item != null && RssManager.getMediaPlayerController().getState() == MediaPlayerController.PlayState.PAUSED) {
				LOG.i(AudioPauser.class, "Resuming due to " + reason);
				RssManager.getMediaPlayerController().playOrPauseCurrent();
			}
		}
		catch (Exception ex) {
			LOG.e(AudioPauser.class, "Error resuming play", ex);
		}
	}

	public boolean doPause(String reason) {
		LOG.i(AudioPauser.class, "Pausing due to " + reason);
		return RssManager.getMediaPlayerController().pause();
	}
}
