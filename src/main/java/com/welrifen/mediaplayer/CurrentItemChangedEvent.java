/*
 * Carries the item that became current to observers of the MediaPlayerController, together with
 * the Context that is passed on to BaseEvent.
 */
package com.welrifen.mediaplayer;

import android.content.Context;

import com.welrifen.core.item.Item;
import com.welrifen.observers.BaseEvent;

public class CurrentItemChangedEvent extends BaseEvent<MediaPlayerController> {
	public Item item; 
	
	public CurrentItemChangedEvent(MediaPlayerController observer, Context context, Item item){
		super(observer, context);
		this.item = item;
	}
}
