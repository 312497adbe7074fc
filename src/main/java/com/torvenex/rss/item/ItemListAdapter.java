package com.torvenex.rss.item;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torvenex.android.util.AndroidUtil;
import com.torvenex.android.util.LOG;
import com.torvenex.android.util.PreferenceUtil;
import com.torvenex.external.R;
import com.torvenex.rss.RssManager;

import java.util.Collections;
import java.util.List;

/**
 * Adapter for a list of RSS items that can be shown in normal or reversed order; the stored list
 * itself is never reordered, positions are mapped on each access.
 */
public class ItemListAdapter extends BaseAdapter implements OrderAwareAdapter,OrderUnawareAdapter {

	public static final int DISPLAY_ORDER_NORMAL = 0;
	public static final int DISPLAY_ORDER_REVERSE = 1;
	
	/**
	 * Maintain a reference to the context while inflating our views
	 * in getView(). 
	 */
	protected Context context;

	/**
	 * List of concrete items to show.
	 */
	private RssItemList items = new RssItemList();

	private boolean showProgressBar = true;	
	private boolean showDragIcon = false;

	private boolean showHeader=false;
	
	private boolean showFeedImages=false;

	private ItemRowPopulator itemRowPopulator = null;
	
	
	/**
	 * Display the items in normal or reversed order.
	 * Default order is normal. 
	 */
	private int displayOrder = DISPLAY_ORDER_NORMAL;

	
	private Activity activity = null;

	// ////////////////////////////////////
	//
	// Constructors
	//
	// ////////////////////////////////////

	public ItemListAdapter() {
		itemRowPopulator = new ItemRowPopulator();
	}

	public ItemListAdapter(ItemRowPopulator itemRowPopulator) {
		this.itemRowPopulator = itemRowPopulator;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Any value other than DISPLAY_ORDER_NORMAL is treated as reversed.
	 */
	public void setDisplayOrder(int order) {
		displayOrder = order;
	}

	// ////////////////////////////////////
	//
	// Getters and Setters
	//
	// ////////////////////////////////////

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

	public void setShowHeader(boolean showHeader) {
		this.showHeader = showHeader;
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

	public List<RssItem> getItems() {
		return items;
	}

	public RssItemList getItemsOrdered() {
		// Works on a clone so reversing for display leaves the stored list in its original order.
		RssItemList itemsOrdered = (RssItemList) items.clone();
		if(displayOrder != DISPLAY_ORDER_NORMAL)
			Collections.reverse(itemsOrdered);
		return itemsOrdered;
	}

	/**
	 * Replaces the items to show, leaving out done items if the
	 * user chose to hide them.
	 * 
	 * @param newItems
	 *            list of items to show.
	 */
	public void onChanged(RssItemList newItems) {
		setItems(newItems,getHideDoneItems(context));
	}

	/**
	 * Replaces the items to show without filtering.
	 * 
	 * @param inItems
	 *            list of items to show. The list is used as is.
	 */
	public void setItems(RssItemList inItems) {
		setItems(inItems,false);
	}

	/**
	 * Replaces the items to show.
	 * 
	 * @param inItems
	 *            list of items to show. When filtered, the items are
	 *            copied into a new list; otherwise the list is used as is.
	 * @param doneFiltered remove the done items
	 */
	public void setItems(RssItemList inItems,boolean doneFiltered) {
		if(doneFiltered) {
			// Filtering builds a new list, so later changes to inItems are not seen; unfiltered,
			// the caller's list is shared.
			this.items = new RssItemList();
			for(RssItem item:inItems) {
				if(item.getConsumedState() != RssItem.ConsumedStates.DONE)
					items.add(item);
			}
		} else {
			items = inItems;
		}
	}

	/**
	 * Maps a display position to an index in the items list,
	 * taking the display order into account.
	 * 
	 * @param position
	 * @return adjusted position
	 */
	public int getPosition(int position) {
		// Example for reverse order with 5 items: position 0 maps to index 4 and position 4 to
		// index 0. No range check is made, so an out-of-range position gives an out-of-range
		// index.
		return(displayOrder != DISPLAY_ORDER_NORMAL ? getItems().size() - position - 1 : position);
	}

	// ////////////////////////////////////
	//
	// Implement Adapter
	//
	// ////////////////////////////////////
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		if (row == null) {
			// A recycled row is reused as is; only rows without convertView are inflated.
			row = AndroidUtil.inflateLayout(this.context, null, R.layout.item_row_layout);
		}
		try {
			RssItem item = getItems().get(getPosition(position));
			// The header is shown only at the first row of each run of items from the same
			// channel.
			itemRowPopulator.populateView(row, item,showProgressBar,showHeader && isShowHeaderForThisPosition(position),showFeedImages,showDragIcon,activity);
		} catch (ArrayIndexOutOfBoundsException e) {
			// The list may change while rows are being populated, so the
			// requested item may no longer exist. In that case the row is
			// returned as inflated.
			LOG.w(this, "Known exeption in getView: " +e.getMessage());
		}
		return row;
	}

	private boolean isShowHeaderForThisPosition(int position) {
		boolean showHeaderForPosition = true;
		// Position 0 always starts a new run, so it has no previous item to compare against.
		if(position != 0) {
			// getItem applies the display order, so the comparison is between neighbours as
			// displayed, not as stored.
			RssItem currentItem = getItem(position);
			RssItem previousItem = getItem(position - 1);
			if(currentItem.getChannel().equals(previousItem.getChannel())) {
				showHeaderForPosition = false;
			}
		}
		return showHeaderForPosition;
	}

	public int getCount() {
		return items.size();
	}

	public RssItem getItem(int position) { 
		return items.elementAt(getPosition(position));
	}

	public long getItemId(int position) {
		// The id is the index in the stored list, so the same item keeps its id whatever the
		// display order.
		return getPosition(position);
	}

	public void hideResource(int resourceId) {
		itemRowPopulator.hideResource(resourceId);

	}

	public static boolean toggleAndGetHideDoneItems(Context context) {
		// Reads through the given context but saves through RssManager's context; both must refer
		// to the same application preferences for the toggle to stick.
		boolean hideDoneItems = !PreferenceUtil.getApplicationPreference(context,
				"hide_done_items",
				false);
		PreferenceUtil.saveApplicationPreference(RssManager.getContext(),
				"hide_done_items",
				hideDoneItems);
		return hideDoneItems;
	}
	
	public static boolean getHideDoneItems(Context context) {
		return PreferenceUtil.getApplicationPreference(context,
				"hide_done_items",
				false);
	}

	public void setShowDragIcon(boolean showDragIcon) {
		this.showDragIcon = showDragIcon;
	}

}
