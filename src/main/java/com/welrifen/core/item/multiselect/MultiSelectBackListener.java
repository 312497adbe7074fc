/*
 * Supplies the feed header's back action during multi-select: a back icon whose click clears the
 * selected items.
 */
package com.welrifen.core.item.multiselect;

import android.view.View;

import com.welrifen.header.HeaderFeed;
import com.welrifen.themes.Icons;

/**
 * Back button of the multi-select header: leaves multi-select mode.
 */
public class MultiSelectBackListener implements HeaderFeed.IBackAction {
    @Override
    public View.OnClickListener getOnClickListener() {
        // Each call builds a new listener.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiSelector.getInstance().clearSelectedItems();
            }
        };
    }

    @Override
    public Icons.Icon getIcon() {
        return Icons.Icon.BACK;
    }
}
