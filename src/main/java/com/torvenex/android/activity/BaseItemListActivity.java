/*
 * Provides the shared list-screen behaviour for item lists, where each subclass stores the root
 * view through getView/setView and supplies an adapter flag. onCreate inflates the common layout,
 * hands it to the subclass, installs the ItemListAdapter with a context-menu builder and finds the
 * header text views. When the root-activity check fires, it sets forcedRootActivity and skips all
 * of that setup instead. Each onResume starts a fresh ItemListUpdateHandler and wires the media
 * player and gestures to the same list, and onPause stops and cleans up that handler. Taps,
 * context-menu picks and options-menu picks are routed to ItemActions, RssManager or other
 * activities.
 */
package com.torvenex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvenex.android.activity.downloadqueue.DownloadQueueActivity;
import com.torvenex.android.activity.flurry.FlurryListActivity;
import com.torvenex.android.activity.item.ItemListAdapter;
import com.torvenex.android.activity.item.ItemListUpdateHandler;
import com.torvenex.android.activity.podcast.ChannelActivityIds;
import com.torvenex.android.welrifen.WelriFenUtil;
import com.torvenex.android.welrifen.menus.ItemActions;
import com.torvenex.android.welrifen.menus.ItemMenuBuilder;
import com.torvenex.android.welrifen.menus.MenuBuilder;
import com.torvenex.android.welrifen.menus.MenuIds;
import com.torvenex.android.gestures.GestureController;
import com.torvenex.android.mediaplayer.ExternalPlayerState;
import com.torvenex.android.mediaplayer.MediaPlayerController;
import com.torvenex.android.mediaplayer.MediaPlayerLayoutManager;
import com.torvenex.android.mediaplayer.SwitchMediaButtonSize;
import com.torvenex.android.util.AndroidUtil;
import com.torvenex.android.util.IViewable;
import com.torvenex.external.R;
import com.torvenex.rss.RssItem;
import com.torvenex.rss.RssItemList;
import com.torvenex.rss.RssManager;

/**
 * Base list activity used for item lists.
 */

public abstract class BaseItemListActivity extends FlurryListActivity implements MenuIds,
		ChannelActivityIds,IViewable {

	protected ItemListAdapter listAdapter = new ItemListAdapter();
	protected TextView headerTitle;
	protected TextView headerStatus;
	/**
	 * Set when onCreate skipped its setup, so subclasses can return early from their own onCreate.
	 */
	protected boolean forcedRootActivity = false;

	/**
	 * Created anew in every onResume and stopped in onPause, so onPause relies on onResume having
	 * run first.
	 */
	private ItemListUpdateHandler updateHandler = null;
	private GestureController gestureController = new GestureController();

	
	
	/**
	 * getView is read again right after setView, so both must use the same storage in the
	 * subclass.
	 */
	protected abstract View getView();
	protected abstract void setView(View view);
	/**
	 * Passed to ExternalPlayerState when the screen resumes after playback in an external player.
	 */
	protected abstract int getAdapterFlag();

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (WelriFenUtil.forceRootActivity(this)) {
			forcedRootActivity = true;
		} else {
			View view = getView();
			
			// The subclass's current view is passed along with the layout id, and the result is
			// stored through setView before setContentView reads it back through getView.
			view = AndroidUtil.inflateLayout(this, view, R.layout.list_with_button_header_and_drawer_and_mediaplayer);
			setView(view);
			setContentView(getView());
			

			// The context must be set before any row is drawn, because the adapter inflates its
			// row layout with it.
			listAdapter.setContext(this);
			setListAdapter(listAdapter);

			ListView listView = (ListView) getView().findViewById(android.R.id.list);
			// Long-press menus are built from this same adapter, so menu positions map to its
			// items.
			listView.setOnCreateContextMenuListener(new ItemMenuBuilder(listAdapter));

			// Find the headers
			headerTitle = (TextView) findViewById(R.id.TextViewHeaderTitle);
			
			headerStatus = (TextView) findViewById(R.id.TextViewHeaderStatus);
		}
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		ListView listView = (ListView) getView().findViewById(android.R.id.list);
		// Each resume binds a new handler to the list view as it is at that moment.
		updateHandler = new ItemListUpdateHandler(listView);
		updateHandler.setProgressable(this);
		updateHandler.start();

		MediaPlayerLayoutManager.attachMediaPlayerLayout(this, getView());
		MediaPlayerController.instance().wireUp(getView(),this);

		if (ExternalPlayerState.isPlayingInExternalPlayer()) {
			ExternalPlayerState.handleExternalPlayerReturn(this, getAdapterFlag());
		}
		
		// Runs last, after the list view and the adapter are both in place.
		gestureController.initialize(this, listAdapter, listView);		
	}

	@Override
	protected void onPause() {
		super.onPause();
		updateHandler.stop();
		updateHandler.cleanUp();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The position indexes straight into the adapter's item list.
		RssItem item = (RssItem) getListAdapter().getItem(position);
		RssItemList itemList = (RssItemList) listAdapter.getItems();

		ItemActions.executePressAction(item, v, itemList);
		
		// Redraws the rows because the press action may have changed an item's state.
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		boolean result = false;

		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem
				.getMenuInfo();
		RssItem rssItem = (RssItem) getListAdapter().getItem(menuInfo.position);		
		// The item's context action is tried first, and the superclass only sees menu items that
		// this call did not handle.
		result = ItemActions.executeContextAction(rssItem, menuItem, menuInfo.targetView, this, listAdapter);
		
		if (!result) {
			result = super.onContextItemSelected(menuItem);
		}
		
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Each id added here is handled in onMenuItemSelected below.
		MenuBuilder.addItem(getBaseContext(), menu, REFRESH_CHANNELS_ID);
		MenuBuilder.addItem(getBaseContext(), menu, QUEUE_ID);
		MenuBuilder.addItem(getBaseContext(), menu, SWITCH_VIEW_ID);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = false;

		if (item.getItemId() == REFRESH_CHANNELS_ID) {
			RssManager.refreshChannels(this, true);
			result = true;
		} else if (item.getItemId() == QUEUE_ID) {
			// The queue is handed over through a static field, so it must be assigned before the
			// activity starts.
			DownloadQueueActivity.downloadQueue = RssManager.getDownloadQueue();
			startActivity(new Intent(this, DownloadQueueActivity.class));
			result = true;
		} else if (item.getItemId() == SWITCH_VIEW_ID) {
			// The current view is given to the switch screen before it is launched.
			SwitchMediaButtonSize.init(getView());
			startActivity(new Intent(this, SwitchMediaButtonSize.class));
			result = true;
		} else {
			result = super.onMenuItemSelected(featureId, item);
		}
		return result;
	}

	

	@Override
	public View getViewParent() {
		return getView();
	}
}
