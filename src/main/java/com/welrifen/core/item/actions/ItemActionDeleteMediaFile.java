/*
 * Popup action that hands deletion of the item's media file to a dialog built elsewhere.
 */
package com.welrifen.core.item.actions;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.welrifen.core.feed.DeleteMediaDialogBuilder;
import com.welrifen.core.item.Item;

public class ItemActionDeleteMediaFile implements IItemAction
{
	@Override
	public String getTitle()
	{
		return "Delete audio/video file";
	}

	@Override
	public void doIt( final BaseAdapter adapter, final Activity activity, final Item item, final View view )
	{
		// Nothing is deleted here directly; only the dialog built from activity and item is shown,
		// with null as its third argument.
		DeleteMediaDialogBuilder.build( activity, item, null ).show();
	}
}
