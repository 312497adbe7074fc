/*
 * A synchronization event for one item, filed under the item's channel.
 */
package com.welrifen.sync;

import com.welrifen.core.item.Item;

public class EpisodeSynchronizationEvent extends FeedSynchronizationEvent {
    private Item item;

    public EpisodeSynchronizationEvent(Item item, EventType eventType) {
        // A null item throws here.
        super(item.getChannel(), eventType);
        this.item = item;
    }

    public Item getItem() {
        return item;
    }
}
