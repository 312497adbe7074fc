/*
 * A header button that removes each selected pinned episode from its feed, shows a toast and then
 * clears the whole selection.
 */
package com.welrifen.core.item.multiselect;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.welrifen.core.item.Item;
import com.welrifen.header.ActionButton;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class ActionButtonMultiDeletePinned extends ActionButton {
    public ActionButtonMultiDeletePinned(final Activity activity) {
        super(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Item item : MultiSelector.getInstance().getSelectedItems()) {
                    // Unpinned items are skipped, not deleted, but they still leave the selection
                    // when it is cleared below.
                    if (item.isPinned()) {
                        item.getChannel().deleteItem(item, "Deleting pinned episode");
                    }
                }
                // The toast appears even when none of the selected episodes was pinned.
                Toast.makeText(activity, "Deleted selected pinned episodes", Toast.LENGTH_SHORT).show();
                MultiSelector.getInstance().clearSelectedItems();
            }
        }, R.drawable.ic_action_delete, "Delete selected pinned episodes");
    }
}
