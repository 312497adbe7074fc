/*
 * Popup action that opens the user playlist selector for a single item, first resetting a finished
 * item to new.
 */
package com.welrifen.core.item.actions;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.welrifen.activity.playlist.user.UserPlaylistSelector;
import com.welrifen.core.RssManager;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemList;

public class ItemActionAddToUserPlaylist implements IItemAction
{
	@Override
	public String getTitle()
	{
		return "Add to user playlist";
	}

	@Override
	public void doIt( final BaseAdapter adapter, final Activity activity, final Item item, final View view )
	{
		// A DONE item is set back to NEW before it goes to a playlist; NEW and IN_PROGRESS items
		// are left as they are.
		if ( item.getConsumedState() == Item.ConsumedStates.DONE )
		{
			RssManager.setConsumed( item, Item.ConsumedStates.NEW, true );
		}

		// The selector receives a one-element list built from this item, with null as the third
		// argument.
		new UserPlaylistSelector().show( activity, ItemList.createInstance( item ), null );
	}
}
