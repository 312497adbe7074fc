/*
 * Item filter that drops each item the shared DownloadQueue instance currently contains and leaves
 * the other items in their order.
 */
package com.welrifen.activity.playlist;

import com.welrifen.core.downloadqueue.DownloadQueue;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemList;

import java.util.Vector;

/**
 * Removes items that are currently in the DownloadQueue.
 */
public class NotInDownloadQueueFilter implements IItemFilter {
    @Override
    public void filter(ItemList items) {
        // Matches are collected first and removed afterwards, not during the loop that walks the
        // same list.
        Vector<Item> itemsToRemove = new Vector<>();
        for (Item item : items) {
            if (DownloadQueue.getInstance().contains(item)) {
                itemsToRemove.add(item);
            }
        }
        items.removeAll(itemsToRemove);
    }
}
