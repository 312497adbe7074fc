/*
 * Shows a dialog listing the actions held in a popup adapter. When the user taps one, it runs that
 * action against the given list adapter, activity and item.
 */
package com.welrifen.core.item.actions;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrifen.core.DoggAdapter;
import com.welrifen.core.item.Item;

public class ItemActionPopup
{
	public void showPopup( final BaseAdapter listAdapter, final DoggAdapter<IItemAction> popupAdapter, final Activity activity, final Item item )
	{
		new MaterialDialog.Builder( activity )
				.adapter( popupAdapter, new MaterialDialog.ListCallback()
				{
					@Override
					public void onSelection( MaterialDialog dialog, View view, int which, CharSequence text )
					{
						// which is the index of the tapped row, so the action is looked up in the
						// same adapter the dialog displays.
						IItemAction itemAction = popupAdapter.getItem( which );
						itemAction.doIt( listAdapter, activity, item, view );
						// Dismissal happens after doIt returns, so the dialog stays open while the
						// action runs.
						dialog.dismiss();
					}
				} ).show();
	}

}
