/*
 * Fills a channel menu, either the long-press context menu or the options menu, and picks the
 * entries from the channel's state. The ids it adds are the ones ChannelActions.doAction handles.
 */
package com.welrifen.core.feed;

import android.content.Context;
import android.view.Menu;

import com.welrifen.activity.podcast.ChannelMover;
import com.welrifen.menus.MenuBuilder;
import com.welrifen.menus.MenuIds;

public class ChannelMenuBuilder extends MenuBuilder implements MenuIds {

    /**
     * Set on every build so a later menu callback can tell which channel the menu was opened for.
     */
    public static Channel channelSelectedInContextMenu = null;
	
	public static void buildMenu(Context context, Menu menu, Channel channel, boolean isContextMenu) {
        channelSelectedInContextMenu = channel;
        // Cleared first so that rebuilding the same Menu does not duplicate entries.
        menu.clear();

        // The warning entry appears only when diagnosis has failed.
        if (channel.getDiagnosisState() == Channel.DiagnosisState.FAILED) {
            addItem(context, menu, FEED_DIAGNOSTICS_WARNING_ID);
        }

        if (isContextMenu && channel.getUpdateStatus().isError()) {
            addItem(context, menu, DISPLAY_CHANNEL_LOG_ENTRY_ID);
        }
        
        // Refresh, edit, move and delete appear only in the context menu, and the queue entry
        // appears only in the options menu.
        if (isContextMenu) {
            addItem(context, menu, REFRESH_CHANNEL_ID);
            addItem(context, menu, EDIT_ID);
        }
            			
        addItem(context, menu, MARK_ALL_DONE_ID);
        addItem(context, menu, MARK_ALL_NEW_ID);
        addItem(context, menu, ADD_FEED_TO_USER_PLAYLIST_ID);
        if (!isContextMenu) {
            addItem(context, menu, QUEUE_ID);
        }

        addItem(context, menu, FEED_CATEGORIES_ID);

       
        if (isContextMenu) {
            // Offers cancel instead of move while a move is already in progress.
            if (ChannelMover.getInstance().isMoveMode()) {
                addItem(context, menu, CANCEL_MOVE_MODE_ID);
            } else {
                addItem(context, menu, MOVE_MODE_ID);
            }
        }
        
        if (isContextMenu) {
            addItem(context, menu, DELETE_CHANNEL_ID);
        }

        addItem(context, menu, CHANNEL_STATUS_ID);
        // Virtual feeds get no diagnostics entry.
        if (!channel.isVirtual()) {
            addItem(context, menu, FEED_DIAGNOSTICS_ID);
        }        
        addItem(context, menu, SHARE_FEED_ID);
        addItem(context, menu, CHANNEL_DESCRIPTION_VIEW_ID);

        addItem(context, menu, FORCE_FEED_UPDATE);
        
        // Delete-pinned appears only for channels that keep pinned episodes.
        if (channel.isKeepPinned()) {
            addItem(context, menu, DELETE_PINNED);
        }
    }
}
