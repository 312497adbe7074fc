package com.welrifen.activity.playlist;

import com.welrifen.core.item.ItemList;

/**
 * Gives implementers a hook into post-processing items once they have been filtered and sorted;
 */
public interface IPlaylistPostProcessor {
    /**
     * Post process the items in an Item list.
     * Will modify the itemList in place rather than return a modified list.
     *
     * @param itemList The list of items to modify.
     */
    void postProcessItems(ItemList itemList);
}
