/*
 * Remembers a list position and later scrolls a RecyclerView with a LinearLayoutManager so that
 * the item found there sits at the top. configure must run before the instance methods, since they
 * read the stored adapter and view. A position of -1 means scroll to the adapter's first stored
 * item.
 */
package com.welrifen.core.item;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.welrifen.util.LOG;
import com.welrifen.util.LogEvent;
import com.welrifen.util.MathUtil;

import java.util.List;

public class ItemAdapterScroller {
	public static int POSITION_UNKONWN = -1;

	private ItemListAdapter listAdapter;
	private RecyclerView recyclerView;
	private int position = POSITION_UNKONWN;
	
	public void configure(ItemListAdapter listAdapter, RecyclerView recyclerView) {
		this.listAdapter = listAdapter;
		this.recyclerView = recyclerView;
	}
	
	public void setPosition(int position) {
		LOG.d(this, "Setting position to " + position);
		this.position = position;
	}

	/**
	 * RecyclerView reports NO_POSITION, which is -1, when no row is visible, so the next scroll
	 * falls back to the default item.
	 */
	public void setPositionToFirstVisible() {
		LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
		int firstVisible = llm.findFirstVisibleItemPosition();
		setPosition(firstVisible);
	}

	public void scrollToPosition() {
		scrollListViewToItem(listAdapter, recyclerView, findItemToScrollTo());
	}

	public static void scrollListViewToItem(ItemListAdapter listAdapter, RecyclerView recyclerView, final Item itemToScrollToIfSet) {
		LogEvent logEvent = new LogEvent(ItemAdapterScroller.class, "");
		
		if ( itemToScrollToIfSet != null ) {
			// Searches linearly using equals; offset 0 puts the match at the top, and a null
			// target does nothing.
			for (int i = 0; i < listAdapter.getCount(); i++) {
				Item item = listAdapter.getItem(i);
				if ( item.equals(itemToScrollToIfSet) ) {
					LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
					llm.scrollToPositionWithOffset(i, 0);
					logEvent.finishDebug("scrolling to " + (i + 1) + " of " + listAdapter.getCount());
					return;
				}
			}
			logEvent.finish("item not found - " + itemToScrollToIfSet.getTitle());
		}		
	}

	public static Item findFirstNewItem(List<Item> items, Item.ConsumedStates consumedState) {
		Item item = null;
		
	   	// Walks backwards, so it returns the last item in list order with the given state: for
	   	// states NEW, DONE, NEW it returns index 2, and it returns null if none match.
	   	for (int index = items.size() - 1; index >= 0; index--) {
    		item = items.get(index);
    		if ( item.getConsumedState() == consumedState) {
    			break;
    		}
    		item = null;
    	}
	   	
	   	return item;
	}

	protected Item findItemToScrollTo() {
		// Any other position is passed with the last index to MathUtil.ceil and then to getItem,
		// which maps display order to stored order; an empty adapter gives null.
		return (position == -1) ? getDefaultItem() :
					(listAdapter.getCount() > 0) ? listAdapter.getItem(MathUtil.ceil(position, listAdapter.getCount()-1)) :
					null;
	}
	
	public Item getDefaultItem() {
		return (listAdapter.getCount() == 0) ? null : listAdapter.getItems().get(0);
	}
	
}
