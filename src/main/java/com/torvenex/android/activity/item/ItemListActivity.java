/*
 * Hosts ItemListFragment for one channel, which setChannel stores statically before the screen is
 * launched. onCreate inflates the layout unless the root-activity check fires. Each onResume hands
 * the channel to the fragment, wires the media player and handles a return from an external
 * player. The options menu is built by ChannelMenuBuilder, and picks go to ChannelActions along
 * with the channel's index in the filtered channel list. cleanUp clears the static channel and the
 * item-list adapter registered with RssManager.
 */
package com.torvenex.android.activity.item;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.torvenex.android.activity.flurry.FlurryFragmentActivity;
import com.torvenex.android.activity.podcast.ChannelActivityIds;
import com.torvenex.android.welrifen.WelriFenUtil;
import com.torvenex.android.welrifen.menus.ChannelActions;
import com.torvenex.android.welrifen.menus.ChannelMenuBuilder;
import com.torvenex.android.gestures.GestureListener;
import com.torvenex.android.gestures.ItemListGestureListener;
import com.torvenex.android.mediaplayer.ExternalPlayerState;
import com.torvenex.android.mediaplayer.MediaPlayerController;
import com.torvenex.android.mediaplayer.MediaPlayerLayoutManager;
import com.torvenex.android.util.AndroidUtil;
import com.torvenex.android.util.IViewable;
import com.torvenex.external.R;
import com.torvenex.rss.RssChannel;
import com.torvenex.rss.RssManager;

public class ItemListActivity extends FlurryFragmentActivity implements ChannelActivityIds,IViewable {

	/**
	 * Static, so it is shared by every instance and stays null until setChannel is called.
	 */
	private static RssChannel channel = null;
	private View view = null;
	
	public static void setChannel(RssChannel channel) {
		ItemListActivity.channel = channel;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returning here skips setContentView, so view stays null.
		if (WelriFenUtil.forceRootActivity(this)) {
			return;
		}
		
		view = AndroidUtil.inflateLayout(this, view, R.layout.item_list_activity);
		setContentView(view);		
	}

	@Override
	protected ListView getListView() {
		return getFragment().getListView();
	}
	
	public GestureListener createGestureListener() {
		return new ItemListGestureListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Passed again on every resume so the fragment shows the latest channel; the fragment also
		// accepts null.
		getFragment().setChannel(channel);

		MediaPlayerLayoutManager.attachMediaPlayerLayout(this, view);
		MediaPlayerController.instance().wireUp(view,this);

		if (ExternalPlayerState.isPlayingInExternalPlayer()) {
			// This screen passes a fixed flag of 2.
			ExternalPlayerState.handleExternalPlayerReturn(this, 2);
		}
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Holds -1 when the channel is not in the filtered list.
		int index = RssManager.getChannelListAdapter().getFilteredChannels().indexOf(channel);
		boolean result = ChannelActions.doAction(item.getItemId(), channel, this, getFragment().getListAdapter(), index, view);

		if (!result) {
			result = super.onMenuItemSelected(featureId, item);
		}
		return result;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every prepare, and returning true keeps it shown.
		ChannelMenuBuilder.buildMenu(getBaseContext(), menu, 0, false);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results so that channel actions started for a result can finish.
		ChannelActions.doActivityResult(requestCode, resultCode);
	}

	public static void cleanUp() {
		ItemListActivity.channel = null;
		RssManager.setItemListAdapter(null);
	}
	
	@Override
	protected String getFlurryDescription() {
		return "item list";
	}
	
	@Override
	public View getViewParent() {
		return view;
	}
	
	private ItemListFragment getFragment() {
		// Looked up by layout id on each call, so it is null if the layout holds no such fragment.
		ItemListFragment fragment = (ItemListFragment) getSupportFragmentManager().findFragmentById(R.id.item_list_fragment);
		return fragment;		
	}
	

}
