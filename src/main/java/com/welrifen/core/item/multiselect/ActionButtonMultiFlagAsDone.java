/*
 * Provides a header action button that marks every multi-selected item as done through RssManager
 * and shows a short toast. It then clears the selection, which notifies multi-select observers
 * that nothing is selected.
 */
package com.welrifen.core.item.multiselect;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.welrifen.core.RssManager;
import com.welrifen.core.item.Item;
import com.welrifen.header.ActionButton;
import com.welrifen.themes.Icons;

public class ActionButtonMultiFlagAsDone extends ActionButton {
    public ActionButtonMultiFlagAsDone(final Activity activity) {
        super(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Item item : MultiSelector.getInstance().getSelectedItems()) {
                    RssManager.setConsumed(item, Item.ConsumedStates.DONE, true);
                }
                Toast.makeText(activity, "Flagged selected episodes as done", Toast.LENGTH_SHORT).show();
                // Clearing has to come after the loop, because the loop walks a live view of the
                // selection list.
                MultiSelector.getInstance().clearSelectedItems();
            }
        }, Icons.getId(Icons.Icon.EPISODE_STATE_DONE), "Flag selected as done");
    }
}
