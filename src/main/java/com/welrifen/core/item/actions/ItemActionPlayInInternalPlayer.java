/*
 * Popup action that plays or pauses the item in the internal player in LOCAL mode.
 */
package com.welrifen.core.item.actions;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.welrifen.core.item.Item;
import com.welrifen.mediaplayer.MediaPlayerController;

public class ItemActionPlayInInternalPlayer implements IItemAction
{
	@Override
	public String getTitle()
	{
		return "Play in internal player";
	}

	@Override
	public void doIt( final BaseAdapter adapter, final Activity activity, final Item item, final View view )
	{
		// The builder offers this for downloaded audio when the controller's audio player setting
		// equals 2.
		MediaPlayerController.instance().playOrPause( item, Item.PlayMode.LOCAL );
	}
}
