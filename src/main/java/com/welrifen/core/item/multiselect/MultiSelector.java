/*
 * Holds the app-wide selection of items behind one shared instance. Tapping a view made selectable
 * toggles its item. Every toggle or clear sends observers an event whose value is true while at
 * least one item remains selected, and that same condition defines multi-select mode.
 */
package com.welrifen.core.item.multiselect;

import android.view.View;

import com.welrifen.core.item.Item;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiSelector {
    private static MultiSelector instance = new MultiSelector();
    public Observers<BaseEvent<Boolean>> observers = new Observers<>("MultiSelect");

    /**
     * Membership uses List.contains and remove, so items are matched by equals, and toggleSelected
     * never adds the same item twice.
     */
    private List<Item> selectedItems = new ArrayList<>();

    public static MultiSelector getInstance() {
        return instance;
    }

    public boolean isSelected(Item item) {
        return selectedItems.contains(item);
    }

    public void toggleSelected(Item item) {
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
        } else {
            selectedItems.add(item);
        }
        notifyObservers();
    }

    public void notifyObservers() {
        BaseEvent<Boolean> event = new BaseEvent<Boolean>(selectedItems.size() > 0, null);
        observers.notifyObservers(event);
    }

    public List<Item> getSelectedItems() {
        // The view is read-only but live: it follows later toggles and clears rather than freezing
        // the current selection.
        return Collections.unmodifiableList(selectedItems);
    }

    public boolean isMultiSelectMode() {
        return selectedItems.size() > 0;
    }

    public void clearSelectedItems() {
        selectedItems.clear();
        notifyObservers();
    }

    public void makeViewSelectable(final Item item, View feedThumbnailView) {
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelected(item);
            }
        };
        feedThumbnailView.setOnClickListener(l);
    }
}
