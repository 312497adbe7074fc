/*
 * Shows a read-only preview of a channel before subscribing. The channel arrives through the
 * static init call, which must run before launch. The header is filled from it at once, and an
 * AsyncTask then fetches the feed off the main thread. On success the task fills the episode list
 * and reveals the subscribe button, which creates a channel from the previewed URL, refreshes it
 * and finishes. The channel and inflated view are static, so onDestroy clears the view and cleanUp
 * clears the channel.
 */
package com.welrifen.activity.subscribe;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welrifen.activity.flurry.FlurryActivity;
import com.welrifen.activity.subscribe.engines.itunes.ITunes;
import com.welrifen.core.WelriFenUtil;
import com.welrifen.core.RssManager;
import com.welrifen.core.StatusBar;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemAction;
import com.welrifen.core.item.ItemListAdapter;
import com.welrifen.core.item.ItemRowPopulator;
import com.welrifen.core.item.itemslist.ItemViewHolder;
import com.welrifen.header.ActionBarMain;
import com.welrifen.header.HeaderFeed;
import com.welrifen.themes.Icons;
import com.welrifen.themes.Themes;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.Constants;
import com.welrifen.util.Dialogs;
import com.welrifen.util.LOG;
import com.welrifen.util.StringUtil;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class PreviewActivity extends FlurryActivity implements Constants
{	
	/**
	 * onCreate reads this immediately, for its title, so init must have set it first.
	 */
	private static Channel channel = null;
	private static View view = null;
	private Button buttonSubsribe;

	/**
	 * Preview row populator: episode actions get a fixed icon, the context button is built without
	 * an activity, and tapping a row opens the episode description in a web-page dialog.
	 */
	private ItemListAdapter itemListAdapter = new ItemListAdapter(new ItemRowPopulator()
	{						
		@Override
		public void postProcessItemAction(ItemAction itemAction)
		{
			itemAction.setImageResourceId(Icons.getEpisodeId(Icons.EpisodeIcon.SHOW));
		}
		
		// Populate the context button without an activity for the preview
		@Override
		public void populateContextButton(final View view, ItemViewHolder holder, final BaseAdapter listAdapter, Activity activity, final Item item)
		{
			// Passes null in place of the supplied activity.
			super.populateContextButton(view, holder, listAdapter, null, item);
		}
		
		// Clicking a row shows the episode description
		@Override
		public void populateView
			(
					final BaseAdapter listAdapter,
					final ItemViewHolder holder,					
					final View row, 
					final Item item, 
					boolean showFeedHeader, 
					boolean showChannelImage, 
					boolean showDragHandle, 
					boolean showEpisodeState, 
					final Activity activity
			)
		{
			super.populateView(listAdapter, holder, row, item, showFeedHeader, showChannelImage, showDragHandle, showEpisodeState, activity); 
			
			// Click
			View layout = row.findViewById(R.id.LayoutItemRow);
			// Set after super.populateView, so this listener replaces any click listener the base
			// populator put on the same layout.
			layout.setOnClickListener(new View.OnClickListener()
			{								
				@Override
				public void onClick(View v)
				{
					Dialogs.showWebPage(activity, item.getTitleForDisplay(), item.getDescription());
				}
			});
		}
	});	  
	

	public static void init(Channel channel)
	{
		PreviewActivity.channel = channel;
	}
	
	
	// -------------------------------------------------------------------------------------------------
	//
	// Create
	//
	// -------------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// When this returns true, the rest of setup is skipped and channel and view are not
		// touched.
		if (WelriFenUtil.forceRootActivity(this))
			return;
		
		// Set layout
		view = AndroidUtil.inflateLayout(this, view, R.layout.preview_layout);
		setContentView(view);

		// Header
		new ActionBarMain(view, null);
		
		// The header is first filled from the unfetched channel so something shows while the fetch
		// runs. onPostExecute later overwrites the title and description with the fetched values.
		HeaderFeed.setHeaderTitles(view, channel.getTitle(), "");
		HeaderFeed.setFeedThumbnail(view, channel, null);
		HeaderFeed.setDescription(view, true, getFormattedFeedDescription(channel));
		HeaderFeed.setHeaderDetailTop(view, "", "");
		HeaderFeed.setHeaderDetailMiddle(view, "", "");
		HeaderFeed.setHeaderDetailBottom(view, "", "");		
		HeaderFeed.setHeaderBackListener(view, this, R.id.LinearLayoutHeaderTop, null);	
		HeaderFeed.showHeaderDetailsBackground(view, channel);
		
		// Color the status bar
		final Bitmap bitmapThumbnail = channel.getImage().getImageBitmap(false);
		// The status bar and footer are tinted only when a thumbnail bitmap exists. The footer
		// uses the colour value that StatusBar.setColor returns.
		if (bitmapThumbnail != null)
		{
			final int color = StatusBar.setColor(getWindow(), channel.getColor().getDark());
			View layoutHeader = view.findViewById(R.id.PreviewFooter);
			layoutHeader.setBackgroundColor(color);
		}

		// Buttons
		buttonSubsribe = (Button)findViewById(R.id.buttonAddFeed);	
		
		// Hide the subscribe button (until we load)
		AndroidUtil.setVisibility(buttonSubsribe, false);
		
		
		// ASYNC NETWORK CALL
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{
		    Channel fetchedChannel;
		    Exception exception;
			@Override
		    protected Void doInBackground(Void... params)
		    {
		        try
		        {
		        	// rewriteITunesUrl is applied to the channel before the fetch, still on the
		        	// background thread.
		        	new ITunes().rewriteITunesUrl(channel);

		        	// *** Fetch feed ***
		        	fetchedChannel = RssManager.fetchChannel(channel);
		        	
		        	// Create list
		        	fetchedChannel.assignItemsToChannel();
		        }
		        catch (Exception e)
		        {
		        	// The exception is kept for onPostExecute, which shows its text when no
		        	// channel was fetched.
		        	exception = e;
		        	LOG.w(this, "Unable to load feeds from url: " + (channel == null ? "Null channel" : channel.getUrl()) + " - " + e.toString());
		        }
		        return null;
		    }
			
		    @Override
		    protected void onPostExecute(Void result)
		    {
		    	TextView tv = (TextView)findViewById(R.id.emptyviewText);
		    	
		    	// A null fetchedChannel is treated as a failed load; the list stays empty and the
		    	// subscribe button stays hidden.
		    	if (fetchedChannel == null)
		    	{
		    		tv.setText("Error loading feed: " + exception.toString());
		    	}
		    	else
		    	{
		    		// onDestroy clears the static view, so null here means the activity was
		    		// destroyed before the fetch finished and there is nothing to fill.
		    		if (view == null)
		    		{
		    			LOG.w(PreviewActivity.class, "View is null, probably exited activity too early");
		    			return;
		    		}

		    		tv.setText("");
		    		
		    		if (view != null)
		    		{
		    			HeaderFeed.setHeaderTitles(view, fetchedChannel.getTitle(), HeaderFeed.getPublishedDate(fetchedChannel));
		    			HeaderFeed.setDescription(view, true, getFormattedFeedDescription(fetchedChannel));
		    		}
		    		
		    		// Populate
		            itemListAdapter.setItems(fetchedChannel.getItems());
		    		itemListAdapter.setActivity(PreviewActivity.this);
		    		itemListAdapter.setShowEpisodeState(false);
		    		getListView().setAdapter(itemListAdapter);

		            // Show the subscribe button
		            AndroidUtil.setVisibility(buttonSubsribe, true);
		    		buttonSubsribe.setOnClickListener(new View.OnClickListener() 
		    		{			
		    			@Override
		    			public void onClick(View view) 
		    			{
		    				// A fresh Channel is built from the previewed URL; the fetched channel
		    				// and its items are not reused.
		    				Channel newChannel =  new Channel(channel.getUrl());
		    				RssManager.createChannel(newChannel, PreviewActivity.this, true, false);	    		
		    				RssManager.refreshChannel(newChannel, true);		    				
		    				PreviewActivity.this.finish();
		    			}
		    		});	       	           	          	
		    	}
		    }
		};
		task.execute();
		
		
		// The empty view carries the loading or error text until the adapter supplies items.
		getListView().setEmptyView(findViewById(R.id.emptyview));
		
		// Apply theme	
		Themes.Adapters.Background.apply(getListView());
	}
	
	private String getFormattedFeedDescription(Channel channel)
	{
		String descriptionText = StringUtil.unescapeXML(channel.getDescription());
		// Example: a 5000-character description keeps substring(0, 2999), which is 2999
		// characters, then gets "..." appended, making 3002 characters before the trim.
		int maxSize = 3000;
		if (descriptionText.length() > maxSize)
			descriptionText = descriptionText.substring(0, maxSize - 1) + "...";

		descriptionText = descriptionText.trim();
		
		return descriptionText;
	}	
	
	@Override
    protected void onDestroy()
	{
		super.onDestroy();
		
		// Clear the static view so it is not reused by another activity instance
		PreviewActivity.view = null;
	}
	
	public static void cleanUp()
	{
		channel = null;
	}
	
	private ListView getListView()
	{
		// Searches the static view, so it depends on onCreate having set view.
		return (ListView)view.findViewById(android.R.id.list);
	}	
	
	
}
