/*
 * Carries a controller's new play state and the item concerned. seekTo stays at its default of 0
 * unless it is set after construction, and toString prints only the state.
 */
package com.welrifen.mediaplayer;

import android.content.Context;

import com.welrifen.core.item.Item;
import com.welrifen.observers.BaseEvent;

public class PlayStateChangedEvent extends BaseEvent<MediaPlayerController> {

	
	public MediaPlayerController.PlayState playState;
	public Item item;
	/** Target position of a SEEKING event */
	public int seekTo;
	
	public PlayStateChangedEvent(MediaPlayerController obj, Context context, MediaPlayerController.PlayState playState, Item item) {
		super(obj, context);
		this.playState = playState;
		this.item = item;
	}
	
	public String toString() {
		return playState.toString();
	}
}
