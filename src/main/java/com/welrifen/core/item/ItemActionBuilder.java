/*
 * Chooses the icon and the tap handler for an item's action button and returns them together as an
 * ItemAction. getItemAction switches first on the item's type. For audio, video and unknown types
 * it then switches on the item's state, and reads the media player's current item and play state
 * to pick pause icons. Each handler is an anonymous ButtonPress that captures the context, item,
 * list and row view, and acts on them only later, when pressed.
 */
package com.welrifen.core.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.welrifen.activity.item.ItemViewActivity;
import com.welrifen.core.RssManager;
import com.welrifen.core.downloadqueue.DownloadQueue;
import com.welrifen.core.item.Item.ConsumedStates;
import com.welrifen.core.item.Item.ItemTypes;
import com.welrifen.core.item.Item.PlayMode;
import com.welrifen.core.item.Item.States;
import com.welrifen.core.item.ItemAction.ButtonPress;
import com.welrifen.core.item.actions.ItemActionStreamMedia;
import com.welrifen.core.item.actions.ItemActionsDefault;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.MediaPlayerController.PlayState;
import com.welrifen.mediaplayer.chromecast.ChromeCastMediaPlayer;
import com.welrifen.themes.Icons;

public class ItemActionBuilder {
	
	static public ItemAction getItemAction(final Context context, final Item item, Item.States state, final ItemList itemList, final View view) {
		Item.ItemTypes mediaType = item.getType();
		
		final Item.States episodeState;
		// A non-null state overrides the item's stored state, so a caller can build the button for
		// a state other than the one the item holds; null falls back to item.getState().
		if ( state == null ) {
			episodeState = item.getState();
		} else {
			episodeState = state;
		}
			
		MediaPlayerController mediaPlayerController = MediaPlayerController.instance();
		Item playerCurrentItem = mediaPlayerController.getCurrentItem();
		
		// These -1 and null values are returned as they are for any item type the outer switch
		// does not list, since that switch has no default branch.
		int bgImageId = -1;
		ItemAction.ButtonPress pressAction = null;
		
		switch ( mediaType ) {
		
		case NEWS:
			bgImageId = Icons.getEpisodeId(Icons.EpisodeIcon.SHOW);

			pressAction = new ButtonPress() {
				public void doPressAction() {
	    	    	Intent itemIntent = new Intent(context, ItemViewActivity.class);
	    	        ItemViewActivity.init(itemList, item, true);
	        	    context.startActivity(itemIntent);
	            	// Repopulates the row's changeable fields right after the viewer is launched.
	            	new ItemRowPopulator().populateChangeables(view, item);
				}};
			break;

		case YOUTUBE:
			bgImageId = Icons.getEpisodeId(Icons.EpisodeIcon.STREAM);

			pressAction = new ButtonPress() {
				public void doPressAction() {
					ItemActionStreamMedia.stream(context, item);
				}};
			break;
			
		case AUDIO:
		case VIDEO:
		case UNKNOWN:
			switch (episodeState) {

			case DOWNLOADED: 
				bgImageId = Icons.getEpisodeId(Icons.EpisodeIcon.PLAY);
				
				// The icon switches to pause only when this very item is the player's current item
				// and the player is playing; the null check guards the equals call when nothing is
				// loaded.
				if ( (playerCurrentItem != null) && playerCurrentItem.equals(item) ) {
					if ( mediaPlayerController.getState() == PlayState.PLAYING ) {
						bgImageId = Icons.getEpisodeId(Icons.EpisodeIcon.PAUSE);
					}
				}

				pressAction = new ButtonPress() {
					public void doPressAction() {
						ItemActionsDefault.executeDefaultMediaAction(item, context);		
					}};
				break;
				
			// Downloading and queued items get the same stop icon and the same handler, which
			// removes the item from the download queue and shows a toast on the row view's
			// context.
			case DOWNLOADING:
				bgImageId = Icons.getEpisodeId(Icons.EpisodeIcon.STOP_DOWNLOAD);

				pressAction = new ButtonPress() {
					public void doPressAction() {
						DownloadQueue.getInstance().remove(item, true);
						Toast.makeText(view.getContext(),  "Download canceled", Toast.LENGTH_SHORT).show();
						}};
				break;
				
			case QUEUED: 
				bgImageId = Icons.getEpisodeId(Icons.EpisodeIcon.STOP_DOWNLOAD);

				pressAction = new ButtonPress() {
					public void doPressAction() {
						DownloadQueue.getInstance().remove(item, true);
						Toast.makeText(view.getContext(),  "Download canceled", Toast.LENGTH_SHORT).show();
						}};
				break;
				
			case NO_FILE: 
				bgImageId = Icons.getEpisodeId(Icons.EpisodeIcon.DOWNLOAD); 

				pressAction = new ButtonPress() {
					public void doPressAction() {
						DownloadQueue.getInstance().add(item, true);
		    			RssManager.setConsumed(item, ConsumedStates.NEW, true);
		    			new ItemRowPopulator().populateChangeables(view, item);
						Toast.makeText(context,  "Episode added to download queue", Toast.LENGTH_SHORT).show();
						}};
						
						
				// With a Chromecast connected, audio and video keep the download icon, but the tap
				// runs the audio action in LOCAL play mode and replaces the download handler
				// above. Otherwise, audio whose play mode is STREAMING, or whose controller audio
				// player value is 1, gets a stream or pause-stream icon and a STREAMING handler.
				// Video and unknown types without Chromecast keep the download handler.
				if ( ChromeCastMediaPlayer.isChromecastConnected() &&
					 ((mediaType == ItemTypes.AUDIO) || 
					  (mediaType == ItemTypes.VIDEO)) ) {
					pressAction = new ButtonPress() {
						public void doPressAction() {
							ItemActionsDefault.executeDefaultAudioAction(item, context, PlayMode.LOCAL);
						}};						

				} else if ( (mediaType == ItemTypes.AUDIO) &&
							(item.getPlayMode() == PlayMode.STREAMING || MediaPlayerController.instance().getAudioPlayer() == 1) ) {

					bgImageId = Icons.getEpisodeId(Icons.EpisodeIcon.STREAM); 
					
					if ( (playerCurrentItem != null) && playerCurrentItem.equals(item) ) {
						if ( mediaPlayerController.getState() == MediaPlayerController.PlayState.PLAYING ) {
							bgImageId = Icons.getEpisodeId(Icons.EpisodeIcon.PAUSE_STREAM);
						}
					}
					
					pressAction = new ButtonPress() {
						public void doPressAction() {
							ItemActionsDefault.executeDefaultAudioAction(item, context, Item.PlayMode.STREAMING);
						}};
				}

				break;
				
			// Failed and partial downloads both re-queue the item and mark it NEW; they differ
			// only in the icon, a warning for failed and download for partial.
			case FAILED: 
				bgImageId = Icons.getEpisodeId(Icons.EpisodeIcon.WARNING);
				
				pressAction = new ButtonPress() {
					public void doPressAction() {
						DownloadQueue.getInstance().add(item, true);
						RssManager.setConsumed(item, Item.ConsumedStates.NEW, true);
		    			new ItemRowPopulator().populateChangeables(view, item);
						Toast.makeText(context,  "Episode added to download queue", Toast.LENGTH_SHORT).show();
						}};
						
				break;
				
			case PARTIAL: 
				bgImageId = Icons.getEpisodeId(Icons.EpisodeIcon.DOWNLOAD);
				
				pressAction = new ButtonPress() {
					public void doPressAction() {
						DownloadQueue.getInstance().add(item, true);
		    			RssManager.setConsumed(item, ConsumedStates.NEW, true);
		    			new ItemRowPopulator().populateChangeables(view, item);
						Toast.makeText(context,  "Episode added to download queue", Toast.LENGTH_SHORT).show();
						}};
				break;
			
			default:
				bgImageId = Icons.getEpisodeId(Icons.EpisodeIcon.UNKNOWN);
				// Unrecognised states still get a handler, which shows the state's name in a long
				// toast.
				final States unknownState = episodeState;
				pressAction = new ButtonPress() {
					public void doPressAction() {
						Toast.makeText(context, "Unknown action - state: " + unknownState, Toast.LENGTH_LONG).show();
				}};
			}
			break;
		}
		
		return new ItemAction(bgImageId, pressAction);
	}
}
