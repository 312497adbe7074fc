/*
 * Popup action that pauses the app's own player and hands the item to an external player.
 */
package com.welrifen.core.item.actions;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.welrifen.core.item.Item;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.MediaUtil;

public class ItemActionPlayInExternalPlayer implements IItemAction
{
	@Override
	public String getTitle()
	{
		return "Play in external player";
	}

	@Override
	public void doIt( final BaseAdapter adapter, final Activity activity, final Item item, final View view )
	{
		// Pausing first stops the internal player from sounding alongside the external one.
		MediaPlayerController.instance().pause();
		MediaUtil.playInExternalPlayer( activity, item );
	}
}
