/*
 * Helper methods that write metadata and playback state into a framework MediaSession, and map the
 * player's PlayState onto PlaybackState codes. updateMetaData() reads the controller's current
 * item. setPlaybackState() combines the state code, the event item's position, the player's
 * variable speed and the allowed actions. getCurrentPlaybackState() gives the code that the
 * manager passes in.
 */
package com.welrifen.mediaplayer.mediasession;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.MediaSession.QueueItem;
import android.media.session.PlaybackState;
import android.media.session.PlaybackState.CustomAction;
import android.os.SystemClock;

import com.welrifen.activity.playlist.Playlist;
import com.welrifen.activity.playlist.audio.AudioPlaylistManager;
import com.welrifen.core.item.Item;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.MediaPlayerController.PlayState;
import com.welrifen.mediaplayer.PlayStateChangedEvent;
import com.welrifen.util.LOG;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MediaSessionUtil {

    /**
     * Declares that the session handles both transport controls and media buttons.
     */
    public static int SESSION_FLAGS = 0
                | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS 
                | MediaSession.FLAG_HANDLES_MEDIA_BUTTONS
                ;

    public void updateMetaData(MediaSession mediaSession) {
        Item currentItem = MediaPlayerController.instance().getCurrentItem();
        
        // The same channel bitmap serves as both album art and display icon.
        Bitmap channelImageAsBitmap = currentItem.getChannel().getImage().getImageBitmap(true);
        MediaMetadata.Builder builder = new MediaMetadata.Builder()
        	.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART,  channelImageAsBitmap)
        	.putBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON,  channelImageAsBitmap)
        	.putString(MediaMetadata.METADATA_KEY_TITLE, currentItem.getTitleForDisplay())
            .putString(MediaMetadata.METADATA_KEY_ALBUM, currentItem.getChannel().getTitleOrNickname())
            .putString(MediaMetadata.METADATA_KEY_ARTIST, currentItem.getChannel().getTitleOrNickname())
        	.putString(MediaMetadata.METADATA_KEY_ALBUM_ARTIST, currentItem.getChannel().getTitleOrNickname())
        	.putLong(MediaMetadata.METADATA_KEY_DURATION, currentItem.getPlayMaxPosition())
        	;
        
        MediaMetadata metaData = builder.build();
        mediaSession.setMetadata(metaData);
    }
    
    public void setPlaybackState(MediaSession mediaSession, PlayStateChangedEvent playStateChangedEvent, int currentState, long actions, List<CustomAction> customActions) {
    	// -1 stays as the position for a null event or for any state other than PLAYING, SEEKING
    	// or PAUSED.
    	long position = -1;
    	float playbackSpeed = MediaPlayerController.getVariableSpeed().getSpeed();
    	
    	if (playStateChangedEvent != null) {
            if (playStateChangedEvent.playState == PlayState.PLAYING || 
            		playStateChangedEvent.playState == PlayState.SEEKING ||
            		playStateChangedEvent.playState == PlayState.PAUSED) {
            	position = playStateChangedEvent.item.getPlayPosition();
            }
    	}
    	
		PlaybackState.Builder stateBuilder = new PlaybackState.Builder()
    			.setState(currentState, position, playbackSpeed, SystemClock.elapsedRealtime())
    			.setActions(actions);
		
		// Null for non-car callers, so no custom actions are added.
		if (customActions != null) {
    		for(CustomAction customAction: customActions) {
    		    stateBuilder.addCustomAction(customAction);
    		}
		}
            
        mediaSession.setPlaybackState(stateBuilder.build());
        LOG.d(this, "Setting playback state: " + getStateDescription(currentState));
    }

	private String getStateDescription(int currentState) {
		String description = null;
		
		switch (currentState) {
		case PlaybackState.STATE_PAUSED:
			description = "Paused";
			break;
		case PlaybackState.STATE_PLAYING:
			description = "Playing";
			break;
		case PlaybackState.STATE_STOPPED:
			description = "Stopped";
			break;
		case PlaybackState.STATE_FAST_FORWARDING:
			description = "Fast forward";
			break;
		case PlaybackState.STATE_REWINDING:
			description = "Rewind";
			break;
		default:
			// Unlisted codes print as numbers; for example, STATE_CONNECTING prints as "8".
			description = String.valueOf(currentState);
			break;
		}
		
		return description;
	}

	@SuppressWarnings("unused")
	private void updateQueue(MediaSession mSession) {
        Playlist currentPlaylist = AudioPlaylistManager.getInstance().getCurrentPlaylist();
        
        List<QueueItem> queue = new ArrayList<QueueItem>();
	    for(Item item: currentPlaylist.getItems()) {
            MediaDescription mediaDescription = new MediaDescription.Builder()
                        .setTitle(item.getTitleForDisplay())
                        .setMediaId(String.valueOf(item.getId()))
                        .setIconBitmap(item.getChannel().getImage().getImageBitmap(true))
                        .build();
	        // The item id serves as both the media id string and the queue id. This matches
	        // onPlayFromMediaId, which parses the media id back to an integer.
	        QueueItem queueItem = new QueueItem(mediaDescription, item.getId());
        
            queue.add(queueItem);
	    }

	    mSession.setQueue(queue);
	    mSession.setQueueTitle(currentPlaylist.getConfig().getName());
	}

	public static int getCurrentPlaybackState(PlayStateChangedEvent playStateChangedEvent) {
		 int currentState;
		 // STOPPED maps to paused like PAUSED does. SEEKING is reported as STATE_REWINDING despite
		 // the log text. Any other state, apart from PREPARING and PLAYING, falls to
		 // STATE_STOPPED.
		 if  (playStateChangedEvent.playState == PlayState.PAUSED ||
		     (playStateChangedEvent.playState == PlayState.STOPPED )) {
		     currentState = PlaybackState.STATE_PAUSED;
		 } else if (playStateChangedEvent.playState == PlayState.PREPARING) {
		     currentState = PlaybackState.STATE_CONNECTING;
		 } else if (playStateChangedEvent.playState == PlayState.PLAYING) {
		     currentState = PlaybackState.STATE_PLAYING;
		 } else if (playStateChangedEvent.playState == PlayState.SEEKING) {
		     LOG.d(MediaSessionUtil.class, "Ignore SEEKING play state");
		     currentState =  PlaybackState.STATE_REWINDING;  
		 } else {
		     currentState = PlaybackState.STATE_STOPPED;
		 }
		 return currentState;
	}
}
