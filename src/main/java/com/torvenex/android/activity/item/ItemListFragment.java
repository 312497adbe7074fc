/*
 * Shows one channel's items in a list fragment. setChannel fills the feed header, and for a
 * non-null channel it loads the items while honouring the hide-done preference. It also registers
 * the adapter with RssManager, installs the context menu and scrolls to a chosen item. onResume
 * styles the list, initializes gestures and starts an update handler that shows a busy state.
 * onPause records the first visible item into the static lastViewedItem and stops the handler. The
 * jump flag and lastViewedItem are static, so they are shared across instances.
 */
package com.torvenex.android.activity.item;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torvenex.android.welrifen.Themes;
import com.torvenex.android.welrifen.menus.ItemActions;
import com.torvenex.android.welrifen.menus.ItemMenuBuilder;
import com.torvenex.android.welrifen.menus.MenuBuilder;
import com.torvenex.android.gestures.GestureController;
import com.torvenex.android.header.HeaderSimplePopulator;
import com.torvenex.android.mediaplayer.MediaPlayerController;
import com.torvenex.android.util.IViewable;
import com.torvenex.external.R;
import com.torvenex.rss.RssChannel;
import com.torvenex.rss.RssItem;
import com.torvenex.rss.RssItemList;
import com.torvenex.rss.RssItemNavigator;
import com.torvenex.rss.RssManager;

public class ItemListFragment extends ListFragment implements IViewable {


	private ItemListAdapter itemListAdapter = new ItemListAdapter();
	private RssChannel channel = null;
	private ItemListUpdateHandler updateHandler = null;
	/**
	 * Set through setJumpToOldestUnread and read only for news channels when no item is currently
	 * being viewed.
	 */
	private static boolean jumpToOldestUnread = false;
	/**
	 * Static so it survives recreation of the fragment; scrollToItem falls back to it for channels
	 * that are not news.
	 */
	private static RssItem lastViewedItem = null;
	
	private GestureController gestureController= new GestureController();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view itself.
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.list_with_simple_header_and_drawer, container, false);
		return layout;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		Themes.setListViewStyle(getActivity().getBaseContext(), getListView());
		
		gestureController.initialize(getActivity(), getListAdapter(), getListView());
		itemListAdapter.setActivity(getActivity());
		
		ListView listView = (ListView) getView().findViewById(android.R.id.list);
		updateHandler = new ItemListUpdateHandler(listView);
		updateHandler.setProgressable(this);
		// Unlike the base list activity, this handler is asked to show a busy state.
		updateHandler.setShowBusy(true);
		updateHandler.start();
	}

	public void setChannel(RssChannel channel) {
		this.channel = channel;

		// Runs for null as well, which blanks the header.
		populateFeedHeader(channel);

		if (channel != null) {
			configureAdapter(channel);
			// The context-menu builder is attached again on each setChannel, bound to this
			// adapter.
			getListView().setOnCreateContextMenuListener(new ItemMenuBuilder(itemListAdapter));

			scrollToItem();
		}
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);

		RssItem item = (RssItem) getListAdapter().getItem(position);
		RssItemList itemList = (RssItemList) itemListAdapter.getItems();

		ItemActions.executePressAction(item, view, itemList);
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		boolean result = false;

		// Only menu items that MenuBuilder recognizes are handled; others return false so other
		// handlers can take them.
		if (MenuBuilder.isItemId(menuItem)) {
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem
					.getMenuInfo();
		
			
			/* Get the item from the adapter at the current position */
			RssItem rssItem = RssItem.getItemFromAdapter(getActivity().getBaseContext(), getListAdapter(), menuInfo.position);
			// An item that cannot be found still counts as handled, so nothing else acts on the
			// menu pick.
			if (rssItem == null) {
				result = true;
			} else {
				result = ItemActions.executeContextAction(rssItem, menuItem, menuInfo.targetView, getActivity(), itemListAdapter);
			}
		} 
		
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();

		ListView listView = (ListView) getActivity().findViewById(android.R.id.list);
		
		if (listView != null) {
			ListAdapter adapter = getListAdapter();

			if (adapter != null) {
				// Position 0 is not saved, so leaving at the top keeps the previous
				// lastViewedItem. For example, with 20 rows and row 5 first visible, item 5 is
				// stored.
				if (listView.getFirstVisiblePosition() > 0
						&& listView.getFirstVisiblePosition() < adapter.getCount()) {
					lastViewedItem = (RssItem) adapter.getItem(listView.getFirstVisiblePosition());
				}
			}
		}
		// Pairs with the handler created in onResume.
		updateHandler.stop();
		updateHandler.cleanUp();
		
		
		if (itemListAdapter!=null) {
			itemListAdapter.setActivity(null);
		}		
	}

	
	private void configureAdapter(RssChannel channel) {
		// When the hide-done preference is true, the adapter builds a filtered copy of the
		// channel's items.
		itemListAdapter.setItems(channel.getItems(), ItemListAdapter.getHideDoneItems(getActivity().getBaseContext()));
		itemListAdapter.setContext(getActivity().getBaseContext());
		// Hides the channel-image frame in every row this adapter draws.
		itemListAdapter.hideResource(R.id.FrameLayoutChannelImage);

		setListAdapter(itemListAdapter);
		// ItemListActivity.cleanUp later clears this registration.
		RssManager.setItemListAdapter(itemListAdapter);
	}

	private void scrollToItem() {
		RssItem itemToScrollTo = null;

		if (channel != null) {

			if (channel.guessMediaType() != RssItem.ItemTypes.NEWS) {

				// Non-news channels scroll to the playing item if it is in the list, else to the last viewed item
				RssItem currentlyPlayingItem = MediaPlayerController.instance().getCurrentItem();

				// The playing item is chosen only when this channel's list contains it.
				if (itemListAdapter.getItems().contains(currentlyPlayingItem)) {
					itemToScrollTo = currentlyPlayingItem;
				} else  {
					itemToScrollTo = lastViewedItem;
				} 
			} else {
				
				// When a news item is being viewed, scroll to it and clear it so that it is used
				// only once. Otherwise jump to the first NEW item, but only if the static flag is
				// set.
				if (ItemViewActivity.getCurrentItem() == null) {
					if (jumpToOldestUnread) {
						itemToScrollTo = RssItemNavigator.findFirstNewItem(itemListAdapter.getItems(),
								RssItem.ConsumedStates.NEW);
					}
				} else {

					itemToScrollTo = ItemViewActivity.getCurrentItem();

					ItemViewActivity.setCurrentItem(null);
				}
			}
			
			// The target may still be null when no branch chose an item.
			RssItemNavigator.scrollListViewToItem(itemListAdapter.getItems(), getListView(),
					itemToScrollTo);
		}
	}

	public void populateFeedHeader(RssChannel channel) {

		if (channel == null) {
			// Empty strings blank every header field when there is no channel.
			HeaderSimplePopulator.setViews(getView(), null, "", "", "", "", "", "", "");
		} else {
			HeaderSimplePopulator.setViews(
					getView(),
					channel.getDrawableHolder().createDrawable(getView().getContext()),
					channel.getTitleOrNickname(),
					"Published: ", 
					channel.getPubDateRelative(),
					"Downloaded media:  ",
					String.valueOf(channel.getCount(RssItem.States.DOWNLOADED)),
					"Media storage space:  ",
					channel.getDiskUsage());
		}
	}

	@Override
	public View getViewParent() {
		return getView();
	}
	
	public static void setJumpToOldestUnread(boolean jumpToOldestUnread) {
		ItemListFragment.jumpToOldestUnread = jumpToOldestUnread;
	}

}
