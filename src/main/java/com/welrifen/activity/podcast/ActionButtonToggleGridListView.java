/*
 * A header button that switches the feed list between its layouts. A press toggles the view
 * through FeedListFacade, asks the first tab's ChannelListFragment to rebuild its adapter, and
 * sets the icon the provider now reports. getImageResourceId reports that same icon when the
 * button is drawn.
 */
package com.welrifen.activity.podcast;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

import com.welrifen.core.feed.facade.FeedListFacade;
import com.welrifen.header.ActionButton;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class ActionButtonToggleGridListView extends ActionButton {

    //------------------------------------------------------------------------------------------

    public ActionButtonToggleGridListView(final Activity activity) {
        super(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedListFacade.toggleFeedView(activity);
                // Requires the activity to be a ChannelListActivity whose tab 0 is a
                // ChannelListFragment; anything else fails with a ClassCastException.
                ChannelListActivity channelListActivity = (ChannelListActivity) activity;
                ChannelListFragment frag = (ChannelListFragment) channelListActivity.getTabs().getTabAdapter().getItem(0);
                frag.reconfigureAdapter();
                ActionButtonToggleGridListView.updateView((ImageButton) v);
            }
        }, R.drawable.ic_action_feeds_tile, "Toggle feed view");
    }

    //------------------------------------------------------------------------------------------

    private static void updateView(ImageButton imageButton) {
        // Read after the toggle, so the icon comes from the provider now in effect.
        int resource = FeedListFacade.getProvider().getSwitchViewResourceId();
        imageButton.setImageResource(resource);
    }

    @Override
    public int getImageResourceId() {
        return FeedListFacade.getProvider().getSwitchViewResourceId();
    }

    //------------------------------------------------------------------------------------------
}
