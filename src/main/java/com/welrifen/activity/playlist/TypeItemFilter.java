package com.welrifen.activity.playlist;

import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemList;

import java.util.Vector;

public class TypeItemFilter implements IItemFilter {
    private Item.ItemTypes[] itemTypes;

    public TypeItemFilter(Item.ItemTypes... itemTypes) {
        this.itemTypes = itemTypes;
    }

    /**
     * Filters the list of Items, keeping those Items that are of one of the itemTypes passed in.
     *
     * @param items     The list of Items to filter
     */
    @Override
    public void filter(ItemList items) {
        if (itemTypes == null) {
            throw new RuntimeException("ItemTypes must not be null");
        }

        Vector<Item> itemsToRemove = new Vector<>();
        for (Item item : items) {
            if (!matchesType(item, itemTypes)) {
                itemsToRemove.add(item);
            }
        }
        items.removeAll(itemsToRemove);
    }

    /**
     * Returns true if the Item matches one of the ItemTypes
     *
     * @param item      The item to check for a match
     * @param itemTypes The ItemTypes to match on
     * @return True if the Item matches, false otherwise
     */
    boolean matchesType(Item item, Item.ItemTypes[] itemTypes) {
        boolean matches = false;
        for (Item.ItemTypes itemType : itemTypes) {
            matches |= (item.getType() == itemType);
        }

        return matches;
    }

}
