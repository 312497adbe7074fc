/*
 * The long-press menu for one channel: it titles the menu with the channel's title or nickname and
 * fills it through ChannelMenuBuilder with the last flag set to true, whereas the header overflow
 * button passes false. ChannelAdapter makes a new listener for each bound row, so the channel
 * field is the one shown in that row.
 */
package com.welrifen.activity.podcast;

import android.view.ContextMenu;
import android.view.View;

import com.welrifen.core.feed.Channel;
import com.welrifen.core.feed.ChannelMenuBuilder;
import com.welrifen.menus.MenuIds;

public class ChannelContextMenuListener implements View.OnCreateContextMenuListener, MenuIds {

    //------------------------------------------------------------------------------------------
    // Members

    public Channel channel;

    //------------------------------------------------------------------------------------------
    // Constructor

    public ChannelContextMenuListener(Channel channel) {

        this.channel = channel;
    }

    //------------------------------------------------------------------------------------------
    // View.OnCreateContextMenuListener

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        menu.setHeaderTitle(channel.getTitleOrNickname());
        ChannelMenuBuilder.buildMenu(v.getContext(), menu, channel, true);
    }

    //------------------------------------------------------------------------------------------

}
