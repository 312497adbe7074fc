/*
 * Popup action that hands sharing of the item to the channel-level share routine, together with
 * the activity.
 */
package com.welrifen.core.item.actions;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.welrifen.core.feed.ChannelActions;
import com.welrifen.core.item.Item;

public class ItemActionShare implements IItemAction
{
	@Override
	public String getTitle()
	{
		return "Share";
	}

	@Override
	public void doIt( final BaseAdapter listAdapter, final Activity activity, final Item item, final View view )
	{
		// Neither the list adapter nor the tapped view is used.
		ChannelActions.share( item, activity );
	}
}
