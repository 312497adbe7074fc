/*
 * Popup action that moves the item one place earlier in the shared download queue.
 */
package com.welrifen.core.item.actions;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.welrifen.core.downloadqueue.DownloadQueue;
import com.welrifen.core.item.Item;

public class ItemActionDownloadQueueMoveUp implements IItemAction
{
	@Override
	public String getTitle()
	{
		return "Move up";
	}

	@Override
	public void doIt( final BaseAdapter adapter, final Activity activity, final Item item, final View view )
	{
		// The builder offers this only when the queue has two or more entries and neither of the
		// first two is this item.
		DownloadQueue.getInstance().moveUp( item );
	}
}
