/*
 * Popup action that marks the item the media player currently holds as DONE, then starts the
 * chosen item in LOCAL play mode.
 */
package com.welrifen.core.item.actions;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.welrifen.core.RssManager;
import com.welrifen.core.item.Item;
import com.welrifen.mediaplayer.MediaPlayerController;

public class ItemActionPlayAndFlagCurrentAsDone implements IItemAction
{
	@Override
	public String getTitle()
	{
		return "Play and flag current as done";
	}

	@Override
	public void doIt( final BaseAdapter adapter, final Activity activity, final Item item, final View view )
	{
		final Item currentItem = MediaPlayerController.instance().getCurrentItem();

		// With nothing loaded in the player only the play step runs; the builder offers this only
		// when a different item is current.
		if ( currentItem != null )
		{
			RssManager.setConsumed( currentItem, Item.ConsumedStates.DONE, true );
		}
		// The current item is read before this call, so the previous item is the one flagged,
		// never the new one.
		MediaPlayerController.instance().playOrPause( item, Item.PlayMode.LOCAL );
	}
}
