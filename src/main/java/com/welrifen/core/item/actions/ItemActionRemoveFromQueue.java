/*
 * Popup action that removes the item from the download queue if it is there, with a toast telling
 * which outcome occurred.
 */
package com.welrifen.core.item.actions;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.welrifen.core.downloadqueue.DownloadQueue;
import com.welrifen.core.item.Item;

public class ItemActionRemoveFromQueue implements IItemAction
{
	@Override
	public String getTitle()
	{
		return "Remove from queue";
	}

	@Override
	public void doIt( final BaseAdapter adapter, final Activity activity, final Item item, final View view )
	{
		// Checking contains first decides the message; an item that is not queued is left alone
		// and the user is told so.
		if ( DownloadQueue.getInstance().contains( item ) )
		{
			DownloadQueue.getInstance().remove( item, true );
			Toast.makeText( activity, "Removed episode from queue", Toast.LENGTH_SHORT ).show();
		}
		else
		{
			Toast.makeText( activity, "Episode is not in the queue", Toast.LENGTH_SHORT ).show();
		}
	}
}
