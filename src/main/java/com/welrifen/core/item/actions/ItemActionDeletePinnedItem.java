package com.welrifen.core.item.actions;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.welrifen.core.item.Item;

/**
 * Removes a pinned episode (and its file) from its feed, then refreshes the list.
 */
public class ItemActionDeletePinnedItem implements IItemAction
{
	@Override
	public String getTitle()
	{
		return "Delete pinned episode";
	}

	@Override
	public void doIt( final BaseAdapter adapter, final Activity activity, final Item item, final View view )
	{
		// No confirmation is asked here: the episode is removed at once.
		item.getChannel().deleteItem( item, "Deleting pinned episode" );
		Toast.makeText( activity, "Deleted pinned episode", Toast.LENGTH_SHORT ).show();
		// Runs after the delete so the list no longer shows the row.
		adapter.notifyDataSetChanged();
	}
}
