/*
 * Builds the context menu for one item of a list. The entries depend on the item's download state,
 * media type, consumed state and playlist membership, plus the media player controller's audio
 * player setting and current item. The adapter given at construction supplies the item at the
 * menu's position, and the item's media type becomes the menu header.
 */
package com.torvenex.android.welrifen.menus;

import android.content.Context;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.widget.AdapterView.AdapterContextMenuInfo;

import com.torvenex.android.activity.applicationlog.ApplicationLogEntry;
import com.torvenex.android.activity.applicationlog.ApplicationLogEntryViewActivity;
import com.torvenex.android.activity.playlist.PlaylistManager;
import com.torvenex.android.mediaplayer.MediaPlayerController;
import com.torvenex.rss.item.ItemListAdapter;
import com.torvenex.rss.item.RssItem;
import com.torvenex.rss.item.RssItem.ConsumedStates;
import com.torvenex.rss.item.RssItem.ItemTypes;
import com.torvenex.rss.item.RssItem.States;

public class ItemMenuBuilder extends MenuBuilder implements OnCreateContextMenuListener {

	private ItemListAdapter itemListAdapter = null;
	
	public ItemMenuBuilder(ItemListAdapter itemListAdapter) {
		this.itemListAdapter = itemListAdapter;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnCreateContextMenuListener#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		Context context = v.getContext();
		// Assumes the menu was opened on an adapter view, so menuInfo is an AdapterContextMenuInfo
		// whose position indexes the adapter's items.
		AdapterContextMenuInfo cinfo = (AdapterContextMenuInfo) menuInfo;
		RssItem item = (RssItem)(itemListAdapter.getItems().elementAt(cinfo.position));
        menu.setHeaderTitle(item.getMediaType());
        ApplicationLogEntry ale = item.getLastLogEntry();
        if (ale!= null) {
	        // The entry is handed to the view activity before the menu entry that opens it is
	        // added.
	        ApplicationLogEntryViewActivity.init(ale);
	        addItem(context, menu, DISPLAY_APPLICATION_LOG_ENTRY_ID);
        }
        if (item.getState() == States.DOWNLOADED) {
        	if (item.getType() == ItemTypes.AUDIO) {
        		// A player setting of 2 offers the internal player; any other value offers the
        		// external one.
        		if (MediaPlayerController.getAudioPlayer() == 2) {
        			menu.add(0, PLAY_WITH_INTERNAL_PLAYER_ID, 0, "Play in internal player");
        		} else {
        			menu.add(0, PLAY_WITH_EXTERNAL_PLAYER_ID, 0, "Play in external player");
        		}
        		RssItem currentItem = MediaPlayerController.instance().getCurrentItem();
        		if (currentItem != null) {
        			// Offered only while some other item is the controller's current item; having
        			// no current item, or having this same item current, leaves the entry out.
        			if (!currentItem.equals(item)) {
        				menu.add(0, PLAY_AND_FLAG_CURRENT_AS_DONE, 0, "Play & flag playing as done");
        			}
        		}
        	}
        	if (item.getType() == ItemTypes.VIDEO) {
	            menu.add(0, PLAY_WITH_EXTERNAL_PLAYER_ID, 0, "Play in external player");
	            menu.add(0, PLAY_VIDEO_AS_AUDIO_ID, 0, "Play as audio");
        	}
        	if (item.getType() == ItemTypes.AUDIO) {
        		addItem(context, menu, ADD_ITEM_TO_USER_PLAYLIST_ID);
        	}
            menu.add(0, DELETE_MEDIA_ID, 0, "Delete media");
        } else {
        	// Download appears only for a setting of 1 and an item that is not already queued.
        	// Stream below needs a setting other than 1, so the two never appear together.
        	if (MediaPlayerController.getAudioPlayer() == 1)
        	{
        		if (item.getState() != States.QUEUED) {
        			menu.add(0, DOWNLOAD_ID, 0, "Download");
        		}
        	}
        }
        
        if (PlaylistManager.isInCurrentUserPlaylist(item)) {
        	menu.add(0, REMOVE_FROM_CURRENT_USER_PLAYLIST_ID, 0, "Remove from current user playlist");
        }
        // The NEWS exclusion binds only to NO_FILE, so a queued or partial news item that is not
        // yet forced still gets Force download.
        if (((item.getState() == States.NO_FILE
		        		&& item.getType() != ItemTypes.NEWS)
		        		|| item.getState() == States.QUEUED
		        		|| item.getState() == States.PARTIAL) && !item.isForceDownload()) {
            menu.add(0, FORCE_DOWNLOAD_ID, 0, "Force download");
        }
        if (item.getState() == States.PARTIAL) {
            // A downloaded item gets its delete entry above, so each state adds Delete media at
            // most once.
            menu.add(0, DELETE_MEDIA_ID, 0, "Delete media");
        }
        if (item.isExpired()) {
            menu.add(0, DELETE_EXPIRED_ITEM_ID, 0, "Delete expired episode");
        }
        if (item.getState() == States.DOWNLOADING) {
            menu.add(0, CANCEL_DOWNLOAD_ID, 0, "Cancel download");
        }
        if (item.getState() == States.FAILED) {
        }
        
        if ((item.getState() == States.NO_FILE 
        		|| item.getState() == States.DOWNLOADING
        		|| item.getState() == States.PARTIAL)
        		&& item.getType() != ItemTypes.NEWS
        		&& MediaPlayerController.getAudioPlayer() != 1) {
            menu.add(0, STREAM_MEDIA_ID, 0, "Stream");
        }
        if (item.getState() == States.QUEUED) {
            menu.add(0, REMOVE_FROM_QUEUE_ID, 0, "Remove from queue");
        }

        menu.add(0, ITEM_DESCRIPTION_VIEW_ID, 0, "Description");
        // Offers the consumed states the item is not in, and in progress only for items on disk. A
        // DONE item that is not on disk gets just Flag as new.
        if (item.getConsumedState() == ConsumedStates.NEW) {
        	if (item.isOnDisk()) {
        		menu.add(0, CONSUMED_ID_IN_PROGRESS, 0, "Flag as in progress");
        	}
        	menu.add(0, CONSUMED_ID_DONE, 0, "Flag as done");
        } else if (item.getConsumedState() == ConsumedStates.IN_PROGRESS) {
        	menu.add(0, CONSUMED_ID_NEW, 0, "Flag as new");
        	menu.add(0, CONSUMED_ID_DONE, 0, "Flag as done");
        } else if (item.getConsumedState() == ConsumedStates.DONE) {
        	menu.add(0, CONSUMED_ID_NEW, 0, "Flag as new");
        	if (item.isOnDisk()) {
        		menu.add(0, CONSUMED_ID_IN_PROGRESS, 0, "Flag as in progress");
        	}
        }
        menu.add(0, SHARE_ITEM_ID, 0, "Share");
	}

}
