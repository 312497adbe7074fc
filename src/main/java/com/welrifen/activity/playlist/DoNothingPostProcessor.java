package com.welrifen.activity.playlist;

import com.welrifen.core.item.ItemList;

/**
 * A post processor that doesn't do anything.
 */
public class DoNothingPostProcessor implements IPlaylistPostProcessor {
    /**
     * Leaves the list exactly in the order the filters left it.
     */
    @Override
    public void postProcessItems(ItemList itemList) {
        // Do nothing
    }
}
