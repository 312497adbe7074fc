/*
 * Popup action that adds the item to the shared download queue and confirms with a toast.
 */
package com.welrifen.core.item.actions;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.welrifen.core.downloadqueue.DownloadQueue;
import com.welrifen.core.item.Item;

public class ItemActionDownload implements IItemAction
{
	@Override
	public String getTitle()
	{
		return "Download";
	}

	@Override
	public void doIt( final BaseAdapter adapter, final Activity activity, final Item item, final View view )
	{
		DownloadQueue.getInstance().add( item, true );
		// The toast uses the activity's base context rather than the activity itself, and it is
		// shown whatever add did.
		Toast.makeText( activity.getBaseContext(), "Episode added to download queue", Toast.LENGTH_SHORT ).show();
	}
}
