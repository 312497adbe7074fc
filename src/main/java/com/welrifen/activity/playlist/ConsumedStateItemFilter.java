package com.welrifen.activity.playlist;

import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemList;

import java.util.Vector;

public class ConsumedStateItemFilter {
    /**
     * Filters the list of Items, keeping those Items that are in one of the consumed states passed in.
     *
     * @param items     The list of Items to filter
     * @param itemTypes The consumed states to keep
     */
    public void filter(ItemList items, Item.ConsumedStates... itemTypes) {
        // Removals are collected first and applied after the loop, since removing while iterating
        // the list would break the iteration.
        Vector<Item> itemsToRemove = new Vector<>();
        for (Item item : items) {
            if (!matchesType(item, itemTypes)) {
                itemsToRemove.add(item);
            }
        }
        // With no consumed states passed, nothing matches and the list ends up empty.
        items.removeAll(itemsToRemove);
    }

    /**
     * Returns true if the Item is in one of the consumed states
     *
     * @param item      The item to check for a match
     * @param itemTypes The consumed states to match on
     * @return True if the Item matches, false otherwise
     */
    boolean matchesType(Item item, Item.ConsumedStates... itemTypes) {
        // Ors every comparison rather than returning early; an empty state list yields false.
        boolean matches = false;
        for (Item.ConsumedStates itemType : itemTypes) {
            matches |= (item.getConsumedState() == itemType);
        }

        return matches;
    }

}
