/*
 * Popup action that queues the item and puts it first in the download queue. It also marks the
 * item NEW, shows a toast, and finally turns on forced download for the item.
 */
package com.welrifen.core.item.actions;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.welrifen.core.RssManager;
import com.welrifen.core.downloadqueue.DownloadQueue;
import com.welrifen.core.item.Item;

public class ItemActionForceDownload implements IItemAction
{

	@Override
	public String getTitle()
	{
		return "Force download";
	}

	@Override
	public void doIt( final BaseAdapter adapter, final Activity activity, final Item item, final View view )
	{
		DownloadQueue.getInstance().add( item, true );
		// Moving to top right after the add puts this item ahead of anything already waiting in
		// the queue.
		DownloadQueue.getInstance().moveToTop( item );
		// Marking the item NEW makes a previously DONE or IN_PROGRESS item show as unconsumed
		// again.
		RssManager.setConsumed( item, Item.ConsumedStates.NEW, true );
		Toast.makeText( activity.getBaseContext(), "Episode added to download queue", Toast.LENGTH_SHORT ).show();
		// After this call isForceDownload is checked by both builders, which then stop offering
		// this action.
		item.enableForceDownload( activity );
	}
}
