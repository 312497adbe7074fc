package com.welrifen.mediaplayer;

import com.welrifen.core.item.Item;

import java.io.File;

/**
 * Pre-play checks; each method returns true when it has handled the request and the caller should
 * not go on to play.
 */
public class EpisodePlayChecker {
	
	public static final String MESSAGE_MEDIA_FILE_DOES_NOT_EXIST = "Episode's media file does not exist.  Press the next media button to find the next episode.";
	private static final String STOPPING_PREPARATION_OF_MEDIA = "Episode is still preparing, please try again in a moment.";
	
	/**
	 * Return true if this method handled the event,
	 * meaning a play should not follow.
	 * 
	 * @param mpc
	 * @param currentItem
	 * @param itemToPlay
	 * @param playState
	 * @return true if the current item was paused
	 */
	public boolean toggleCurrentItem(MediaPlayerController mpc, Item currentItem, Item itemToPlay, MediaPlayerController.PlayState playState){
		  // Pressing play on the episode already playing acts as pause. Throws if itemToPlay is
		  // null while currentItem is set.
		  if (currentItem != null &&
		  		(itemToPlay.equals(currentItem) 
		  				&& playState == MediaPlayerController.PlayState.PLAYING)){
		  			mpc.pause();       			
	  				return true;
		  }
		  return false;
	}

	/**
	 * Stops the player when switching to a different episode.
	 * @param mpc
	 * @param currentItem
	 * @param newItem
	 * @return true if the player was stopped
	 */
	public boolean switchEpisode(
			MediaPlayerController mpc,
			Item currentItem,
			Item newItem) {
		
		// Playing a different episode first stops the current one; the new item must not be null.
		if (currentItem != null 
				&& newItem.equals(currentItem) == false){
			mpc.stop();
			return true;
		}
		return false;
	}

	public boolean handlePreparing(MediaPlayerController mediaPlayerController, MediaPlayerController.PlayState isPreparing) {
		boolean stoppedDueToPreparing = false;
		  // A play request during preparation stops the player and warns instead of starting a
		  // second prepare.
		  if (isPreparing == MediaPlayerController.PlayState.PREPARING){
			  mediaPlayerController.warning(STOPPING_PREPARATION_OF_MEDIA);
 			  mediaPlayerController.stop();	
 			stoppedDueToPreparing = true;
		  }
		return stoppedDueToPreparing;
	}

	public boolean handleEpisodeWithNoMediaFile(
			MediaPlayerController mediaPlayerController, 
			IMediaPlayer player, Item newItem,
			Item.PlayMode playMode) {
		boolean disallowedPlay = false;
		// The missing-file check applies only to local play on a player that plays local files;
		// streaming or a remote player may play without it.
		if (new File(newItem.getFilename()).exists() == false && playMode == Item.PlayMode.LOCAL && player.supportsLocalPlayback()){
			mediaPlayerController.warning(MESSAGE_MEDIA_FILE_DOES_NOT_EXIST + "  Missing file: " + newItem.getFilename());
			disallowedPlay = true;
		}
		return disallowedPlay;
	}

}
