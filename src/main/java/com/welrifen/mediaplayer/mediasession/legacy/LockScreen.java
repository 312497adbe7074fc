/*
 * Drives the legacy lock-screen controls through a RemoteControlClient. registerButtons builds a
 * client whose pending intent broadcasts media-button presses to the component from
 * MediaSessionManagerLegacy. updateDisplay then pushes the current item's title, channel name,
 * artwork and play state to that client. The client is kept in one field and built lazily, so
 * updateDisplay has no effect until registerButtons has run with the lock screen enabled.
 */
package com.welrifen.mediaplayer.mediasession.legacy;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.preference.PreferenceManager;

import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.PlayStateChangedEvent;
import com.welrifen.observers.BaseEvent;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.LOG;

@SuppressLint("NewApi") // due to RemoteControlClient
public class LockScreen {

	private RemoteControlClient remoteControlClient;
	
    /**
     * Reads the default shared preferences; if the setting has never been saved, the lock screen
     * counts as enabled.
     */
    public static boolean isLockScreenEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean("lock_screen_enabled", true);
    }

	@SuppressLint("InlinedApi")
	public void registerButtons(Context context) {
		
		if (isLockScreenEnabled(context)) {
			
			// The client is built once and reused, so later calls only register it again with the
			// audio manager.
			if (remoteControlClient == null) {
				Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				mediaButtonIntent.setComponent(MediaSessionManagerLegacy.getComponentName(context));
				
				// Request code 0 and no flags, so every call yields a broadcast aimed at the same
				// receiver component.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, mediaButtonIntent, 0);
				
				remoteControlClient = new RemoteControlClient(pendingIntent);
				
				// Only previous, play/pause and next are advertised, so the lock screen offers
				// just those buttons.
				remoteControlClient.setTransportControlFlags(
					    RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
					  | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
					  | RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
			}
			
			AndroidUtil.getAudioManager(context).registerRemoteControlClient(remoteControlClient);
		}
	}
	
	@SuppressLint("NewApi") // due to RemoteControlClient
	void updateDisplay(BaseEvent<?> event) {
		// Stays null until registerButtons has run with the setting on, so with the lock screen
		// disabled nothing is drawn.
		if (remoteControlClient != null) {
			if (event instanceof PlayStateChangedEvent) {
				PlayStateChangedEvent playStateChangedEvent = ((PlayStateChangedEvent)event);
		    	LOG.i(this, "Item: " + playStateChangedEvent.item.getTitleForDisplay() + " (" + playStateChangedEvent.playState + ")");
				
		        // Lock screen
				
	            RemoteControlClient.MetadataEditor metaData = remoteControlClient.editMetadata(false);
	            metaData.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, playStateChangedEvent.item.getChannel().getImage().getImageBitmap(true));
	            metaData.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, playStateChangedEvent.item.getTitleForDisplay());
	            // The channel's title or nickname fills the album, artist and album-artist keys
	            // alike.
	            metaData.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, playStateChangedEvent.item.getChannel().getTitleOrNickname());
	            metaData.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, playStateChangedEvent.item.getChannel().getTitleOrNickname());
	            metaData.putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, playStateChangedEvent.item.getChannel().getTitleOrNickname());
	            
	            // Nothing reaches the lock screen until apply commits the edited metadata.
	            metaData.apply();
	            
				// STOPPED is shown as paused, and every other play state is shown as playing.
				if (playStateChangedEvent.playState == MediaPlayerController.PlayState.PAUSED || playStateChangedEvent.playState == MediaPlayerController.PlayState.STOPPED) {
					remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
				}
				else {
					remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
				}
			}
		}
	}
}
