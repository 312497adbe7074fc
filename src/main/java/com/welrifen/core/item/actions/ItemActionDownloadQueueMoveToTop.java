/*
 * Popup action that moves the item to the front of the shared download queue.
 */
package com.welrifen.core.item.actions;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.welrifen.core.downloadqueue.DownloadQueue;
import com.welrifen.core.item.Item;

public class ItemActionDownloadQueueMoveToTop implements IItemAction
{
	@Override
	public String getTitle()
	{
		return "Move to top";
	}

	@Override
	public void doIt( final BaseAdapter adapter, final Activity activity, final Item item, final View view )
	{
		// The builder offers this only when the queue is non-empty and its first entry is a
		// different object.
		DownloadQueue.getInstance().moveToTop( item );
	}
}
