/*
 * Supplies the feed-list tab's header: text that reflects whether the shared channel list adapter
 * is filtered, a fixed set of action buttons, and a click handler that opens the feed filter
 * popup. Each getter reads RssManager's adapter at call time, so the header follows the current
 * filter.
 */
package com.welrifen.activity.podcast;

import android.app.Activity;
import android.view.View;

import com.welrifen.activity.category.ActionButtonCategories;
import com.welrifen.activity.podcast.filter.FilterSelectorActivity;
import com.welrifen.activity.tabs.IHeaderInfo;
import com.welrifen.activity.tabs.Tabs;
import com.welrifen.billing.ActionButtonConsume;
import com.welrifen.core.RssManager;
import com.welrifen.core.downloadqueue.ActionButtonDownloadQueue;
import com.welrifen.core.marshmallow.ActionButtonMarshmallowPermissions;
import com.welrifen.header.ActionButton;
import com.welrifen.menus.PopupMenu;
import com.welrifen.util.storage.ActionButtonStorageWarning;

import java.util.List;

public class ChannelListFragmentHeaderInfo implements IHeaderInfo {
    public String getStatusText() {
        // Null when no filter is active, otherwise the literal "Filtered".
        return RssManager.getChannelListAdapter().isFiltered() ? "Filtered" : null;
    }

    /**
     * Builds a new list of six freshly constructed buttons in this fixed order on each call; the
     * tabs argument is not used.
     */
    public List<ActionButton> getActionButtons(Activity activity, Tabs tabs) {
        List<ActionButton> list = ActionButton.createList(
                new ActionButtonConsume(activity),
                new ActionButtonDownloadQueue(activity),
                new ActionButtonCategories(activity),
                new ActionButtonToggleGridListView(activity),
                new ActionButtonMarshmallowPermissions(activity),
                new ActionButtonStorageWarning(activity));
        return list;
    }

    public String getPrimaryHeaderText() {
        return RssManager.getChannelListAdapter().isFiltered() ? RssManager.getChannelListAdapter().getFilter().getDescription() : "All feeds";
    }

    public View.OnClickListener getOnClickListener(final Activity activity, final View view) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup anchors to the view captured when the listener was built, not to the
                // clicked view v.
                PopupMenu.getInstance().displayPopupMenu(activity, new FilterSelectorActivity(), view);
            }
        };
    }
}
