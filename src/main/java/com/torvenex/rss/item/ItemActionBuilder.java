/*
 * Chooses the label, icon and press callback for the button on an item's row. getItemAction first
 * branches on the item type: news items open the item view, and YouTube items stream through a
 * dialog. All other types fall through to a switch on the download state, where a state passed in
 * takes priority over the item's own. Icons come in dark and light pairs picked by Themes.isDark
 * when the action is built. Each callback captures the context, item and view it was built with.
 */
package com.torvenex.rss.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.torvenex.android.activity.downloadqueue.DownloadQueue;
import com.torvenex.android.activity.item.ItemViewActivity;
import com.torvenex.android.welrifen.themes.Themes;
import com.torvenex.android.mediaplayer.MediaPlayerController;
import com.torvenex.external.R;
import com.torvenex.rss.RssManager;

import org.apache.commons.io.FileUtils;

/**
 * Get an ItemAction for an item.
 */
public class ItemActionBuilder {

    private static final String PLAY = "Play";

    private static final String PAUSE = "Pause";    
        
    /**
     * Get an ItemAction.
     * 
     * @param context context.
     * @param item item
     * @param state state if previously loaded (can be null)
     * @param itemList item list currently in
     * @param view view that owns the button
     * 
     * @return ItemAction containing what the button should do 
     */
    public static ItemAction getItemAction(final Context context, final RssItem item, RssItem.States state, final RssItemList itemList, final View view) {
        
        ItemAction itemAction;
        
        final RssItem.ItemTypes type = item.getType();
        
        if (type == RssItem.ItemTypes.NEWS) {
            itemAction = new ItemAction(
                    "View",
                    Themes.isDark() ? R.drawable.download_status_news_dark : R.drawable.download_status_news_light,
                    new ItemAction.ButtonPress() {
                        public void doPressAction() {                                        
                            // launch the item view directly
                            Intent i = new Intent(context, ItemViewActivity.class);
                            // The list and item are handed over through init before the activity
                            // starts, since the intent itself carries no extras.
                            ItemViewActivity.init(itemList, item, true);
                            context.startActivity(i);

                            // The row's changeable parts are redrawn right after the view is
                            // launched.
                            new ItemRowPopulator().populateChangeables(view, item);
                        }                                        
                    });                                                                
        } else if (type == RssItem.ItemTypes.YOUTUBE) {
            itemAction = new ItemAction(
                    "Stream",
                    Themes.isDark() ? R.drawable.download_status_video_dark : R.drawable.download_status_video_light,
                    new ItemAction.ButtonPress() {
                        public void doPressAction() {
                            ItemActions.streamAfterShowingStreamDialogOnce(context, item);
                        }
                    });
        } else {
            RssItem.States finalState;
            // A null state means nothing was loaded earlier, so the item's current state is read.
            // A non-null state is used even if the item's own state differs.
            if (state == null) {
                finalState = item.getState();
            } else {
                finalState = state;
            }
            
            switch(finalState) {
                case DOWNLOADED:
                    // PLAY and PAUSE change only the label; both get the same
                    // executeDefaultMediaAction callback.
                    String downloadedActionDescription = PLAY;
                    
                    RssItem currentItem = MediaPlayerController.instance().getCurrentItem();                     
                    // Pause is shown only when this item is the player's current item and the
                    // player is PLAYING. A paused or stopped current item still shows Play.
                    if (currentItem != null
                            && currentItem.equals(item)
                            && MediaPlayerController.instance().getState() == MediaPlayerController.PlayState.PLAYING) {
                        downloadedActionDescription = PAUSE;
                    }
                    
                    itemAction = new ItemAction(
                            downloadedActionDescription,
                            getMediaResourceId(item.getType()),
                            new ItemAction.ButtonPress() {
                                public void doPressAction() {
                                    ItemActions.executeDefaultMediaAction(item, context);
                                }
                            });
                    break;
                    
                case PARTIAL:
                    // byteCountToDisplaySize rounds down to a whole unit, so a 1,572,864-byte
                    // partial file reads Download (1 MB). Passing true selects the error icon.
                    itemAction = getDownloadAction(context, item, view, "Download ("
                            + FileUtils.byteCountToDisplaySize(item.getPartialFileSize()) + ")", true);
                    break;
                    
                case FAILED:
                    itemAction = getDownloadAction(context, item, view, "Download (failed)", true);
                    break;

                case DOWNLOADING:
                    // For example, progress 40 with no errors gives Cancel download (40%). With 2
                    // errors it gives Cancel download (40% - retry 3 of 5). The 5 is fixed text.
                    String downloadingActionDescription = "Cancel download (" + item.getDownloadProgress() + "%";
                    if (item.getNumErrors() > 0) {
                        downloadingActionDescription += " - retry " + (item.getNumErrors() + 1) + " of 5";
                    }
                    downloadingActionDescription += ")";
                    
                    itemAction = new ItemAction(
                            downloadingActionDescription,
                            Themes.isDark() ? R.drawable.download_status_queue_dark : R.drawable.download_status_queue_light,
                                    new ItemAction.ButtonPress() {
                                public void doPressAction() {
                                    // The toast uses the view's context rather than the captured
                                    // context, the same as in the queued case below.
                                    DownloadQueue.instance().remove(item, true);
                                    Toast.makeText(view.getContext(), "Download cancelled", Toast.LENGTH_SHORT).show();
                                }
                            });
                    break;

                case QUEUED:
                    // The failing condition's text, when there is one, replaces the queue
                    // position. Otherwise the position is the zero-based index plus one, so the
                    // head of the queue shows #1.
                    String queuedActionDescription = RssManager.getDownloadConditions().getFailingDownloadCondition(true);
                    if (queuedActionDescription != null) {
                        queuedActionDescription = "Queued - " + queuedActionDescription;
                    } else {                                                                      
                        queuedActionDescription = "Cancel download (#" + (DownloadQueue.instance().indexOf(item) + 1) + ")"; 
                    }
                            
                    itemAction = new ItemAction(queuedActionDescription,
                            Themes.isDark() ? R.drawable.download_status_queue_dark : R.drawable.download_status_queue_light,
                                    new ItemAction.ButtonPress() {
                                public void doPressAction() {
                                    DownloadQueue.instance().remove(item, true);
                                    Toast.makeText(view.getContext(), "Download cancelled", Toast.LENGTH_SHORT).show();
                                }
                            });
                    break;

                case NO_FILE:
                    String noFileDescription;
                    // Only audio items can stream from here; every other type without a file is
                    // offered a download.
                    if (item.getType() == RssItem.ItemTypes.AUDIO) {
                        // stream with audio player 1 or when playback is already in progress, otherwise download
                        if (MediaPlayerController.getAudioPlayer() == 1
                                || item.getConsumedState() == RssItem.ConsumedStates.IN_PROGRESS) {
                            noFileDescription = "Stream";
                            // This reuses currentItem from the DOWNLOADED case, since all cases of
                            // a switch share one scope.
                            currentItem = MediaPlayerController.instance().getCurrentItem();                     
                            if (currentItem != null
                                    && currentItem.equals(item)
                                    && MediaPlayerController.instance().getState() == MediaPlayerController.PlayState.PLAYING) {
                                noFileDescription = PAUSE;
                            }                            

                            itemAction = new ItemAction(noFileDescription,
                                    Themes.isDark() ? R.drawable.download_status_download_dark : R.drawable.download_status_download_light,
                                            new ItemAction.ButtonPress() {
                                public void doPressAction() {
                                    // Streaming is chosen explicitly, because no downloaded file
                                    // exists in this state.
                                    ItemActions.executeDefaultAudioAction(item, context, MediaPlayerController.PlayMode.STREAMING);
                                }
                            });
                        } else {
                            // false keeps the plain download icon, since no earlier attempt
                            // failed.
                            itemAction = getDownloadAction(context, item, view, "Download", false);
                        }
                    } else {
                        itemAction = getDownloadAction(context, item, view, "Download", false);
                    }                
                    break;
                    
                default:
                    // finalState is copied into a final local so the anonymous callback can
                    // capture it for the message.
                    final RssItem.States states = finalState;
                    itemAction = new ItemAction("Unknown", 
                            Themes.isDark() ? R.drawable.download_status_unknown_dark : R.drawable.download_status_unknown_light,
                            new ItemAction.ButtonPress() {
                        public void doPressAction() {
                            Toast.makeText(context, "Unknown action - state: " + states, Toast.LENGTH_LONG).show();
                        }
                    });
                    break;
            }
                                     
        }
        return itemAction;
    }

    /**
     * @param itemType item type
     * @return resource id - note caller must check if not 0
     */
	private static int getMediaResourceId(RssItem.ItemTypes itemType) {
		// This feeds the DOWNLOADED action's icon.
		int mediaResourceId;
		
		if (itemType == RssItem.ItemTypes.AUDIO) {
			mediaResourceId = Themes.isDark() ? R.drawable.download_status_audio_dark : R.drawable.download_status_audio_light;
		} else if (itemType == RssItem.ItemTypes.VIDEO) {
			mediaResourceId = Themes.isDark() ? R.drawable.download_status_video_dark : R.drawable.download_status_video_light;
		} else {
			// Any type other than AUDIO or VIDEO yields 0.
			mediaResourceId = 0;
		}
		
		return mediaResourceId;
	}

    /**
     * Get the download action that adds the item to the download queue.
     * 
     * @param context context
     * @param item item
     * @param view view
     * @param description text description
     * @param previousError true if there was a previous error, false if not.
     * 
     * @return action
     */
    private static ItemAction getDownloadAction(final Context context,
            final RssItem item, final View view, String description, boolean previousError) {
        ItemAction action;
        // previousError picks the error icon pair; otherwise the download icon pair is used.
        action = new ItemAction(
                description,
                previousError ? (Themes.isDark() ? R.drawable.download_status_error_dark : R.drawable.download_status_error_light)
                        : (Themes.isDark() ? R.drawable.download_status_download_dark : R.drawable.download_status_download_light),
                                new ItemAction.ButtonPress() {
                    public void doPressAction() {
                        // The item is queued first, then its consumed state is reset to NEW, so
                        // the redrawn row reflects both changes before the toast appears.
                        DownloadQueue.instance().add(item, true);
                        RssManager.setConsumed(item, RssItem.ConsumedStates.NEW);     
                        
                        // redraw the row since it's possibly in the queue now
                        new ItemRowPopulator().populateChangeables(view, item);

                        Toast.makeText(context, "Episode added to download queue", Toast.LENGTH_SHORT).show();
                    }
                });
        return action;
    }
}
