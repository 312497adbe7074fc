package com.welrifen.activity.playlist;

import com.welrifen.core.item.ItemList;

/**
 * Allows for filtering items after the ItemSelector has selected all items.
 */
public interface IItemFilter {
    /**
     * Filters the itemsToFilter ItemList.
     * Implementations should remove items that do not match the filter.
     */
    void filter(ItemList itemsToFilter);
}
