/*
 * Popup action that sets the item's consumed state to IN_PROGRESS and then refreshes the list
 * showing it.
 */
package com.welrifen.core.item.actions;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.welrifen.core.RssManager;
import com.welrifen.core.item.Item;

public class ItemActionFlagAsInProgress implements IItemAction
{
	@Override
	public String getTitle()
	{
		return "Flag as in progress";
	}

	@Override
	public void doIt( final BaseAdapter adapter, final Activity activity, final Item item, final View view )
	{
		RssManager.setConsumed( item, Item.ConsumedStates.IN_PROGRESS, true );
		// The refresh comes after the state change so the list redraws the item's new state.
		adapter.notifyDataSetChanged();
	}
}
