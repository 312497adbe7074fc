/*
 * Popup action that returns an item to the NEW state, clearing its play position, and refreshes
 * the list.
 */
package com.welrifen.core.item.actions;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.welrifen.core.RssManager;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemListAdapter;

public class ItemActionFlagAsNew implements IItemAction
{
	public static ItemListAdapter	adapter;

	@Override
	public String getTitle()
	{
		return "Flag as new";
	}

	@Override
	public void doIt( final BaseAdapter adapter, final Activity activity, final Item item, final View view )
	{
		// The play position is reset to 0 together with the NEW state, so the item carries no
		// leftover position.
		item.setPlayPosition( 0 );
		RssManager.setConsumed( item, Item.ConsumedStates.NEW, true );
		adapter.notifyDataSetChanged();
	}
}
