/*
 * Provides a header action button that marks every multi-selected item as new through RssManager
 * and shows a short toast. It then clears the selection, so observers learn that multi-select mode
 * has ended.
 */
package com.welrifen.core.item.multiselect;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.welrifen.core.RssManager;
import com.welrifen.core.item.Item;
import com.welrifen.header.ActionButton;
import com.welrifen.themes.Icons;

public class ActionButtonMultiFlagAsNew extends ActionButton {
    public ActionButtonMultiFlagAsNew(final Activity activity) {
        super(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Item item : MultiSelector.getInstance().getSelectedItems()) {
                    RssManager.setConsumed(item, Item.ConsumedStates.NEW, true);
                }
                Toast.makeText(activity, "Flagged selected episodes as new", Toast.LENGTH_SHORT).show();
                // Runs after the loop, because the loop iterates a live view of the list this call
                // empties.
                MultiSelector.getInstance().clearSelectedItems();
            }
        }, Icons.getId(Icons.Icon.EPISODE_STATE_NEW), "Flag selected as new");
    }
}
