/*
 * Builds the fixed list of multi-select action buttons for one activity. The order they are added
 * here is the order they keep in the list.
 */
package com.welrifen.core.item.multiselect;

import android.app.Activity;

import com.welrifen.header.ActionButton;

import java.util.ArrayList;

public class MultiSelectActionButtonList extends ArrayList<ActionButton>{

    public MultiSelectActionButtonList(Activity activity) {
        add(new ActionButtonMultiAddToUserPlaylist(activity));
        add(new ActionButtonMultiFlagAsNew(activity));
        add(new ActionButtonMultiFlagAsDone(activity));
        add(new ActionButtonMultiDelete(activity));
        add(new ActionButtonMultiDeletePinned(activity));
    }
}
