/*
 * Header button that switches the current tab's display order and updates its own icon to match
 * the new order.
 */
package com.welrifen.activity.inbox;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.welrifen.activity.item.BaseItemListFragment;
import com.welrifen.activity.tabs.Tabs;
import com.welrifen.header.ActionButton;

public class ActionButtonToggleDisplayOrder extends ActionButton {

	private Tabs tabs;

	/**
	 * The first icon is read from the display order at construction time. The click handler uses
	 * the captured tabs and fragment parameters, not the field set below.
	 */
	public ActionButtonToggleDisplayOrder(final BaseItemListFragment fragment, final Tabs tabs) {
		super(new View.OnClickListener() {
			public void onClick(final View view) {
				// The order is toggled first, so both the scroll and the icon lookup that follow
				// see the new order.
				tabs.getTabContentDisplayOrder().toggleDisplayOrder(fragment.getActivity());
				fragment.getItemScroller().scrollToPosition();
				ImageButton button = (ImageButton) view;
				button.setImageResource(tabs.getTabContentDisplayOrder().getDisplayOrderImageResourceId());
				Toast.makeText(fragment.getActivity(), "Toggled display order, this does not affect the order that episodes play, only how they are displayed.", Toast.LENGTH_SHORT).show();
			}
		}, tabs.getTabContentDisplayOrder().getDisplayOrderImageResourceId(), "Toggle display order");
		this.tabs = tabs;
	}

	// allow resource ID to be dynamically determined depending on what the current display order is 
	@Override
	public int getImageResourceId() {
		// Returns the icon for the order in force now, not the one captured at construction.
		return tabs.getTabContentDisplayOrder().getDisplayOrderImageResourceId();
	}
}
