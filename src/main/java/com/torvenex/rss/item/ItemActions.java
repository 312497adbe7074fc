/*
 * Routes user actions on feed items to playback, the download queue, consumed-state changes and
 * other screens. executeContextAction compares the chosen menu id against each id it knows, runs
 * the first match, and returns false for unknown ids so the caller can pass them on.
 * executeDefaultMediaAction chooses a player by item type. Audio goes through
 * executeDefaultAudioAction, which picks internal or external playback from
 * MediaPlayerController's audio player setting. The static videoPlayer field is shared by every
 * caller and chooses between the built-in video screen and an external app. Streaming goes through
 * a warning dialog whose acceptance is stored in shared preferences, so the dialog is shown until
 * the user accepts it once.
 */
package com.torvenex.rss.item;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.torvenex.android.activity.applicationlog.ApplicationLogEntryViewActivity;
import com.torvenex.android.activity.downloadqueue.DownloadQueue;
import com.torvenex.android.activity.item.ItemViewActivity;
import com.torvenex.android.activity.playlist.Playlist;
import com.torvenex.android.activity.playlist.audio.AudioPlaylistManager;
import com.torvenex.android.activity.playlist.user.UserPlaylist;
import com.torvenex.android.activity.playlist.user.UserPlaylistSelectorActivity;
import com.torvenex.android.welrifen.menus.ChannelActions;
import com.torvenex.android.welrifen.menus.MenuIds;
import com.torvenex.android.mediaplayer.MediaPlayerController;
import com.torvenex.android.mediaplayer.MediaPlayerController.PlayMode;
import com.torvenex.android.mediaplayer.MediaUtil;
import com.torvenex.android.mediaplayer.VideoViewActivity;
import com.torvenex.android.util.Constants;
import com.torvenex.android.util.LOG;
import com.torvenex.android.util.MimeUtil;
import com.torvenex.rss.RssManager;
import com.torvenex.rss.UserActions;

public class ItemActions implements MenuIds, Constants {
    /**
     * Preference key for the user's acceptance of the mobile-streaming warning; once it is true,
     * streamAfterShowingStreamDialogOnce skips the dialog.
     */
    private static final String STREAM_OVER_CELL_WARNING = "STREAM_OVER_CELL_WARNING";
    private static final int VIDEO_PLAYER_INTEGRATED = 0;
    private static final int VIDEO_PLAYER_EXTERNAL = 1;
    /**
     * Global setting shared by all callers; executeDefaultMediaAction treats 0 as the integrated
     * player and any other value as external.
     */
    private static int videoPlayer = VIDEO_PLAYER_INTEGRATED;

    /**
     * No range check is made: any int is stored, and every value except 0 behaves as external.
     */
    public static void setVideoPlayer(int videoPlayer) {
        ItemActions.videoPlayer = videoPlayer;
    }

    /**
     * Returns true once a branch runs, even when that branch only opens a confirmation dialog and
     * the real work happens later. v is the item's row, redrawn after consumed-state changes. The
     * adapter supplies the list for the description screen and is notified after an expired item
     * is deleted.
     */
    public static boolean executeContextAction(final RssItem rssItem, MenuItem menuItem, final View v, final Activity activity, final ItemListAdapter itemListAdapter) {
        boolean handled = true;

        if (menuItem.getItemId() == STREAM_MEDIA_ID) {
            streamAfterShowingStreamDialogOnce(activity, rssItem);
        } else if (menuItem.getItemId() == PLAY_AND_FLAG_CURRENT_AS_DONE) {
            // If an item is loaded, it is flagged done before playback switches to rssItem; with
            // nothing loaded, only the play step runs.
            RssItem currentItem = MediaPlayerController.instance().getCurrentItem();
            if (currentItem!=null) {
                RssManager.setConsumed(currentItem, RssItem.ConsumedStates.DONE);
            }
            MediaPlayerController.instance().playOrPause(rssItem, PlayMode.LOCAL);
        } else if (menuItem.getItemId() == PLAY_WITH_INTERNAL_PLAYER_ID) {
            MediaPlayerController.instance().playOrPause(rssItem, PlayMode.LOCAL);
        } else if (menuItem.getItemId() == DELETE_MEDIA_ID) {
            // Deletion runs only on Yes, and both buttons dismiss the dialog; the method has
            // already returned true by then.
            new AlertDialog.Builder(activity)
                    .setTitle("Delete episode file?")
                    .setMessage("Are you sure you want to delete the media?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            new UserActions().deleteMedia(rssItem);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else if (menuItem.getItemId() == REMOVE_FROM_QUEUE_ID) {
            // Membership is checked first so the toast can tell the user when the episode was
            // never queued.
            if (DownloadQueue.instance().contains(rssItem)) {
                DownloadQueue.instance().remove(rssItem, true);
                Toast.makeText(activity, "Removed episode from queue", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "Episode is not in the queue", Toast.LENGTH_SHORT).show();
            }
        } else if (menuItem.getItemId() == CANCEL_DOWNLOAD_ID) {
            // Unlike the remove-from-queue branch, this one calls remove without a membership
            // check.
            DownloadQueue.instance().remove(rssItem, true);
            Toast.makeText(activity, "Download cancelled", Toast.LENGTH_SHORT).show();
        } else if (menuItem.getItemId() == ITEM_DESCRIPTION_VIEW_ID) {
            Intent i = new Intent(activity, ItemViewActivity.class);
            // The adapter's list and the chosen item reach ItemViewActivity through a static init
            // before the activity starts. The third argument is true when the channel's guessed
            // media type is NEWS. The cast assumes getItems returns an RssItemList.
            ItemViewActivity.init((RssItemList) itemListAdapter.getItems(), rssItem, rssItem.getChannel().guessMediaType() == RssItem.ItemTypes.NEWS);
            activity.startActivity(i);
        } else if (menuItem.getItemId() == DOWNLOAD_ID) {
            DownloadQueue.instance().add(rssItem, true);
            Toast.makeText(activity.getBaseContext(), "Episode added to download queue", Toast.LENGTH_SHORT).show();
        } else if (menuItem.getItemId() == FORCE_DOWNLOAD_ID) {
            DownloadQueue.instance().add(rssItem, true);
            // The item is added and then moved to the top so it downloads next; after that it is
            // flagged for forced download.
            DownloadQueue.instance().moveToTop(rssItem);
            Toast.makeText(activity.getBaseContext(), "Episode added to download queue", Toast.LENGTH_SHORT).show();
            rssItem.enableForceDownload(activity);
        } else if (menuItem.getItemId() == CONSUMED_ID_NEW) {
            // Only the NEW branch resets the play position to 0, so a re-flagged episode starts
            // from the beginning; the other state branches keep the saved position.
            rssItem.setPlayPosition(0);
            RssManager.setConsumed(rssItem, RssItem.ConsumedStates.NEW);
            // Redraws only the changeable parts of the existing row, so the new state shows
            // without rebuilding the list.
            new ItemRowPopulator().populateChangeables(v, rssItem);
        } else if (menuItem.getItemId() == CONSUMED_ID_IN_PROGRESS) {
            RssManager.setConsumed(rssItem, RssItem.ConsumedStates.IN_PROGRESS);
            new ItemRowPopulator().populateChangeables(v, rssItem);
        } else if (menuItem.getItemId() == CONSUMED_ID_DONE) {
            RssManager.setConsumed(rssItem, RssItem.ConsumedStates.DONE);
            new ItemRowPopulator().populateChangeables(v, rssItem);
        } else if (menuItem.getItemId() == PLAY_WITH_EXTERNAL_PLAYER_ID) {
            // The internal player is paused first so it does not keep playing alongside the
            // external app.
            MediaPlayerController.instance().pause();
            MediaUtil.playInExternalPlayer(activity, rssItem);
        } else if (menuItem.getItemId() == PLAY_VIDEO_AS_AUDIO_ID) {
            // Uses the same LOCAL playOrPause call as internal audio playback, so the video file
            // plays through the audio controller.
            MediaPlayerController.instance().playOrPause(rssItem, PlayMode.LOCAL);
        } else if (menuItem.getItemId() == DELETE_EXPIRED_ITEM_ID) {
            new AlertDialog.Builder(activity)
                    .setTitle("Confirmation?")
                    .setMessage("Are you sure you want to delete the item?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The adapter is notified after deletion so the removed row disappears
                            // from the list.
                            RssManager.deleteItem(rssItem.getChannel(), rssItem, "User manually deleted expired");
                            itemListAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else if (menuItem.getItemId() == SHARE_ITEM_ID) {
            ChannelActions.share(rssItem, activity);
        } else if (menuItem.getItemId() == ADD_ITEM_TO_USER_PLAYLIST_ID) {
            // An item already flagged done is reset to NEW before the playlist picker opens; items
            // in other states keep their state.
            if (rssItem.getConsumedState() == RssItem.ConsumedStates.DONE)
                RssManager.setConsumed(rssItem, RssItem.ConsumedStates.NEW);
            // The picker gets a one-item list through a static init, which must happen before its
            // activity starts.
            UserPlaylistSelectorActivity.init(RssItemList.createInstance(rssItem));
            activity.startActivity(new Intent(activity, UserPlaylistSelectorActivity.class));
        } else if (menuItem.getItemId() == REMOVE_FROM_CURRENT_USER_PLAYLIST_ID) {
            Playlist playlist = AudioPlaylistManager.instance().getCurrentPlaylist();
            // Only user playlists support removal; for any other current playlist, a warning is
            // logged and nothing changes.
            if (playlist instanceof UserPlaylist) {
                ((UserPlaylist) playlist).remove(null, rssItem, false);
                RssManager.notifyAdapters(4);
            } else
                LOG.w(ItemActions.class, "Cannot remove episode from non-user playlist");
        } else if (menuItem.getItemId() == DISPLAY_APPLICATION_LOG_ENTRY_ID) {
            // The entry to display was already passed to ApplicationLogEntryViewActivity.init when
            // the context menu was built, so this only opens the screen.
            activity.startActivity(new Intent(activity, ApplicationLogEntryViewActivity.class));
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * ItemActionBuilder chooses an action for the item in its current state, and that action's
     * press handler runs at once; the view supplies the Context.
     */
    public static void executePressAction(RssItem item, View view, RssItemList recentItemList) {
        Context context = view.getContext();
        ItemAction itemAction = ItemActionBuilder.getItemAction(context, item, null, recentItemList, view);
        itemAction.getAction().doPressAction();
    }

    public static void executeDefaultMediaAction(RssItem item, Context context) {
        // Audio always starts in LOCAL mode from this entry point.
        if (item.getType() == RssItem.ItemTypes.AUDIO) {
            executeDefaultAudioAction(item, context, PlayMode.LOCAL);
        } else if (item.getType() == RssItem.ItemTypes.VIDEO) {
            // Audio playback is paused before any video starts, on both the integrated and the
            // external path.
            MediaPlayerController.instance().pause();
            if (videoPlayer == VIDEO_PLAYER_INTEGRATED) {
                // Only the integrated path flags the item in progress before opening the video
                // screen; the external path leaves the consumed state alone.
                RssManager.setConsumed(item, RssItem.ConsumedStates.IN_PROGRESS);
                VideoViewActivity.init(item);
                context.startActivity(new Intent(context, VideoViewActivity.class));
            } else {
                MediaUtil.playInExternalPlayer(context, item);
            }
        } else { // Android knows it's a media type, but we don't.  pass along to Android
            // Fallback for types other than audio and video: a file: URI is built from the item's
            // filename, and a chooser lets the user pick an app.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("file:" + item.getFilename()));
            // setDataAndType reapplies the same URI together with the MIME type, because setType
            // on its own would clear the data.
            i.setDataAndType(i.getData(), MimeUtil.getMimeType(item.getFilename()));
            context.startActivity(Intent.createChooser(i, "This is not supported audio or video"));
        }
    }

    /**
     * Audio player values 0 and 1 play internally and 2 plays externally; any other value does
     * nothing. The null check for item applies only on the external path, where null produces a
     * toast instead of playback.
     */
    public static void executeDefaultAudioAction(RssItem item, Context context, PlayMode mode) {
        // audio players 0 and 1 are internal, 2 is an external player
        if (MediaPlayerController.getAudioPlayer() == 0 ||
                MediaPlayerController.getAudioPlayer() == 1) {
            MediaPlayerController.instance().playOrPause(item, mode);
        } else if (MediaPlayerController.getAudioPlayer() == 2) {
            MediaPlayerController.instance().pause();
            if (item == null) {
                Toast.makeText(context, "There is no media file loaded into the player, press on a downloaded episode to play it.", Toast.LENGTH_LONG).show();
            } else {
                MediaUtil.playInExternalPlayer(context, item);
            }
        }
    }

    public static void streamAfterShowingStreamDialogOnce(Context context, final RssItem rssItem) {
        String msg = "Streaming on slow mobile networks may not be reliable.\n\nYou may experience Application Not Responding (ANR) messages when streams stop (mostly when switching from one stream to another)." +
                "Wnen this occurs, press 'wait'." +
                "Once the stream has stopped, the application will continue.";
        // Private preferences file; the flag defaults to false, so the first stream shows the
        // dialog.
        final SharedPreferences settings = context.getSharedPreferences("DOGG_CATCHER_PREFERENCES", Context.MODE_PRIVATE);
        final boolean confirmedDataWarning = settings.getBoolean(STREAM_OVER_CELL_WARNING, false);
        if (!confirmedDataWarning) {
            new AlertDialog.Builder(context)
                    .setTitle("Stream on mobile networks")
                    .setMessage(msg)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            SharedPreferences.Editor editor = settings.edit();
                            // The flag is saved only on OK, so Cancel leaves it false and the
                            // dialog returns on the next stream; commit writes it synchronously.
                            editor.putBoolean(STREAM_OVER_CELL_WARNING, true);
                            editor.commit();
                            // Streaming starts only after the preference has been written.
                            MediaUtil.streamMedia(rssItem, context);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            MediaUtil.streamMedia(rssItem, context);
        }
    }

}
