/*
 * Generic popup action with a caller-supplied title; its only effect is a toast naming that title
 * and the item.
 */
package com.welrifen.core.item.actions;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.welrifen.core.item.Item;

public class ItemActionDefault implements IItemAction
{
	private String	title;

	public ItemActionDefault( String title )
	{
		this.title = title;
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public void doIt( final BaseAdapter adapter, final Activity activity, final Item item, final View view )
	{
		// Example: a title "Test" produces a toast reading "Test - " followed by the item's
		// display title.
		Toast.makeText( activity, getTitle() + " - " + item.getTitleForDisplay(), Toast.LENGTH_SHORT ).show();
	}

}
