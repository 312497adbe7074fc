/*
 * Holds the items for a list screen and maps screen positions to stored positions when the list is
 * shown in reverse order. getView inflates or reuses a row and hands the item and the display
 * flags to an ItemRowPopulator. getItem and getItemId route through getPosition, so callers work
 * in display order. notifyDataSetChanged also forwards to an attached RecyclerView adapter, and
 * the static helpers toggle a stored application preference for hiding DONE items.
 */
package com.welrifen.core.item;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welrifen.core.RssManager;
import com.welrifen.core.item.itemslist.ItemViewHolder;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.LOG;
import com.welrifen.util.PreferenceUtil;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.util.Collections;
import java.util.List;

public class ItemListAdapter extends BaseAdapter implements OrderAwareAdapter, OrderUnawareAdapter {
	public static final int DISPLAY_ORDER_NORMAL = 0;
	public static final int DISPLAY_ORDER_REVERSE = 1;

	/**
	 * Kept in stored order; display order is applied only by getPosition and getItemsOrdered.
	 */
	private ItemList items = new ItemList();

	private boolean showDragIcon = false;
	private boolean showHeader = false;
	private boolean showFeedImages = false;
	private boolean showEpisodeState = true;
	
	private ItemRowPopulator itemRowPopulator = null;
	private int displayOrder = DISPLAY_ORDER_NORMAL; 
	
	private RecyclerView.Adapter itemAdapter = null;
	private Activity activity = null;

	public ItemListAdapter() {
		itemRowPopulator = new ItemRowPopulator();
	}

	public ItemListAdapter(ItemRowPopulator populator) {
		this.itemRowPopulator = populator;
	}
	
	public RecyclerView.Adapter getItemAdapter() {
		return itemAdapter;
	}

	public void setItemAdapter(RecyclerView.Adapter adapter) {
		this.itemAdapter = adapter;
	}

	public Activity getActivity() {
		return activity;
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	
	public ItemRowPopulator getPopulator() {
		return itemRowPopulator;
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
	
	public boolean isShowEpisodeState() {
		return showEpisodeState;
	}

	public void setShowEpisodeState(boolean showEpisodeState) {
		this.showEpisodeState = showEpisodeState;
	}

	public List<Item> getItems() {
		return items;
	}

	public ItemList getItemsOrdered() {
		// Reverses a shallow copy, so the adapter's own list keeps its stored order.
		ItemList itemList = items.getClone();

		// If were displaying most recent items first, simply reverse it.
		if(displayOrder != DISPLAY_ORDER_NORMAL) {
			Collections.reverse(itemList);
		}
		
		return itemList;
	}
	
	public void setItems(ItemList items) {
		setItems(items, false);
	}
	
	/**
	 * When DONE items are dropped, a new list is built and the caller's list is left untouched;
	 * otherwise the caller's list itself is stored, so later changes to it show up here.
	 */
	public void setItems(ItemList items, boolean removeDoneStates) {
		if ( removeDoneStates ) {
			this.items = new ItemList();
			for (Item item : items) {
				if ( item.getConsumedState() != Item.ConsumedStates.DONE ) {
					this.items.add(item);
				}
			}
		} else {
			this.items = items;			
		}
	}

	/**
	 * If displaying items in reverse order then apply different
	 * computation for position.
	 * @param aPosition position in display order
	 * @return position in the underlying item list
	 */
	public int getPosition(int aPosition) {
		// For example, with 5 items in reverse order, display position 0 maps to index 4 and
		// position 4 maps to index 0.
		if(displayOrder != DISPLAY_ORDER_NORMAL) {
			return getItems().size() - aPosition - 1;
		}
		return aPosition;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when given one; a new row is inflated from item_row_with_header
		// with the activity, so setActivity must have been called first.
		View view = (convertView != null) ? convertView : 
										AndroidUtil.inflateLayout(activity, null, R.layout.item_row_with_header);

		try {
			Item item = getItems().get(getPosition(position));
			itemRowPopulator.populateView(this, new ItemViewHolder(null, view), view, item, 
										  showHeader && isShowHeaderForThisPosition(position), 
										  showFeedImages, showDragIcon, showEpisodeState, this.activity);
		} catch (ArrayIndexOutOfBoundsException e) {
			// Vector.get throws ArrayIndexOutOfBoundsException for a position outside the list,
			// and the row is then returned without being populated.
			LOG.w(this, "Known exception in getView: " + e.getMessage());
		}

		return view;
	}

	
	// position is the position on the screen, passed into getView()
	public boolean isShowHeaderForThisPosition(int position) {
		boolean result = true;
		
		// Row 0 always gets a header; any other row gets one only when its channel differs from
		// the row above, compared in display order because getItem maps positions.
		if ( position != 0 ) {
			Item itemAfter = getItem(position);
			Item itemBefore = getItem(position - 1);
			result = ! itemAfter.getChannel().equals(itemBefore.getChannel());
		}
		return result;
	}
	
	public boolean isShowHeaderForThisPositionNew(int position) {
		boolean result = true;
		// Skips the comparison for the first row in normal order, or the last position in reverse
		// order, and leaves a header on that row.
		if ( !((displayOrder == DISPLAY_ORDER_NORMAL && position == 0) ||
			   (displayOrder == DISPLAY_ORDER_REVERSE && position == getCount()-1)) ) {
			Item itemAfter = null;
			Item itemBefore = null;
			if ( displayOrder == DISPLAY_ORDER_NORMAL ) {
				itemAfter = getItem(position);
				itemBefore = getItem(position - 1);
			} else if ( displayOrder == DISPLAY_ORDER_REVERSE ) {
				itemAfter = getItem(getCount() - 1 - position);
				itemBefore = getItem(getCount() - 1 - position - 1);
			}
			
			result = ! itemAfter.getChannel().equals(itemBefore.getChannel());
		}
		return result;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Item getItem(int position) {
		return items.get(getPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return getPosition(position);
	}
	
	static public boolean toggleAndGetHideDoneItems(Context context) {
		boolean show = false;
		if ( getHideDoneItems(context) == false ) {
			show = true;
		}
		// Reads through the given context but saves through RssManager's context; it returns the
		// new value, so a stored false becomes true, is saved, and is returned.
		PreferenceUtil.saveApplicationPreference(RssManager.getContext(), "hide_done_items", show);

		return show;
	}

	static public boolean getHideDoneItems(Context context) {
		return PreferenceUtil.getApplicationPreference(context, "hide_done_items", false);
	}
	
	public void setShowDragIcon(boolean showDragIcon) {
		this.showDragIcon = showDragIcon;
	}

	public boolean isShowDragIcon() {
		return showDragIcon;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if ( itemAdapter != null ) {
			itemAdapter.notifyDataSetChanged();
		}
	}
	
}
