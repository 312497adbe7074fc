/*
 * Post-processor that reorders the filtered playlist items in place by sorting them with
 * ChannelSorter and an ItemComparator.
 */
package com.welrifen.activity.playlist;

import com.welrifen.core.feed.ChannelSorter;
import com.welrifen.core.item.ItemComparator;
import com.welrifen.core.item.ItemList;

public class NoGroupingSortedPostProcessor implements IPlaylistPostProcessor {
    @Override
    public void postProcessItems(ItemList itemList) {
        ChannelSorter.sort(itemList, new ItemComparator(2));
    }

}
