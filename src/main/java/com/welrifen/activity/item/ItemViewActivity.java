/*
 * Shows a list of feed items as swipeable pages, with a header, footer and action buttons for the
 * item on screen. The static init must run before the activity starts: it stores a clone of the
 * list, the starting item and a SelectedItemTracker, all read by onResume, updateView and the
 * button handlers. onResume rebuilds the adapter and pager, then opens on the starting item. Each
 * page change first lets the tracker flag the page being left, then moves currentItem and
 * refreshes the header, footer and buttons. cleanUp drops the static state.
 */
package com.welrifen.activity.item;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrifen.activity.flurry.FlurryFragmentActivity;
import com.welrifen.core.WelriFenUtil;
import com.welrifen.core.RssManager;
import com.welrifen.core.StatusBar;
import com.welrifen.core.downloadqueue.DownloadQueue;
import com.welrifen.core.feed.ChannelActions;
import com.welrifen.core.feed.DeleteMediaDialogBuilder;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemAction;
import com.welrifen.core.item.ItemList;
import com.welrifen.header.ActionBarMain;
import com.welrifen.header.HeaderFeed;
import com.welrifen.themes.Icons;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.Dialogs;
import com.welrifen.util.LOG;
import com.welrifen.util.notification.INotificationData;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class ItemViewActivity extends FlurryFragmentActivity {

	/**
	 * Static, so it outlives any one activity instance; it stays null until init runs and again
	 * after cleanUp.
	 */
	private static ItemList itemList = null;
	private View view;
	/**
	 * Item on the visible page, replaced on every page selection; updateView and every button
	 * handler read it.
	 */
	private static Item currentItem = null;
	
	private ViewPager viewPager = null;
	private ItemViewAdapter adapter = null;
	private ImageButton buttonNext = null;
	private ImageButton buttonPrevious = null;
	private ImageButton buttonViewEpisode = null;
	private ImageButton buttonShareEpisode = null;
	private ImageButton buttonChangeState = null;
	private ImageButton buttonDownloadDelete = null;
		 
	/**
	 * Decides whether leaving a page marks its item DONE, and remembers which page was last on
	 * screen.
	 */
	private static SelectedItemTracker selectedItemTracker = null;
	
	public static Item getCurrentItem() {
		return currentItem;
	}
	
	public static void setCurrentItem(Item item) {
		currentItem = item;
	}	
		
	/**
	 * flagViewedAsDone is handed to the tracker; when false, swiping and pausing never change an
	 * item's consumed state.
	 */
	public static void init(ItemList itemList, Item currentItem, boolean flagViewedAsDone) {
		ItemViewActivity.itemList = itemList.getClone();
		ItemViewActivity.currentItem = currentItem;
		selectedItemTracker = new SelectedItemTracker(flagViewedAsDone);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When forceRootActivity returns true, no layout is inflated and no button is found or
		// wired.
		if (!WelriFenUtil.forceRootActivity(this)) {
	    	this.view = AndroidUtil.inflateLayout(this, this.view, R.layout.item_view_layout);
	    	setContentView(this.view);
	    	
	    	this.buttonPrevious = (ImageButton) findViewById(R.id.buttonPreviousNew);
	    	this.buttonNext = (ImageButton) findViewById(R.id.buttonNextNew);
	    	this.buttonViewEpisode = (ImageButton) findViewById(R.id.buttonViewEpisode);
	    	this.buttonShareEpisode = (ImageButton) findViewById(R.id.buttonShareEpisode);
	    	this.buttonChangeState = (ImageButton) findViewById(R.id.buttonChangeState);
	    	this.buttonDownloadDelete = (ImageButton) findViewById(R.id.buttonPlayPause);
	    		    	
	    	setupButtons();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Ends the foreground notification taken when the link button opened an external viewer,
		// once the user is back here.
		RssManager.getService().releaseForegroundNotification(foreGroundNotifcation);
		
        // Rebuilt on every resume, so the pages always come from the static list as it is now.
        adapter = new ItemViewAdapter(getSupportFragmentManager(), itemList);

        viewPager = (ViewPager)findViewById(R.id.viewPagerItems);
        viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the visible one alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(itemList.indexOf(currentItem));
        
        // Seeds the tracker with the first page shown, so the first swipe or pause flags that page
        // and not position 0.
        selectedItemTracker.setLastViewedPosition(itemList.indexOf(currentItem));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int currentPosition) {
				// Order matters: the page being left is flagged before its position is overwritten
				// with the new one.
				selectedItemTracker.flagLastSelectedAsDone(adapter);
				selectedItemTracker.setLastViewedPosition(currentPosition);
				ItemViewActivity.currentItem = itemList.get(currentPosition);
				updateView();	
			}
        });
        
		updateView();
	}
			
	@Override
	protected void onPause() {
		super.onPause();
		// Pausing counts as leaving the page, so the visible item is flagged too when the tracker
		// is enabled.
		selectedItemTracker.flagLastSelectedAsDone(adapter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// A failure here is only logged, so destruction goes on.
		try {
			RssManager.getService().releaseForegroundNotification(foreGroundNotifcation);
		}
    	catch(Exception e) {
    		LOG.e(this, "onDestroy - " + e.toString());
    	}		
	}
	
	public static void cleanUp() {
		itemList = null;
		currentItem = null;
		selectedItemTracker = null;
	}
	
	private void updateView() {
		// Position is 1-based for display: in a list of 5, index 0 gives 1, so Next shows (5 - 1
		// >= 1), Previous hides and the header reads "Article:  1 of 5"; index 4 gives 5, hiding
		// Next and showing Previous.
		int current = itemList.indexOf(currentItem) + 1;
		int count = itemList.size();
				
        AndroidUtil.setVisibility(buttonNext, ((count - current) >= 1));
        AndroidUtil.setVisibility(buttonPrevious, (current > 1));
        
        // Both icons are picked from the item's current state, so a call here after a state change
        // refreshes them.
        buttonChangeState.setImageResource(getEpisodeStateButtonPress(currentItem).getImageResourceId());
        buttonDownloadDelete.setImageResource(getEpisodeDownloadButtonPress(currentItem).getImageResourceId());
        
        String articleNumber = current + " of " + count;
        HeaderFeed.setHeaderTitles(view, "Article:  " + articleNumber, currentItem.getPubDateRelative());
        HeaderFeed.setFeedThumbnail(view, currentItem.getChannel(), null);
        HeaderFeed.setDescription(view, false, "");
        HeaderFeed.setHeaderDetailTop(view, "", currentItem.getTitleForDisplay());
        HeaderFeed.setHeaderDetailMiddle(view, "", currentItem.getChannel().getTitleOrNickname());
        HeaderFeed.setHeaderDetailBottom(view, "", "");
        HeaderFeed.setHeaderBackListener(view, this, R.id.LinearLayoutHeaderTop, null);
        HeaderFeed.showHeaderDetailsBackground(view, currentItem.getChannel());
        HeaderFeed.setHeaderSize(view, HeaderFeed.HeaderSize.Small);
        
        // The color that setColor returns is reused for the footer, so the footer matches the
        // status bar.
        int color = StatusBar.setColor(getWindow(), currentItem.getChannel().getColor().getDark());
        View itemViewFooter = view.findViewById(R.id.ItemViewFooter);
        itemViewFooter.setBackgroundColor(color);
        		
		new ActionBarMain(view, null);
        // The state and download buttons are shown only for audio or video items.
        boolean isMedia = (currentItem.getType() == Item.ItemTypes.AUDIO || currentItem.getType() == Item.ItemTypes.VIDEO);
        AndroidUtil.setVisibility(buttonChangeState, isMedia);
        AndroidUtil.setVisibility(buttonDownloadDelete, isMedia);
        
        // Runs after the HeaderFeed setters, so its sizes, color and visibility override theirs.
        applyCustomHeaderStyle();
    }
	
	private void applyCustomHeaderStyle() {
        AndroidUtil.setVisibility(view.findViewById(R.id.TextViewLine3a), false);
        AndroidUtil.setVisibility(view.findViewById(R.id.TextViewLine4a), false);
        
        TextView lineTop = (TextView)view.findViewById(R.id.TextViewLine3b);
        lineTop.setTextSize(16);
        
        TextView lineBottom = (TextView)view.findViewById(R.id.TextViewLine4b);
        lineBottom.setTextSize(14);
        lineBottom.setTextColor(Color.parseColor("#cccccc"));
        lineBottom.setMaxLines(2);
        
        AndroidUtil.setVisibility(view.findViewById(R.id.LinearLayoutHeaderSubBottom), false);
        LinearLayout layoutSubMiddle = (LinearLayout)view.findViewById(R.id.LinearLayoutHeaderSubMiddle);
        layoutSubMiddle.setWeightSum(2.0f);
	}
	
	private void setupButtons() {	
		this.buttonViewEpisode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A null link shows a toast and does not start the viewer.
				String pageURL = currentItem.getLink();
				if (pageURL!=null) {
	        		// Taken before the external viewer starts; onResume releases it when the user
	        		// comes back, and onDestroy does too.
	        		RssManager.getService().acquireForegroundNotification(foreGroundNotifcation);
	        		
	        		Intent myIntent;
	        		try {
	        			myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageURL));
	        			startActivity(myIntent);
	        		}
	        		catch(Exception e) {
	        			Dialogs.showException(ItemViewActivity.this, e, false);
	        		}
	        	}
	        	else {
	        	    Toast.makeText(view.getContext(), "There is no link for this " + currentItem.getMediaType(), Toast.LENGTH_SHORT).show();
	        	}				
			}
		});
		
		this.buttonShareEpisode.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View view) {
				if (currentItem==null) {
	        	    Toast.makeText(ItemViewActivity.this, "Unable to find episode details", Toast.LENGTH_SHORT).show();
	        	}
				else {
					ChannelActions.share(currentItem, ItemViewActivity.this);
				}
			}
		});			
		
		this.buttonPrevious.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View view) {
				// Index 0 means the first page, so a toast is shown instead of moving.
				int pos = itemList.indexOf(currentItem);
				if (pos > 0) {
					viewPager.setCurrentItem(pos - 1);
				}
				else {
					Toast.makeText(view.getContext(), "This is the first " + currentItem.getMediaType(), Toast.LENGTH_SHORT).show();
				}
			}
		});	
	
		this.buttonNext.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View view) {
				int pos = itemList.indexOf(currentItem);
				if (pos < itemList.size()-1) {
					viewPager.setCurrentItem(pos + 1, true);
				}
				else {
					Toast.makeText(view.getContext(), "This is the last " + currentItem.getMediaType(), Toast.LENGTH_SHORT).show();
				}
			}
		});
				
		this.buttonChangeState.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View view) {
				// The action is rebuilt from the item's state at press time, then updateView swaps
				// the icon to match the new state.
				getEpisodeStateButtonPress(currentItem).getAction().doPressAction();
		        updateView();	
			}
		});
		
		this.buttonDownloadDelete.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View view) {
				// No updateView here: cancel and download refresh the view themselves, and delete
				// refreshes only when its dialog is dismissed.
				getEpisodeDownloadButtonPress(currentItem).getAction().doPressAction();
			}
		});		
	}
				
	/**
	 * NEW and IN_PROGRESS show their own icons and set DONE when pressed; any other state shows
	 * the done icon and resets to NEW. The press acts on currentItem, which is the item both
	 * callers pass.
	 */
	private ItemAction getEpisodeStateButtonPress(final Item item) {
		if (item.getConsumedState() == Item.ConsumedStates.NEW) {
			return new ItemAction(Icons.getId(Icons.Icon.EPISODE_STATE_NEW), new ItemAction.ButtonPress() {
	    		@Override
	    		public void doPressAction() {
	    			RssManager.setConsumed(currentItem, Item.ConsumedStates.DONE, true);	
	    		}
	    	});
		}
		else if (item.getConsumedState() == Item.ConsumedStates.IN_PROGRESS) {
			return new ItemAction(Icons.getId(Icons.Icon.EPISODE_STATE_IN_PROGRESS), new ItemAction.ButtonPress() {
	    		@Override
	    		public void doPressAction() {
	    			RssManager.setConsumed(currentItem, Item.ConsumedStates.DONE, true);	
	    		}
	    	});
		}
		
		return new ItemAction(Icons.getId(Icons.Icon.EPISODE_STATE_DONE), new ItemAction.ButtonPress() {
    		@Override
    		public void doPressAction() {
    			RssManager.setConsumed(currentItem, Item.ConsumedStates.NEW, true);	
    		}
    	});
	}
	
	/**
	 * DOWNLOADING or QUEUED gives cancel, DOWNLOADED gives delete through a dialog, and any other
	 * state gives download.
	 */
	private ItemAction getEpisodeDownloadButtonPress(final Item item) {
		if (item.getState() == Item.States.DOWNLOADING || item.getState() == Item.States.QUEUED) {
			return new ItemAction(R.drawable.ic_action_download_cancel, new ItemAction.ButtonPress() {
	    		@Override
	    		public void doPressAction() {
	    			DownloadQueue.getInstance().remove(item, true);
	    			Toast.makeText(view.getContext(), "Download canceled", Toast.LENGTH_SHORT).show(); 
	    			updateView();
	    		}
	    	});
		}
		else if (item.getState() == Item.States.DOWNLOADED) {
			return new ItemAction(R.drawable.ic_action_delete, new ItemAction.ButtonPress() {
	    		@Override
	    		public void doPressAction() {
	    			DeleteMediaDialogBuilder.build(ItemViewActivity.this, item, new DeleteMediaDialogBuilder.IOnDialogDismiss() {
						@Override
						public void doIt() {
							updateView();
						} 
	    			}).show();
				}
	    	});
		}
		
		return new ItemAction(R.drawable.ic_action_download,  new ItemAction.ButtonPress() {
    		@Override
    		public void doPressAction() {
    			DownloadQueue.getInstance().add(item,true);
    			// Queuing a download also resets the item to NEW.
    			RssManager.setConsumed(item, Item.ConsumedStates.NEW, true);	
    			Toast.makeText(view.getContext(), "Episode added to download queue", Toast.LENGTH_SHORT).show();
    			updateView();
			}
		});		
	}
	
    // Held while the episode link is open in an external browser
    private INotificationData foreGroundNotifcation = new ItemViewActivityForegroundNotificationData();	
}
