/*
 * Popup action that opens the description viewer for the item within the full list its adapter is
 * showing.
 */
package com.welrifen.core.item.actions;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemDescriptionViewer;
import com.welrifen.core.item.ItemList;
import com.welrifen.core.item.ItemListAdapter;

public class ItemActionShowNotes implements IItemAction
{
	@Override
	public String getTitle()
	{
		return "Show notes";
	}

	@Override
	public void doIt( final BaseAdapter adapter, final Activity activity, final Item item, final View view )
	{
		// The adapter must be an ItemListAdapter whose items form an ItemList; any other adapter
		// throws ClassCastException here.
		final ItemList itemList = (ItemList) ( (ItemListAdapter) adapter ).getItems();
		new ItemDescriptionViewer().displayDescription( activity, itemList, item );
	}
}
