/*
 * Turns user actions on feed items, context-menu choices and plain taps, into player,
 * download-queue, consumed-state and dialog operations on RssManager's shared media player
 * controller and download queue. Two static fields hold the chosen audio and video player types;
 * the setters change them and the tap and playback paths read them, so they act as process-wide
 * settings. A tap is routed by item type and then download state: YouTube items stream, news opens
 * an item view, downloaded media goes to executeDefaultMediaAction, and anything else is streamed
 * or queued depending on the audio player. Every streaming path in this class goes through
 * streamAfterShowingStreamDialogOnce, which warns until the user confirms once and records that in
 * shared preferences.
 */
package com.torvenex.android.activity.item;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.torvenex.android.activity.podcast.ChannelActions;
import com.torvenex.android.welrifen.menus.MenuIds;
import com.torvenex.android.mediaplayer.MediaPlayerController;
import com.torvenex.android.mediaplayer.MediaPlayerController.PlayMode;
import com.torvenex.android.mediaplayer.VideoViewActivity;
import com.torvenex.android.util.Constants;
import com.torvenex.android.util.LOG;
import com.torvenex.android.util.MediaUtil;
import com.torvenex.android.util.MimeUtil;
import com.torvenex.android.view.Dialogs;
import com.torvenex.rss.RssItem;
import com.torvenex.rss.RssItem.ConsumedStates;
import com.torvenex.rss.RssItem.ItemTypes;
import com.torvenex.rss.RssItem.States;
import com.torvenex.rss.RssItemList;
import com.torvenex.rss.RssManager;

/**
 * Implementing MenuIds and Constants lets the menu item ids and other constants be used
 * unqualified.
 */
public class ItemActions implements MenuIds, Constants {

    /**
     * Preference key set once the user has confirmed the streaming warning.
     */
    private static final String STREAM_OVER_CELL_WARNING = "STREAM_OVER_CELL_WARNING";

    /**
     * Types of audio players.
     */
    private static final int AUDIO_PLAYER_INTEGRATED = 0;
    /**
     * In stream mode a tap on an undownloaded item streams it instead of queueing it; integrated
     * and stream modes both play through the shared controller.
     */
    public static final int AUDIO_PLAYER_STREAM = 1;
    public static final int AUDIO_PLAYER_EXTERNAL = 2;

    /**
     * Types of video players.
     */
    private static final int VIDEO_PLAYER_INTEGRATED = 0;
    private static final int VIDEO_PLAYER_EXTERNAL = 1;

    /**
     * Any value other than VIDEO_PLAYER_INTEGRATED sends downloaded video to an external player.
     */
    private static int videoPlayer = VIDEO_PLAYER_INTEGRATED;

    /**
     * A value other than 0, 1 or 2 makes executeDefaultAudioAction do nothing, while a tap on an
     * undownloaded item still queues it.
     */
    private static int audioPlayer = AUDIO_PLAYER_INTEGRATED;

    /**
     * @param videoNum
     */
    public static void setVideoPlayer(int videoNum) {
        // No range check; the value is stored as given and applies to every later call.
        videoPlayer = videoNum;
    }

    /**
     * @param audioPlayerNum
     */
    public static void setAudioPlayer(int audioPlayerNum) {
        audioPlayer = audioPlayerNum;
    }

    /**
     * @return int
     */
    public static int getAudioPlayer() {
        return audioPlayer;
    }

    /**
     * executeContextAction(RssItem rssItem, MenuItem item).
     * 
     * @param rssItem
     * @param item
     * @param view
     * @param activity
     * @param itemListAdapter
     * @return boolean.
     */
    public static boolean executeContextAction(final RssItem rssItem, MenuItem item, final View view,
            final Activity activity, final ItemListAdapter itemListAdapter) {
        // Stays true for every matched id; only the final else clears it, so the caller can pass
        // unknown menu ids on.
        boolean result = true;

        if (item.getItemId() == STREAM_MEDIA_ID) {
            streamAfterShowingStreamDialogOnce(activity, rssItem);
        } else if (item.getItemId() == PLAY_AND_FLAG_CURRENT_AS_DONE) {
            // Whatever the controller currently holds is marked done before switching, even if it
            // wasn't played to the end; with nothing loaded that step is skipped.
            RssItem currentItem = RssManager.getMediaPlayerController().getCurrentItem();

            if (currentItem != null) {
                RssManager.setConsumed(currentItem, ConsumedStates.DONE);
            }

            RssManager.getMediaPlayerController().playOrPause(rssItem, PlayMode.LOCAL);
        } else if (item.getItemId() == PLAY_WITH_INTERNAL_PLAYER_ID) {
            // PLAY_WITH_INTERNAL_PLAYER_ID and PLAY_VIDEO_AS_AUDIO_ID make the same local
            // playOrPause call.
            RssManager.getMediaPlayerController().playOrPause(rssItem, PlayMode.LOCAL);
        } else if (item.getItemId() == DELETE_MEDIA_ID) {
            new AlertDialog.Builder(activity).setTitle("Delete media?")
                    .setMessage("Are you sure you want to delete the media?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Items of a virtual channel are deleted as a whole, while for other
                            // channels only the enclosure is deleted and the item itself is not.
                            if (rssItem.getChannel().isVirtual()) {
                                RssManager.deleteItem(rssItem.getChannel(), rssItem, "User manually deleted");
                            } else {
                                rssItem.deleteEnclosure("User manually deleted");
                            }

                            RssManager.notifyAdapters(2);

                            dialog.dismiss();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else if (item.getItemId() == REMOVE_FROM_QUEUE_ID) {
            // Removal happens only when the episode is queued; the membership check also picks
            // which toast is shown.
            if (RssManager.getDownloadQueue().contains(rssItem)) {
                RssManager.getDownloadQueue().remove(rssItem);
                Toast.makeText(activity, "Removed episode from queue", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "Episode is not in the queue", Toast.LENGTH_SHORT).show();
            }
        } else if (item.getItemId() == CANCEL_DOWNLOAD_ID) {
            // Unlike REMOVE_FROM_QUEUE_ID, this removes without checking membership and always
            // reports the download as cancelled.
            RssManager.getDownloadQueue().remove(rssItem);
            Toast.makeText(activity, "Download cancelled", Toast.LENGTH_SHORT).show();
        } else if (item.getItemId() == ITEM_DESCRIPTION_VIEW_ID) {
            Dialogs.showWebPage(activity, rssItem.getTitle(), rssItem.getDescription());
        } else if (item.getItemId() == DOWNLOAD_ID) {
            RssManager.getDownloadQueue().add(rssItem);
            Toast.makeText(activity.getBaseContext(), "Episode added to download queue", Toast.LENGTH_SHORT)
                    .show();
        } else if (item.getItemId() == FORCE_DOWNLOAD_ID) {
            RssManager.getDownloadQueue().add(rssItem);
            Toast.makeText(activity.getBaseContext(), "Episode added to download queue", Toast.LENGTH_SHORT)
                    .show();
            // The episode is queued before force download is enabled on it.
            rssItem.enableForceDownload(activity);
        } else if (item.getItemId() == CONSUMED_ID_NEW) {
            // Only the NEW choice resets the play position to 0; IN_PROGRESS and DONE keep it.
            rssItem.setPlayPosition(0);
            RssManager.setConsumed(rssItem, ConsumedStates.NEW);
            // Redraws the progress bar on the pressed row's view so the new state shows at once.
            ItemRowPopulator.populateProgressBar(view, rssItem, true);
        } else if (item.getItemId() == CONSUMED_ID_IN_PROGRESS) {
            RssManager.setConsumed(rssItem, ConsumedStates.IN_PROGRESS);
            ItemRowPopulator.populateProgressBar(view, rssItem, true);
        } else if (item.getItemId() == CONSUMED_ID_DONE) {
            RssManager.setConsumed(rssItem, ConsumedStates.DONE);
            ItemRowPopulator.populateProgressBar(view, rssItem, true);
        } else if (item.getItemId() == PLAY_WITH_EXTERNAL_PLAYER_ID) {
            // The internal player is paused before the external one is launched, so the two don't
            // play at the same time.
            RssManager.getMediaPlayerController().pause();
            MediaUtil.playInExternalPlayer(activity, rssItem);
        } else if (item.getItemId() == PLAY_VIDEO_AS_AUDIO_ID) {
            RssManager.getMediaPlayerController().playOrPause(rssItem, PlayMode.LOCAL);
        } else if (item.getItemId() == DELETE_EXPIRED_ITEM_ID) {
            new AlertDialog.Builder(activity).setTitle("Confirmation?")
                    .setMessage("Are you sure you want to delete the item?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Unlike DELETE_MEDIA_ID, this always deletes the whole item and
                            // refreshes only the passed list adapter.
                            RssManager.deleteItem(rssItem.getChannel(), rssItem, "User manually deleted expired");

                            itemListAdapter.notifyDataSetChanged();

                            dialog.dismiss();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    }).show();
        } else if (item.getItemId() == SHARE_ITEM_ID) {
            ChannelActions.share(rssItem, activity);
        } else {
            result = false; // event not handled, send on!
        }

        return result;
    }

    /**
     * executePressAction(RssItem item, View view, Activity activity, RssItemList itemList).
     * 
     * @param item
     * @param view
     * @param activity
     * @param itemList
     */
    public static void executePressAction(final RssItem item, View view, final Activity activity,
            RssItemList itemList) {
        // Type is checked before state, so YouTube and news items never reach the downloaded-media
        // branch whatever their state.
        if (item.getType() == ItemTypes.YOUTUBE) {
            streamAfterShowingStreamDialogOnce(activity, item);
        } else if (item.getType() == ItemTypes.NEWS) {
            Intent intent = new Intent(activity, ItemViewActivity.class);

            // The list and the item are handed to init before the activity starts; the Intent
            // itself carries no extras.
            ItemViewActivity.init(itemList, item);
            activity.startActivity(intent);

            ItemRowPopulator.populateProgressBar(view, item, true);
        } else if (item.getState() == States.DOWNLOADED) {
            // Uses the row view's context rather than the activity.
            executeDefaultMediaAction(item, view.getContext());
        } else {
            // Stream mode streams the undownloaded item; integrated and external modes both queue
            // it for download instead.
            if (audioPlayer == AUDIO_PLAYER_STREAM) {
                RssManager.getMediaPlayerController().pause();

                streamAfterShowingStreamDialogOnce(activity, item);
            } else {
                RssManager.getDownloadQueue().add(item);
                // The state is set on the item directly here, not through RssManager.setConsumed
                // as the context actions do.
                item.setConsumedState(ConsumedStates.NEW);
                // Refreshes the tapped row so its queued state shows without reloading the list.
                ItemRowPopulator.populateChangeables(activity, view, item, true);

                Toast.makeText(activity.getBaseContext(), "Item added to download queue", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * executeDefaultMediaAction(RssItem item, Context context).
     * 
     * @param item
     * @param context
     */
    public static void executeDefaultMediaAction(RssItem item, Context context) {

        // Audio goes to executeDefaultAudioAction with PlayMode.LOCAL; types that are neither
        // audio nor video fall to the ACTION_VIEW chooser.
        if (item.getType() == ItemTypes.AUDIO) {
            executeDefaultAudioAction(item, context, PlayMode.LOCAL);
        } else if (item.getType() == ItemTypes.VIDEO) {
            // The shared controller is paused before either video path, so audio stops before the
            // video starts.
            RssManager.getMediaPlayerController().pause();

            if (videoPlayer == VIDEO_PLAYER_INTEGRATED) {
                // The item is marked in progress before the video activity opens.
                RssManager.setConsumed(item, ConsumedStates.IN_PROGRESS);

                // The item reaches the video activity through init, since the Intent below carries
                // no extras.
                VideoViewActivity.init(item);

                if (context == null) {
                    LOG.e(ItemActions.class, "DEBUG-01: context is null");
                }
                Intent intent =
                        new Intent(context, com.torvenex.android.mediaplayer.VideoViewActivity.class);
                if (context == null) {
                    LOG.e(ItemActions.class, "DEBUG-01: intent is null");
                }

                context.startActivity(intent);

            } else {
                MediaUtil.playInExternalPlayer(context, item);
            }
        } else {
            // For other types the downloaded file is offered to any app that can view it, built as
            // a file Uri from the item's computed filename.
            Intent intent =
                    new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("file:" + item.calculateFilename()));
            // setDataAndType keeps the file Uri together with the type, so the chooser receives
            // both.
            intent.setDataAndType(intent.getData(), MimeUtil.getMimeType(item.calculateFilename()));

            // The chooser lets the user pick the viewing app; the string is shown as the chooser's
            // title.
            context.startActivity(Intent.createChooser(intent, "This is not supported audio or video"));

        }
    }

    /**
     * executeDefaultAudioAction(RssItem item, Context context, PlayMode playMode).
     * 
     * @param item
     * @param context
     * @param playMode
     */
    public static void executeDefaultAudioAction(RssItem item, Context context, PlayMode playMode) {

        // Integrated and stream modes both hand the item to the shared controller in the given
        // play mode.
        if (audioPlayer == AUDIO_PLAYER_INTEGRATED || audioPlayer == AUDIO_PLAYER_STREAM) {
            RssManager.getMediaPlayerController().playOrPause(item, playMode);
        } else if (audioPlayer == AUDIO_PLAYER_EXTERNAL) {
            RssManager.getMediaPlayerController().pause();
            // Only this external branch guards against a null item, showing a hint instead; the
            // internal player has already been paused.
            if (item == null) {
                Toast.makeText(context,
                        "There is no media file loaded into the player, press on a downloaded item to play it.",
                        Toast.LENGTH_LONG).show();
            } else {
                MediaUtil.playInExternalPlayer(context, item);
            }
        }
    }

    /**
     * streamAfterShowingStreamDialogOnce(Context context, RssItem rssItem).
     * 
     * @param context
     * @param rssItem
     */
    private static void streamAfterShowingStreamDialogOnce(final Context context, final RssItem rssItem) {

        final String message =
                "Streaming on slow mobile networks may not be reliable.\n\nWhen using Android 2.2 or greater, you may experience Application Not Responding (ANR) messages when streams stop (mostly when switching from one stream to another).Wnen this occurs, press \'wait\'.Once the stream has stopped, the application will continue.";
        // The flag lives in a private named preferences file, so it persists across restarts and
        // is shared by every call of this method.
        final SharedPreferences settings =
                context.getSharedPreferences("DOGG_CATCHER_PREFERENCES", Context.MODE_PRIVATE);

        // Defaults to false, so the warning appears on the first stream.
        boolean confirmedDataWarning = settings.getBoolean(STREAM_OVER_CELL_WARNING, false);

        // Cancel neither streams nor stores the flag, so the warning comes back on the next stream
        // attempt.
        if (!confirmedDataWarning) {
            new AlertDialog.Builder(context).setTitle("Stream on mobile networks").setMessage(message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // We save that the user has seen this message
                            Editor editor = settings.edit();
                            editor.putBoolean(STREAM_OVER_CELL_WARNING, true);
                            // commit writes synchronously, so the flag is stored before streaming
                            // begins.
                            editor.commit();

                            MediaUtil.streamMedia(rssItem, context);

                            dialog.dismiss();
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            // Once confirmed, streaming starts at once with no dialog.
            MediaUtil.streamMedia(rssItem, context);

        }

    }

}
