/*
 * Marks newly added items as done after an update, but only when the channel already held items
 * before them.
 */
package com.welrifen.core.updater;

import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemList;

public class ItemAddedPostProcessor implements ChannelUpdatePostProcessors.IUpdatePostProcessor {

    @Override
    public void process(ChannelUpdater updater, Channel currentChannel, Channel freshChannel, ItemList itemsAdded) {
        
        if (wereThereAtLeastSomeEpisodesExistingBeforeAdding(currentChannel, itemsAdded)) {
        for (Item item : itemsAdded) {          
            RssManager.setConsumed(item, Item.ConsumedStates.DONE, true);
        }
        }
    }

    private boolean wereThereAtLeastSomeEpisodesExistingBeforeAdding(
            Channel currentChannel, ItemList itemsAdded) {
        // The channel's size already includes the added items. With 10 items and 3 added, 7
        // existed, so this is true; 3 items with 3 added gives false, so a first fetch leaves its
        // items unmarked.
        return currentChannel.getItems().size() > itemsAdded.size();
    }
}
