/*
 * Popup action that removes the item from the shared download queue and confirms with a short
 * toast.
 */
package com.welrifen.core.item.actions;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.welrifen.core.downloadqueue.DownloadQueue;
import com.welrifen.core.item.Item;

public class ItemActionCancelDownload implements IItemAction
{
	@Override
	public String getTitle()
	{
		return "Cancel download";
	}

	@Override
	public void doIt( final BaseAdapter adapter, final Activity activity, final Item item, final View view )
	{
		// The toast always follows; unlike the remove-from-queue action, this action does not
		// check contains first.
		DownloadQueue.getInstance().remove( item, true );
		Toast.makeText( activity, "Download canceled", Toast.LENGTH_SHORT ).show();
	}
}
