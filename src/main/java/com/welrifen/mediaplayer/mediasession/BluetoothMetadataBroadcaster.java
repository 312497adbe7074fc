/*
 * Sends two system broadcasts for every play-state event it observes, so that Bluetooth and other
 * external receivers can show what is playing. update() unpacks the event and hands its context,
 * item and state to notifyChanged(). That method builds a metadata-changed intent and a
 * play-state-changed intent with the same six extras and sends the metadata one first.
 */
package com.welrifen.mediaplayer.mediasession;

import android.content.Context;
import android.content.Intent;

import com.welrifen.core.item.Item;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.PlayStateChangedEvent;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;

/**
 * Sends music metadata broadcast intents for bluetooth devices
 */
public class BluetoothMetadataBroadcaster implements Observer { 
	/**
	 * These action strings are the ones receivers listen for, so they must stay exactly as
	 * written.
	 */
	private static final String META_CHANGED = "com.android.music.metachanged";
	private static final String PLAYSTATE_CHANGED = "com.android.music.playstatechanged";
    private static final String POSITION = "position";
    private static final String PLAYING = "playing";
    
    @Override
	public void update(BaseEvent<?> event) {
		// The observer must only be registered for PlayStateChangedEvent; any other event type
		// throws ClassCastException here.
		PlayStateChangedEvent pEvent = (PlayStateChangedEvent) event;
		notifyChanged(pEvent.context, pEvent.item, pEvent.playState);
	}

	/**
	 * The artist and album extras both carry the channel title, because an item has no separate
	 * artist or album.
	 */
	private void notifyChanged(Context context, Item currentItem, MediaPlayerController.PlayState playState) {
        Intent metaIntent = new Intent(META_CHANGED);
        metaIntent.putExtra("artist", currentItem.getChannel().getTitleOrNickname());
        metaIntent.putExtra("album", currentItem.getChannel().getTitleOrNickname());
        metaIntent.putExtra("track", currentItem.getTitleForDisplay());
        metaIntent.putExtra("duration", currentItem.getDuration());
        // "playing" follows playState, so a receiver can tell pause from play by this extra.
        metaIntent.putExtra(PLAYING, playState == MediaPlayerController.PlayState.PLAYING);
        metaIntent.putExtra(POSITION, currentItem.getPlayPosition());
        context.sendBroadcast(metaIntent);
        
        // Same extras as the metadata intent, under the play-state action, so receivers that only
        // watch play-state changes still get the track and position.
        Intent stateIntent = new Intent(PLAYSTATE_CHANGED);
        stateIntent.putExtra("artist", currentItem.getChannel().getTitleOrNickname());
        stateIntent.putExtra("album", currentItem.getChannel().getTitleOrNickname());
        stateIntent.putExtra("track", currentItem.getTitleForDisplay());
        stateIntent.putExtra("duration", currentItem.getDuration());
        stateIntent.putExtra(PLAYING, playState == MediaPlayerController.PlayState.PLAYING);
        stateIntent.putExtra(POSITION, currentItem.getPlayPosition());
        context.sendBroadcast(stateIntent);
	}
}
