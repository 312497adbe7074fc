/*
 * A header overflow button for one channel: each press builds a fresh popup menu through
 * ChannelMenuBuilder and routes the chosen item's id to ChannelActions with the same channel and
 * activity. It is the popup counterpart of ChannelContextMenuListener, which builds the menu with
 * the last flag set to true instead of false.
 */
package com.welrifen.activity.podcast;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.feed.ChannelActions;
import com.welrifen.core.feed.ChannelMenuBuilder;
import com.welrifen.header.ActionButton;
import com.welrifen.themes.Icons;

public class ActionButtonShowFeedMenu extends ActionButton {

    //------------------------------------------------------------------------------------------

    public ActionButtonShowFeedMenu(final Activity activity, final Channel channel) {
        super(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                PopupMenu popup = new PopupMenu(activity, view);
                // The menu is rebuilt on every press, so it reflects the channel's state at that
                // moment.
                ChannelMenuBuilder.buildMenu(activity, popup.getMenu(), channel, false);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        RssManager.getChannelListAdapter().getFilteredChannels().indexOf(channel);
                        // The boolean from doAction is returned as whether the click was handled.
                        return ChannelActions.doAction(item.getItemId(), channel, activity);
                    }
                });
                popup.show();
            }
        }, Icons.getId(Icons.Icon.OVERFLOW), "Menu");
    }

    //------------------------------------------------------------------------------------------

}
