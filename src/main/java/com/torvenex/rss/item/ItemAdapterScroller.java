/*
 * Scrolls a ListView to a chosen item from its adapter. configure must run before scrollToPosition
 * or getDefaultItem, because both read the adapter and list view stored there. findItemToScrollTo
 * uses the stored position when one is set and falls back to the first item otherwise. The static
 * helpers work on any adapter and list passed in.
 */
package com.torvenex.rss.item;

import android.widget.ListView;

import com.torvenex.util.LogEvent;
import com.torvenex.util.MathUtil;

import java.util.List;

public class ItemAdapterScroller {
    // -1 means no item selected
    private int selectedPosition = -1;
    private ItemListAdapter listAdapter;
    private ListView listView;

    public RssItem getDefaultItem() {
        // Returns null for an empty adapter, otherwise the item at index 0.
        return listAdapter.getCount() == 0 ? null : (RssItem) listAdapter.getItems().get(0);
    }

    public void setPosition(int position) {
        selectedPosition = position;
    }

    public void configure(ItemListAdapter listAdapter, ListView listView) {
        this.listAdapter = listAdapter;
        this.listView = listView;
    }

    public void scrollToPosition() {
        scrollListViewToItem(listAdapter, listView, findItemToScrollTo());
    }

    /**
     * Linear search by equals that selects the first matching row. A null target does nothing, and
     * an item that is not found is only logged.
     */
    public static void scrollListViewToItem(ItemListAdapter listAdapter, ListView listView, RssItem itemToScrollTo) {
        LogEvent logEvent = new LogEvent(ItemAdapterScroller.class, "Auto-scroll");
        if (itemToScrollTo != null) {
            for (int i = 0; i < listAdapter.getCount(); ++i) {
                RssItem itemRow = listAdapter.getItem(i);
                if (itemRow.equals(itemToScrollTo)) {
                    listView.setSelection(i);
                    // The index is logged 1-based: a match at index 4 of 10 logs "scrolling to 5
                    // of 10".
                    logEvent.finish("scrolling to " + (i + 1) + " of " + listAdapter.getCount());
                    return;
                }
            }
            logEvent.finish("item not found - " + itemToScrollTo.getTitle());
        }
    }

    /**
     * Searches from the end of the list backward, so it returns the match with the highest index,
     * or null if none matches. For states [NEW, DONE, NEW] and NEW, it returns the item at index
     * 2.
     */
    public static RssItem findFirstNewItem(List<RssItem> items, RssItem.ConsumedStates consumedState) {
        RssItem firstNewItem = null;
        for (int i = items.size() - 1; i >= 0; --i) {
            RssItem item = items.get(i);
            if (item.getConsumedState() == consumedState) {
                firstNewItem = item;
                break;
            }
        }
        return firstNewItem;
    }

    protected RssItem findItemToScrollTo() {
        RssItem itemToScrollTo;
        // With -1 the default item is used. Otherwise the stored position and the last index
        // (count - 1) go through MathUtil.ceil to pick the row. An empty adapter gives null.
        itemToScrollTo = selectedPosition == -1 ? getDefaultItem() : listAdapter.getCount() > 0 ? listAdapter.getItem(MathUtil.ceil(selectedPosition, listAdapter.getCount() - 1)) : null;
        return itemToScrollTo;
    }
}
