/*
 * Contract for one entry of an item popup menu: a display title plus the work run when the user
 * picks it.
 */
package com.welrifen.core.item.actions;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.welrifen.core.item.Item;

public interface IItemAction
{
	public String getTitle();

	public void doIt( BaseAdapter adapter, Activity activity, Item item, View view );
}
