/*
 * Hosts the subscribe screen, a ViewPager of tab fragments with a sliding tab strip. Every
 * fragment gets the activity and inflated view up front. Content loads only when a tab is selected
 * and the pager has stopped scrolling, and the first tab is flagged as load pending. Back presses
 * reset search or restore a tab's root fragment before falling back to the navigation drawer and
 * default handling. A result from the feed editor creates the edited channel.
 */
package com.welrifen.activity.subscribe;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.welrifen.activity.feed.edit.FeedEditActivity;
import com.welrifen.activity.flurry.FlurryFragmentActivity;
import com.welrifen.activity.subscribe.categories.SubscribeFragmentCategories;
import com.welrifen.activity.subscribe.networks.SubscribeFragmentNetworks;
import com.welrifen.activity.subscribe.search.SubscribeFragmentSearch;
import com.welrifen.core.WelriFenUtil;
import com.welrifen.core.RssManager;
import com.welrifen.core.StatusBar;
import com.welrifen.header.ActionBarMain;
import com.welrifen.header.Header;
import com.welrifen.navigationdrawer.NavigationDrawer;
import com.welrifen.themes.Themes;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.Constants;
import com.welrifen.util.LOG;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class SubscribeActivity extends FlurryFragmentActivity implements Constants 
{
	private View view;
	private SubscribeFragmentAdapter adapter;	
	private ViewPager pager;
	private Handler h = null;
	private NavigationDrawer navigationDrawer = new NavigationDrawer();		
	private Header header = new Header(); 
	
	public View getView()
	{
		return view;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{        
		super.onCreate(savedInstanceState);
		
		if (WelriFenUtil.forceRootActivity(this))
			return;
		
		// Layout
		view = AndroidUtil.inflateLayout(this, null, R.layout.subscribe_layout);

		// Status bar translucency
		StatusBar.configureTranslucency(getWindow());
		
		// Background
        setContentView(view);

        // Add to adapter
        adapter = new SubscribeFragmentAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
		final PagerSlidingTabStrip pagerSlidingTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pagerSlidingTabs.setViewPager(pager);
		
		// Theme
		Themes.Tabs.apply(pagerSlidingTabs);
		Themes.Adapters.Background.apply(pager);
		
		// Listener
		ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() 
		{		
			// -1 differs from SCROLL_STATE_IDLE, so loading waits until onPageScrollStateChanged
			// has reported idle.
			int scrollState = -1;
			
			@Override
			public void onPageSelected(int position) 
			{
				LOG.i(SubscribeActivity.class, "onPageSelected");
				
				final ILoadableFragment frag = (ILoadableFragment)adapter.getItem(position);
				
				h = new Handler()
				{
					@Override
					public void handleMessage(Message msg) 
					{
						// While the pager is dragging or settling, the handler re-posts to itself
						// every 100 ms. Once the state is idle it loads the selected fragment.
						if (scrollState != ViewPager.SCROLL_STATE_IDLE)
						{
							LOG.i(SubscribeActivity.class, "Waiting for tab to settle...");
							sendMessageDelayed(obtainMessage(), 100);
						}
						else
						{
							// *** LOAD ***
							frag.loadContent();
						}
					}	
				};
				
				h.sendEmptyMessage(0);
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) 
			{
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) 
			{
				scrollState = arg0;
			}
		};
		// Registered on the tab strip, which was bound to the pager by setViewPager above.
		pagerSlidingTabs.setOnPageChangeListener(pageChangeListener);	
		
		// Initialize each tab
        for (int i=0; i<adapter.getCount(); i++)
        {
        	// Every tab receives init here, before any loadContent call, since loading happens
        	// later through the page-change handler or onKeyDown.
        	ILoadableFragment fragment = (ILoadableFragment)adapter.getItem(i); 
        	fragment.init(this, view);
        }
        
        // Load first
		((SubscribeFragmentCardGrid)adapter.getItem(0)).setLoadPending(true);
		
        // Header
        header.wireUp(view, this, "Subscribe", null, null);

		new ActionBarMain(view, null);
	} 	
	
	public void swapFragment(int index, Fragment fragment)
	{
		adapter.swapFragment(index, fragment);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{	
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Search tab
			if (pager.getCurrentItem() == 3)
			{
				// Reset the search tab if results are showing
				SubscribeFragmentCardGrid currentFragment = (SubscribeFragmentCardGrid)adapter.getItem(pager.getCurrentItem());
				// Index 3 is TAB_SEARCH. When results are showing, back swaps in a new,
				// initialised search fragment, loads it and consumes the key instead of leaving
				// the screen.
				if (currentFragment.isContentLoaded())
				{
					// Reload fragment
			        SubscribeFragmentSearch newFragment = new SubscribeFragmentSearch();
		        	newFragment.init(this, view);
		        	swapFragment(3, newFragment);
		        	newFragment.loadContent();
					return true;
				}
			}
			
			// Networks tab
			if (pager.getCurrentItem() == 1)
			{
				Fragment frag = adapter.getItem(pager.getCurrentItem());
				// Index 1 is TAB_NETWORKS. If another fragment has been swapped into that slot,
				// back puts a new networks fragment there, loads it and consumes the key.
				if (!(frag instanceof SubscribeFragmentNetworks))
				{
					SubscribeFragmentNetworks fragment = new SubscribeFragmentNetworks();
					swapFragment(1, fragment);
					fragment.loadContent();
					return true;
				}
			}
			
			// Categories tab
			if (pager.getCurrentItem() == 2)
			{
				Fragment frag = adapter.getItem(pager.getCurrentItem());
				// Index 2 is TAB_CATEGORIES. Back restores a new categories fragment in the same
				// way when another fragment occupies the slot.
				if (!(frag instanceof SubscribeFragmentCategories))
				{
					SubscribeFragmentCategories fragment = new SubscribeFragmentCategories();
					swapFragment(2, fragment);
					fragment.loadContent();
					return true;
				}
			}
		}
				
		// Reached for other keys, or when no tab consumed back; the drawer may take the key before
		// default handling.
		if (NavigationDrawer.handleKeyDown(navigationDrawer, keyCode))
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) 
		{
			// Request code 0 is the feed-editor result. The created channel is read from
			// FeedEditActivity's static field, passed to createChannel, and the static is cleared
			// afterwards with cleanUp.
			case 0 :
			{                	
				if (resultCode == RESULT_OK) 
				{ 
					// Add the new feed
					RssManager.createChannel(FeedEditActivity.getChannelCreated(), this, true, false);
					
					// Clean up static
					FeedEditActivity.cleanUp();
				}
				break;
			}            	
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Undoes the header.wireUp from onCreate.
		header.unWire();
	}	
	
}
