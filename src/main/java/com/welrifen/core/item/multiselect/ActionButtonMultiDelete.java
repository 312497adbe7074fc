/*
 * A header button that, when tapped, deletes the media file of each episode selected in
 * multi-select mode, shows a short toast and then clears the selection.
 */
package com.welrifen.core.item.multiselect;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.welrifen.core.actions.UserActions;
import com.welrifen.core.item.Item;
import com.welrifen.header.ActionButton;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class ActionButtonMultiDelete extends ActionButton {
    public ActionButtonMultiDelete(final Activity activity) {
        super(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One UserActions object serves the whole loop, and the selection is cleared only
                // after the loop, so the list being walked is not emptied part way through.
                UserActions userActions = new UserActions();
                for (Item item : MultiSelector.getInstance().getSelectedItems()) {
                    userActions.deleteMedia(item);
                }
                Toast.makeText(activity, "Deleted files of selected episodes", Toast.LENGTH_SHORT).show();
                MultiSelector.getInstance().clearSelectedItems();
            }
        }, R.drawable.ic_action_delete, "Delete files of selected");
    }
}
