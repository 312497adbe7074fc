/*
 * Adapts an RssItemList to list rows, each filled by one shared ItemRowPopulator according to the
 * adapter's display flags. The whole item list is replaced at once, optionally dropping items
 * whose consumed state is DONE, and onChanged applies the stored hide-done preference. Rows are
 * reused through convertView, and a channel header is shown only on the first row of each run of
 * items from the same channel. Static helpers read and toggle that preference.
 */
package com.torvenex.android.activity.item;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torvenex.android.util.AndroidUtil;
import com.torvenex.android.util.LOG;
import com.torvenex.android.util.PreferenceUtil;
import com.torvenex.external.R;
import com.torvenex.rss.RssItem;
import com.torvenex.rss.RssItemList;
import com.torvenex.rss.RssManager;

import java.util.Vector;

/**
 * Adapts a Vector of RssItems to a listView with Views.
 */
public class ItemListAdapter extends BaseAdapter {
	/**
	 * Must be set before rows are drawn, because it is used to inflate them and to read the
	 * preference.
	 */
	protected Context context;
	/**
	 * Starts empty, so getCount returns 0 before setItems is called.
	 */
	private RssItemList items = new RssItemList();
	private boolean showProgressBar = true;
	private boolean showDragIcon=false;
	private boolean showHeader = false;
	private boolean showFeedImages = false;	
	private ItemRowPopulator itemRowPopulator = new ItemRowPopulator();
	private Activity activity = null;
	
	public void setActivity(Activity activity) {
		this.activity=activity;
	}
	
	protected ItemRowPopulator getPopulator() {
		return itemRowPopulator;
	} 
	
	public boolean isShowProgressBar() {
		return showProgressBar;
	}

	public void setShowProgressBar(boolean showProgressBar) {
		this.showProgressBar = showProgressBar;
	}

	public boolean isShowHeader() {
		return showHeader;
	}

	public void setShowHeader(boolean showChannelHeader) {
		this.showHeader = showChannelHeader;
	}

	
	public boolean isShowFeedImages() {
		return showFeedImages;
	}

	public void setShowFeedImages(boolean showFeedImages) {
		this.showFeedImages = showFeedImages;
	}

	protected Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Returns the live list, so a caller that changes it changes the adapter's rows.
	 */
	public Vector<RssItem> getItems() {
		return items;
	}

	public void onChanged(RssItemList newItems) {
		// Reads the preference through the stored context, so setContext must have been called.
		setItems(newItems, getHideDoneItems(context));
	}
	
	public void setItems(RssItemList items) {
		setItems(items, false);
	}
	
	/**
	 * With removeDone, a new list is built and the caller's list is left alone; otherwise the
	 * adapter shares the caller's list. For example, items in states NEW, DONE and NEW give two
	 * rows.
	 */
	public void setItems(RssItemList items, boolean removeDone) {
		
		if (removeDone) {
			this.items = new RssItemList();
			for (RssItem item : items) {
				if (item.getConsumedState()!=RssItem.ConsumedStates.DONE) {
					this.items.add(item);
				}
			}
			
		} else {
			this.items = items;
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		// Generate viewHolder row
		View row;
		// A new row is inflated only when there is no recycled view to reuse.
		if (convertView == null) {
			row = AndroidUtil.inflateLayout(context, null, R.layout.item_row_layout);
		} else {
			row = convertView;
		}

		// An out-of-range index is logged, and the row is returned without new data.
		try {
			/* Populate the viewHolder row with data */
			RssItem currentItem = (RssItem) getItems().elementAt(index);

			itemRowPopulator.populateView(
					row, 
					currentItem, 
					showProgressBar, 
					showHeader && isShowHeaderForThisPosition(getItems(), index),
					showFeedImages,
					index,
					showDragIcon);
			
		} catch (ArrayIndexOutOfBoundsException ex) {
			LOG.w(this, "Known exeption in getView: " + ex.getMessage());
		}

		return row;
	}

	/* Show separators per channel */
	private boolean isShowHeaderForThisPosition(Vector<RssItem> itemList, int position) {		
		// Position 0 always gets a header.
		boolean result = true;

		if (position!=0) {
			RssItem currentItem = getItems().elementAt(position);
			RssItem previousItem = getItems().elementAt(position-1);
						
			// For example, channels A, A and B at positions 0 to 2 give headers at 0 and 2 only.
			if (currentItem.getChannel().equals(previousItem.getChannel())) {
				result=false;
			} 
		}
		
		return result;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public RssItem getItem(int index) {
		return items.elementAt(index);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int index) {
		// The id is just the position, so it changes whenever the list changes.
		return index;
	}
	
	/**
	 * Applies to every row drawn after the call, because the populator is shared.
	 */
	public void hideResource(int resourceId) {
		itemRowPopulator.hideResource(resourceId);
	}
	
	
	/**
	 * Flips the stored flag from false to true or from true to false. It reads with the given
	 * context but saves through RssManager's context.
	 */
	public static boolean toggleAndGetHideDoneItems(Context context) {
		boolean hideDoneItems = false;
		
		// A missing preference counts as false, so the first call stores and returns true.
		if (!PreferenceUtil.getApplicationPreference(context, "hide_done_items",false)) {
			hideDoneItems = true;
		}
		PreferenceUtil.saveApplicationPreference(RssManager.getContext(), "hide_done_items", hideDoneItems);
		return hideDoneItems;
	}
	
	public static boolean getHideDoneItems(Context context) {
		return PreferenceUtil.getApplicationPreference(context, "hide_done_items",false);
	}

	
	public void setShowDragIcon(boolean show) {
		showDragIcon = show;
	}
}
