/*
 * Builds the popup menus for an item by filling a list adapter with action objects. The actions
 * are chosen from the item's download state, consumed state and type, from the download queue
 * order and from the player settings. Each builder creates an adapter that renders every action as
 * one text row showing its title, then adds actions in a fixed order that becomes the menu order.
 * The result is meant for ItemActionPopup, which runs the tapped action. Nothing is cached, so
 * each call reflects the current queue and item state.
 */
package com.welrifen.core.item.actions;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.welrifen.activity.eventlog.EventLogEntry;
import com.welrifen.activity.playlist.audio.AudioPlaylistManager;
import com.welrifen.core.DoggAdapter;
import com.welrifen.core.downloadqueue.DownloadQueue;
import com.welrifen.core.item.Item;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.video.VideoPlayer;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.util.List;

public class ItemActionPopupAdapterBuilder
{
	/**
	 * Menu for the download queue view: cancel or remove depending on state, reordering where the
	 * item's position allows, forced download unless already on, then notes and streaming.
	 */
	public static DoggAdapter<IItemAction> buildDownloadPopupAdapter( final Activity activity, final Item item )
	{
		final DoggAdapter<IItemAction> popupAdapter = new DoggAdapter<IItemAction>( activity )
		{
			@Override
			protected void populateView( View view, IItemAction item, int position )
			{
				// If the row layout lacked this id, findViewById would return null and setText
				// would throw.
				final TextView textView = ( (TextView) view.findViewById( R.id.textViewPopupMenuItem ) );
				textView.setText( item.getTitle() );
			}

			@Override
			protected int getLayoutId()
			{
				return R.layout.popup_menu_list_item;
			}
		};

		// An item cannot be both DOWNLOADING and QUEUED, so at most one of cancel and remove is
		// added.
		if ( item.getState() == Item.States.DOWNLOADING )
		{
			popupAdapter.add( new ItemActionCancelDownload() );
		}

		if ( item.getState() == Item.States.QUEUED )
		{
			popupAdapter.add( new ItemActionRemoveFromQueue() );
		}

		// Queue positions are compared by reference, so only the very same Item object counts as
		// being at a given position.
		final List<Item> downloadQueueItems = DownloadQueue.getInstance().getItemsUnmodifiable();

		// Example: with queue [A, B, C] and item B, the first entry is A, so Move to top is added.
		if ( downloadQueueItems.size() > 0 && downloadQueueItems.get( 0 ) != item )
		{
			popupAdapter.add( new ItemActionDownloadQueueMoveToTop() );
		}

		// Continuing the example, B sits at index 1, so Move up is withheld; for C both checks
		// pass and it is added.
		if ( downloadQueueItems.size() > 1 && downloadQueueItems.get( 0 ) != item && downloadQueueItems.get( 1 ) != item )
		{
			popupAdapter.add( new ItemActionDownloadQueueMoveUp() );
		}

		// With an empty queue, get(-1) would throw, so the size is checked first.
		if ( downloadQueueItems.size() > 0 && downloadQueueItems.get( downloadQueueItems.size() - 1 ) != item )
		{
			// For C at the end of [A, B, C], Move down is withheld; an item absent from the queue
			// passes all three checks and gets all three moves.
			popupAdapter.add( new ItemActionDownloadQueueMoveDown() );
		}

		if ( !item.isForceDownload() )
		{
			popupAdapter.add( new ItemActionForceDownload() );
		}

		// Notes and stream are always added last, in that order.
		popupAdapter.add( new ItemActionShowNotes() );

		popupAdapter.add( new ItemActionStreamMedia() );

		return popupAdapter;
	}

	/**
	 * Create an item list popup adapter.
	 */
	public static DoggAdapter<IItemAction> buildItemListPopupAdapter( final Activity activity, final Item item )
	{
		// Rows render exactly as in the download menu; the two adapters differ only in the actions
		// added.
		final DoggAdapter<IItemAction> popupAdapter = new DoggAdapter<IItemAction>( activity )
		{
			@Override
			protected void populateView( View view, IItemAction item, int position )
			{
				final TextView textView = ( (TextView) view.findViewById( R.id.textViewPopupMenuItem ) );
				textView.setText( item.getTitle() );
			}

			@Override
			protected int getLayoutId()
			{
				return R.layout.popup_menu_list_item;
			}
		};

		// The error message entry heads the menu, and only when the item has a last log entry.
		final EventLogEntry eventLogEntry = item.getLastLogEntry();

		if ( eventLogEntry != null )
		{
			popupAdapter.add( new ItemActionEventLog( eventLogEntry ) );
		}

		// For each of the three consumed states, the two flags for the other states are added; any
		// other state adds none.
		if ( item.getConsumedState() == Item.ConsumedStates.NEW )
		{
			popupAdapter.add( new ItemActionFlagAsDone() );
			popupAdapter.add( new ItemActionFlagAsInProgress() );
		}
		else if ( item.getConsumedState() == Item.ConsumedStates.IN_PROGRESS )
		{
			popupAdapter.add( new ItemActionFlagAsNew() );
			popupAdapter.add( new ItemActionFlagAsDone() );
		}
		else if ( item.getConsumedState() == Item.ConsumedStates.DONE )
		{
			popupAdapter.add( new ItemActionFlagAsNew() );
			popupAdapter.add( new ItemActionFlagAsInProgress() );
		}

		final Item.States itemState = item.getState();

		// Downloaded items get play choices by type, a playlist add for audio and file deletion;
		// other items may get a plain Download entry instead.
		if ( itemState == Item.States.DOWNLOADED )
		{
			if ( item.getType() == Item.ItemTypes.AUDIO )
			{
				final Item currentItem = MediaPlayerController.instance().getCurrentItem();
				// Offered only when a different item is loaded in the player; equals is used here,
				// unlike the reference checks on the queue.
				if ( currentItem != null && !currentItem.equals( item ) )
				{
					popupAdapter.add( new ItemActionPlayAndFlagCurrentAsDone() );
				}
				// audio player type 2 is the internal player
				if ( MediaPlayerController.instance().getAudioPlayer() == 2 )
				{
					popupAdapter.add( new ItemActionPlayInInternalPlayer() );
				}
				else
				{
					popupAdapter.add( new ItemActionPlayInExternalPlayer() );
				}
			}
			// Video gets the external player only when the video player setting is 0, and
			// play-as-audio in every case.
			if ( item.getType() == Item.ItemTypes.VIDEO )
			{
				if ( VideoPlayer.getVideoPlayer() == 0 )
				{
					popupAdapter.add( new ItemActionPlayInExternalPlayer() );
				}

				popupAdapter.add( new ItemActionPlayVideoAsAudio() );
			}

			// Audio is checked again after the video block, so the playlist entry comes after the
			// play entries in the menu.
			if ( item.getType() == Item.ItemTypes.AUDIO )
			{
				popupAdapter.add( new ItemActionAddToUserPlaylist() );
			}

			popupAdapter.add( new ItemActionDeleteMediaFile() );
		}
		else
		{
			// Download is offered for a non-downloaded item only when the audio player setting is
			// 1 and the item is not already queued.
			if ( MediaPlayerController.instance().getAudioPlayer() == 1
					&& itemState != Item.States.QUEUED )
			{
				popupAdapter.add( new ItemActionDownload() );
			}
		}

		// This depends on the current playlist rather than the item's state, so it can appear for
		// an item in any state.
		if ( AudioPlaylistManager.getInstance().isInCurrentUserPlaylist( item ) )
		{
			popupAdapter.add( new ItemActionRemoveFromUserPlaylist() );
		}

		// Example: a QUEUED audio item without forced download gets this entry; a NO_FILE item of
		// type NEWS does not.
		if ( ( itemState == Item.States.NO_FILE && item.getType() != Item.ItemTypes.NEWS )
				|| itemState == Item.States.QUEUED
				|| itemState == Item.States.PARTIAL )
		{
			if ( !item.isForceDownload() )
			{
				popupAdapter.add( new ItemActionForceDownload() );
			}
		}

		if ( itemState == Item.States.DOWNLOADING )
		{
			popupAdapter.add( new ItemActionCancelDownload() );
		}

		// A PARTIAL item gets deletion here because the DOWNLOADED branch above never runs for it.
		if ( itemState == Item.States.PARTIAL )
		{
			popupAdapter.add( new ItemActionDeleteMediaFile() );
		}

		if ( item.isPinned() )
		{
			popupAdapter.add( new ItemActionDeletePinnedItem() );
		}

		// Streaming is offered for each non-downloaded state listed, except for NEWS items;
		// DOWNLOADED items never get it.
		if ( itemState == Item.States.NO_FILE
				|| itemState == Item.States.QUEUED
				|| itemState == Item.States.DOWNLOADING
				|| itemState == Item.States.PARTIAL
				|| itemState == Item.States.FAILED )
		{
			if ( item.getType() != Item.ItemTypes.NEWS )
			{
				popupAdapter.add( new ItemActionStreamMedia() );
			}
		}

		// Remove from queue sits after streaming here, whereas the download menu places it near
		// the top.
		if ( itemState == Item.States.QUEUED )
		{
			popupAdapter.add( new ItemActionRemoveFromQueue() );
		}

		// Notes and Share close every item list menu, in that order.
		popupAdapter.add( new ItemActionShowNotes() );

		popupAdapter.add( new ItemActionShare() );

		return popupAdapter;
	}
}
