package com.welrifen.activity.playlist;

import com.welrifen.core.feed.Channel;
import com.welrifen.core.feed.ChannelList;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemList;

public class ItemSelector {

    /**
     * Select all items matching the parameter rules.
     *
     * @param channelList     The list of channels to select items from
     * @param channelSelector The matching rules
     * @return The list of selected items
     */
    public ItemList select(ChannelList channelList, IChannelSelector channelSelector) {
        // Items are appended channel by channel, so each channel's items stay together in the
        // order the channels are iterated.
        ItemList items = new ItemList();

        for (Channel channel : channelList) {
            if (channelSelector.isSelected(channel)) {
                items.addAll(select(channel));
            }
        }

        return items;
    }

    /**
     * Select all items in an ItemList for a Channel that match the selection rules.
     * Returns them in reverse order (newest first)
     *
     * @param channel The channel of items to select from
     * @return The list of items that match the selection rules.
     */
    private ItemList select(Channel channel) {
        ItemList items = new ItemList();

        for (Item item : channel.getItems()) {
            // Only NEW and IN_PROGRESS items are ever selected; every other consumed state is
            // dropped before any filter runs.
            if (item.getConsumedState() == Item.ConsumedStates.NEW ||
                    item.getConsumedState() == Item.ConsumedStates.IN_PROGRESS) {
                items.add(item);
            }
        }
        return reverseOrder(items);
    }

    /**
     * Reverses the order of the items so rather than being oldest first, they are newest first.
     * The parameter items is modified in place.
     *
     * @param items The items to reverse
     * @return The reversed list of items, which is the same reference as items.
     */
    public ItemList reverseOrder(ItemList items) {
        // Builds a copy backwards, then refills the given list, so callers holding that list see
        // the reversed order; an empty list stays empty.
        ItemList reversed = new ItemList();
        for (int i = items.size() - 1; i >= 0; i--) {
            Item item = items.get(i);
            reversed.add(item);
        }

        items.clear();
        items.addAll(reversed);

        return items;
    }
}
