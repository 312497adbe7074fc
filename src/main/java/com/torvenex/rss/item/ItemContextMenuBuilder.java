/*
 * Fills an item row's long-press menu with only the actions that fit the item's consumed state,
 * download state, type, expiry and the audio player setting. Every id added here is handled by
 * ItemActions.executeContextAction. Footer rows get no entries. When the item has a last log
 * entry, that entry is stored in ApplicationLogEntryViewActivity at build time so the matching
 * action can open it later.
 */
package com.torvenex.rss.item;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.torvenex.android.activity.applicationlog.ApplicationLogEntry;
import com.torvenex.android.activity.applicationlog.ApplicationLogEntryViewActivity;
import com.torvenex.android.activity.playlist.audio.AudioPlaylistManager;
import com.torvenex.android.activity.podcast.ListFooter;
import com.torvenex.android.welrifen.menus.MenuBuilder;
import com.torvenex.android.mediaplayer.MediaPlayerController;

import java.util.Vector;

public class ItemContextMenuBuilder extends MenuBuilder implements View.OnCreateContextMenuListener {
    private ItemListAdapter itemListAdapter = null;

    public ItemContextMenuBuilder(ItemListAdapter itemListAdapter) {
        this.itemListAdapter = itemListAdapter;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        Context context = v.getContext();
        // The cast assumes the menu was registered on an AdapterView, which supplies the clicked
        // position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        // Footer positions get no menu, so elementAt is only reached for real item rows.
        if (!ListFooter.isPositionOnFooter(itemListAdapter, position)) {
            // Items come from getItemsOrdered, so position indexes that ordering.
            Vector<RssItem> items = itemListAdapter.getItemsOrdered();
            RssItem item = items.elementAt(position);
            menu.setHeaderTitle(item.getTitleForDisplay());
            ApplicationLogEntry logEntry = item.getLastLogEntry();
            if (logEntry != null) {
                // Static state is set while the menu is being built, before the user picks
                // anything; the view activity reads it when it opens.
                ApplicationLogEntryViewActivity.init(logEntry);
                addItem(context, menu, DISPLAY_APPLICATION_LOG_ENTRY_ID);
            }

            // Offers only the states the item is not in; "in progress" appears only when the file
            // is on disk.
            if (item.getConsumedState() == RssItem.ConsumedStates.NEW) {
                if (item.isOnDisk())
                    menu.add(0, CONSUMED_ID_IN_PROGRESS, 0, "Flag as in progress");
                menu.add(0, CONSUMED_ID_DONE, 0, "Flag as done");
            } else if (item.getConsumedState() == RssItem.ConsumedStates.IN_PROGRESS) {
                menu.add(0, CONSUMED_ID_NEW, 0, "Flag as new");
                menu.add(0, CONSUMED_ID_DONE, 0, "Flag as done");
            } else if (item.getConsumedState() == RssItem.ConsumedStates.DONE) {
                menu.add(0, CONSUMED_ID_NEW, 0, "Flag as new");
                if (item.isOnDisk())
                    menu.add(0, CONSUMED_ID_IN_PROGRESS, 0, "Flag as in progress");
            }

            // play (and flag as current done)
            RssItem.States state = item.getState();
            // Downloaded items get play and delete options. Otherwise a plain Download entry
            // appears only when the audio player setting is 1 and the item is not already queued.
            if (state == RssItem.States.DOWNLOADED) {
                if (item.getType() == RssItem.ItemTypes.AUDIO) {
                    // audio player 2 is the external player
                    if (MediaPlayerController.getAudioPlayer() == 2)
                        menu.add(0, PLAY_WITH_INTERNAL_PLAYER_ID, 0, "Play in internal player");
                    else
                        menu.add(0, PLAY_WITH_EXTERNAL_PLAYER_ID, 0, "Play in external player");

                    // "Play & flag playing as done" appears only when a different item is loaded,
                    // so the current item cannot flag itself.
                    RssItem currentItem = MediaPlayerController.instance().getCurrentItem();
                    if (currentItem != null && !currentItem.equals(item)) {
                        menu.add(0, PLAY_AND_FLAG_CURRENT_AS_DONE, 0, "Play & flag playing as done");
                    }
                }
                if (item.getType() == RssItem.ItemTypes.VIDEO) {
                    // Downloaded video always offers both external playback and playback as audio.
                    menu.add(0, PLAY_WITH_EXTERNAL_PLAYER_ID, 0, "Play in external player");
                    menu.add(0, PLAY_VIDEO_AS_AUDIO_ID, 0, "Play as audio");
                }

                if (item.getType() == RssItem.ItemTypes.AUDIO)
                    addItem(context, menu, ADD_ITEM_TO_USER_PLAYLIST_ID);

                // "Delete media" is added here for downloaded items and below for PARTIAL ones;
                // the states differ, so it appears at most once.
                menu.add(0, DELETE_MEDIA_ID, 0, "Delete media");
            } else if (MediaPlayerController.getAudioPlayer() == 1 && state != RssItem.States.QUEUED) {
                menu.add(0, DOWNLOAD_ID, 0, "Download");
            }

            if (AudioPlaylistManager.instance().isInCurrentUserPlaylist(item))
                menu.add(0, REMOVE_FROM_CURRENT_USER_PLAYLIST_ID, 0, "Remove from current user playlist");

            // if not playable, offer to download
            if ((state == RssItem.States.NO_FILE && item.getType() != RssItem.ItemTypes.NEWS
            		|| state == RssItem.States.QUEUED || state == RssItem.States.PARTIAL)
            		&& !item.isForceDownload())
                menu.add(0, FORCE_DOWNLOAD_ID, 0, "Force download");

            // if downloading, offer to stop
            if (state == RssItem.States.DOWNLOADING)
                menu.add(0, CANCEL_DOWNLOAD_ID, 0, "Cancel download");

            // delete for partially downloaded media
            if (state == RssItem.States.PARTIAL)
                menu.add(0, DELETE_MEDIA_ID, 0, "Delete media");

            // menu item for expired items
            if (item.isExpired()) {
                // Expired items get this delete option whatever their download state.
                menu.add(0, DELETE_EXPIRED_ITEM_ID, 0, "Delete expired episode");
            }

            // stream
            if ((state == RssItem.States.NO_FILE ||
                    state == RssItem.States.QUEUED ||
                    state == RssItem.States.DOWNLOADING ||
                    state == RssItem.States.PARTIAL) && item.getType() != RssItem.ItemTypes.NEWS)
                menu.add(0, STREAM_MEDIA_ID, 0, "Stream");

            // Queue removal is offered only while the item is QUEUED.
            if (state == RssItem.States.QUEUED)
                menu.add(0, REMOVE_FROM_QUEUE_ID, 0, "Remove from queue");

            // Description and Share are always added last, for every non-footer row.
            menu.add(0, ITEM_DESCRIPTION_VIEW_ID, 0, "Description");
            menu.add(0, SHARE_ITEM_ID, 0, "Share");

        }
    }
}
