/*
 * Holds one item display order, 0 or 1, and pushes it into the list adapters of the audio, video
 * and news tabs; the feeds tab is left alone. The order lives in a static field, so every instance
 * shares it, and setDisplayOrder also saves it as a preference.
 */
package com.welrifen.activity.tabs;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;

import com.welrifen.activity.item.BaseItemListFragment;
import com.welrifen.core.item.ItemListAdapter;
import com.welrifen.core.item.itemslist.IReversibleDisplyOrder;
import com.welrifen.themes.Icons;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.PreferenceUtil;

public class TabContentDisplayOrder {
	/**
	 * Starts at 1 until setDisplayOrder is called.
	 */
	private static int displayOrder = 1;
	private FragmentPagerAdapter tabAdapter;

	public TabContentDisplayOrder(FragmentPagerAdapter tabAdapter) {
		this.tabAdapter = tabAdapter;
	}

	public int getDisplayOrderImageResourceId() {
		// 0 shows the down icon; any other value, including the default 1, shows the up icon.
		return displayOrder == 0 ? Icons.getId(Icons.Icon.SWAP_ORDER_DOWN) : Icons.getId(Icons.Icon.SWAP_ORDER_UP);
	}
	
	public static void setDisplayOrder(Context context, int displayOrder) {
		TabContentDisplayOrder.displayOrder = displayOrder;
		// Only stores and saves the value; the adapters pick it up when
		// configureAdaptersDisplayOrder runs.
		PreferenceUtil.saveApplicationPreference(context, "item_display_order_key", String.valueOf(displayOrder));
	}
	
	public void toggleDisplayOrder(Context context) {
		// 0 flips to 1, and any other value flips to 0.
		setDisplayOrder(context, displayOrder == 0 ? 1 : 0);
		configureAdaptersDisplayOrder();
	}

	public void configureAdaptersDisplayOrder() {
		configureAdapterDisplayOrder(TabAdapter.TAB_AUDIO, displayOrder);
		configureAdapterDisplayOrder(TabAdapter.TAB_VIDEO, displayOrder);
		configureAdapterDisplayOrder(TabAdapter.TAB_NEWS, displayOrder);
	}
	
	private void configureAdapterDisplayOrder(int tabIndex, int newOrder) {
		// The fragment at each of these positions must be a BaseItemListFragment whose list
		// adapter is already set.
		BaseItemListFragment fragment = (BaseItemListFragment) tabAdapter.getItem(tabIndex);
		ItemListAdapter itemListAdapter = fragment.getListAdapter();
		itemListAdapter.setDisplayOrder(newOrder);
		// The inner item adapter may not exist yet. When it does, it must implement
		// IReversibleDisplyOrder or the cast fails.
		if (itemListAdapter.getItemAdapter() != null) {
			((IReversibleDisplyOrder)itemListAdapter.getItemAdapter()).setDisplayOrder();
		}
		AndroidUtil.notifyAdapterOnMainThread(itemListAdapter);
	}
	
}
