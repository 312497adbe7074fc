/*
 * Provides a header action button that opens the user playlist selector for the currently
 * multi-selected items. The selection is cleared only from the selector's completion callback, so
 * it stays in place until that callback fires.
 */
package com.welrifen.core.item.multiselect;

import android.app.Activity;
import android.view.View;

import com.welrifen.activity.playlist.user.UserPlaylistSelector;
import com.welrifen.header.ActionButton;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class ActionButtonMultiAddToUserPlaylist extends ActionButton {
    public ActionButtonMultiAddToUserPlaylist(final Activity activity) {
        super(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelectedItems hands over a read-only live view of the selection, not a copy.
                new UserPlaylistSelector().show(activity, MultiSelector.getInstance().getSelectedItems(), new UserPlaylistSelector.ICompletionListener() {
                    @Override
                    public void onComplete() {
                        MultiSelector.getInstance().clearSelectedItems();
                    }
                });
            }
        }, R.drawable.ic_action_user_dark, "Add to user playlist");
    }
}
