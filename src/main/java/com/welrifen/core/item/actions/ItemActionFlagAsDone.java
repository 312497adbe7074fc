/*
 * Popup action that sets the item's consumed state to DONE and then refreshes the list showing it.
 */
package com.welrifen.core.item.actions;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.welrifen.core.RssManager;
import com.welrifen.core.item.Item;

public class ItemActionFlagAsDone implements IItemAction
{
	@Override
	public String getTitle()
	{
		return "Flag as done";
	}

	@Override
	public void doIt( final BaseAdapter adapter, final Activity activity, final Item item, final View view )
	{
		RssManager.setConsumed( item, Item.ConsumedStates.DONE, true );
		// The refresh must follow the state change so the rows redraw with the new state.
		adapter.notifyDataSetChanged();
	}
}
