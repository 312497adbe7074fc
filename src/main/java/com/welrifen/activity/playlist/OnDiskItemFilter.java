/*
 * Item filter that keeps items whose on-disk state equals the flag given to the constructor;
 * YouTube items are always kept.
 */
package com.welrifen.activity.playlist;

import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemList;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters based on whether an item is or isn't on disk.
 */
public class OnDiskItemFilter implements IItemFilter {
    private boolean onDisk;

    public OnDiskItemFilter(boolean onDisk) {
        this.onDisk = onDisk;
    }

    @Override
    public void filter(ItemList items) {
        List<Item> itemsToRemove = new ArrayList<>();
        for (Item item : items) {
            // Example: with onDisk true, a non-YouTube item that is not on disk is removed, while
            // a YouTube item stays whatever its disk state.
            if (!item.isYouTube() && item.isOnDisk() != onDisk) {
                itemsToRemove.add(item);
            }
        }
        items.removeAll(itemsToRemove);
    }
}
