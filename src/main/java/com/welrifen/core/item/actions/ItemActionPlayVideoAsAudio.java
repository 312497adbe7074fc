/*
 * Popup action that plays or pauses a video item through the controller in LOCAL mode.
 */
package com.welrifen.core.item.actions;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.welrifen.core.item.Item;
import com.welrifen.mediaplayer.MediaPlayerController;

public class ItemActionPlayVideoAsAudio implements IItemAction
{
	@Override
	public String getTitle()
	{
		return "Play video as audio";
	}

	@Override
	public void doIt( final BaseAdapter adapter, final Activity activity, final Item item, final View view )
	{
		// This is the same call as the internal-player action; the builder adds it for every
		// downloaded VIDEO item.
		MediaPlayerController.instance().playOrPause( item, Item.PlayMode.LOCAL );
	}
}
