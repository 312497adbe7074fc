/*
 * Decides what happens after playback of an item ends. autoPlayNext checks these cases in order:
 * the last playback failed; auto-play is on; a person asked for the next item while the player was
 * idle; or none of these applies. In the last case the next playlist item is only recorded as
 * current, not played. playNext gets the next item from the audio playlist manager and starts it
 * through the default media action. A LogEvent collects each decision and is finished in the
 * finally block.
 */
package com.welrifen.mediaplayer;

import android.content.Context;

import com.welrifen.activity.playlist.audio.AudioPlaylistManager;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.actions.ItemActionsDefault;
import com.welrifen.util.LOG;
import com.welrifen.util.LogEvent;
import com.welrifen.util.notification.WelriFenNotifications;

public class AutoPlayer {
	
	// True to send a notification when auto play finds the playlist empty
	private static boolean notificationAutoplayPlaylistEmpty = false;

	public static void setNotificationOnAutoplayPlaylistEmpty(
			boolean notificationAutoplayPlaylistEmpty) {
		AutoPlayer.notificationAutoplayPlaylistEmpty = notificationAutoplayPlaylistEmpty;
	}
	
	void autoPlayNext(Context context, MediaPlayerController mpc, boolean humanTrigger, boolean isPlaying){
		LogEvent le = new LogEvent(this, "[autoplay: " + 
  				MediaPlayerController.instance().isAutoPlay() + "]" +
  				"[humanTrigger: " + humanTrigger + "]" +
  				"[isPlaying: " + isPlaying + "] ");
		try {
			// A failure skips playback, but control still falls through to the tail, which makes
			// the next playlist item current.
			if (mpc.isLastMediaPlaySuccess() == false){
				LOG.w(this, "Skipping auto-play, last playback was a failure");
			} else if (mpc.isAutoPlay()){
		  		if (mpc.getAudioPlayer() == 2){
		  			le.finish("Ignoring auto-play when playing in internal player while audio player is configured for external");
		  			return;
		  		}
		  		// Auto-play is skipped while casting, leaving the cast session in control of what
		  		// plays next.
		  		if (mpc.getMediaPlayer() != null && mpc.getMediaPlayerType() == MediaPlayerFactory.MediaPlayerType.Chromecast){
		  			le.finish("Ignoring auto-play when using ChromeCast");
		  			return;
		  		}
		  		// Auto-play next episode
		  		boolean foundNextEpisode = playNext(context, le);
		  		// With an empty playlist the current item is cleared, so the player no longer
		  		// points at the finished item.
		  		if (foundNextEpisode == false){
		  			// Nothing could be played, so clear the current item.
		  			mpc.setCurrentItem(null);
		  		}
				return;
			} else if (humanTrigger && isPlaying == false){
				playNext(context, le);
				return;
			} else {
				// Falls through to the tail, which makes the next playlist item current without
				// playing it.
				le.append("not playing anything");
			}
			
			// Do nothing and track play state
			mpc.setCurrentItem(getNextItem());
		} finally {
			// Runs on every early return too, so each decision is written to the log.
			le.finish();
		}
	}
	
	/**
	 * Returns true only when an item was found and passed to the default media action. An empty
	 * playlist optionally raises a notification.
	 */
	boolean playNext(Context context, LogEvent le) {
		Item newItem = getNextItem();
		boolean found = false;
		if (newItem != null){
			le.append("found next item, playing: " + newItem.getTitleForDisplay());
			found = true;
			ItemActionsDefault.executeDefaultMediaAction(newItem, context);
		} else {
			le.append("no next episode could be found");		
			if (notificationAutoplayPlaylistEmpty){
				WelriFenNotifications.showNotification(context, "", "Auto play", "Unable to auto play, playlist is empty", 5);		
			}			
		}
		return found;
	}

	Item getNextItem() {
		Item newItem = AudioPlaylistManager.getInstance().getNextItem();
		return newItem;
	}
		      
}
