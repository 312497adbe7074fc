/*
 * Turns a feed menu selection into its effect on one channel. doAction matches the menu id, then
 * opens screens, shows confirmation dialogs, runs background consumed-state updates or starts
 * refreshes through RssManager and FeedSynchronizer. The edit path spans two calls: doAction hands
 * the channel to FeedEditActivity and starts it with request code 20, and the host activity must
 * then pass the result to doActivityResult, which saves, refreshes and queues the edited feed for
 * sync. share builds a plain-text send intent for either a channel or an item.
 */
package com.welrifen.core.feed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.welrifen.activity.category.CategoryListActivity;
import com.welrifen.activity.eventlog.EventLogEntry;
import com.welrifen.activity.eventlog.LogEntryViewer;
import com.welrifen.activity.feed.diagnostics.ChannelDiagnosticsDialog;
import com.welrifen.activity.feed.edit.FeedEditActivity;
import com.welrifen.activity.playlist.user.UserPlaylistSelector;
import com.welrifen.activity.podcast.ChannelMover;
import com.welrifen.activity.podcast.ChannelUpdateStatus;
import com.welrifen.core.RssManager;
import com.welrifen.core.downloadqueue.DownloadQueueActivity;
import com.welrifen.core.item.Item;
import com.welrifen.menus.MenuIds;
import com.welrifen.sync.FeedSynchronizer;
import com.welrifen.util.Constants;
import com.welrifen.util.Dialogs;

public class ChannelActions implements MenuIds, Constants {

    /**
     * Returns true when the id was handled here. It returns false for unknown ids, and also after
     * the diagnostics and forced-update actions, which leaves the caller free to handle those ids
     * as well.
     */
    public static boolean doAction(int id, final Channel channel, final Activity parent) {
        boolean consumed = true;
        if (id == FEED_CATEGORIES_ID) {
            // The channel is handed over through static state before the activity starts, so init
            // has to come first.
            CategoryListActivity.init(channel);
            parent.startActivity(new Intent(parent, CategoryListActivity.class));
        } else if (id == DISPLAY_CHANNEL_LOG_ENTRY_ID) {
            // Uses the exception text when the last update threw; otherwise it shows the stored
            // status details.
            String message = channel.getUpdateStatus().getException() == null ? channel.getUpdateStatus().getDetails() : channel.getUpdateStatus().getException().toString();
            EventLogEntry entry = new EventLogEntry("Feed update failure " + channel.getTitleOrNickname(), message);
            new LogEntryViewer().show(parent, entry);
        } else if (id == SHARE_FEED_ID) {
            share(channel, parent);
        } else if (id == DELETE_CHANNEL_ID) {
            String message = "Are you sure you want to delete the feed?\n\n";
            if (channel.isVirtual()) {
                message += "This is a virtual feed, the media files will not be deleted.";
            }
            new AlertDialog.Builder(parent).setTitle("Delete Feed")
            .setMessage(message + channel.getTitleOrNickname())
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	// Runs only after the user confirms; the adapter is notified afterwards so the
                	// deleted feed leaves the visible list.
                	RssManager.deleteChannel(channel, true);
                    RssManager.getChannelListAdapter().notifyDataSetChanged();
                    dialog.dismiss();
                }
            })
            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }).show();
        } else if (id == MOVE_MODE_ID) {
            // The move starts from the channel's index in the adapter's channel list, so it is
            // refused while a filter is active.
            if (RssManager.getChannelListAdapter().isFiltered()) {
                Toast.makeText(parent.getBaseContext(), "Please clear the filter to move feeds", Toast.LENGTH_LONG).show();
            } else {
                ChannelMover.getInstance().setFeedToMove(parent.getBaseContext(), channel, RssManager.getChannelListAdapter().getChannels().indexOf(channel));                
            }
        } else if (id == CANCEL_MOVE_MODE_ID) {
            ChannelMover.getInstance().clearFeedToMove();
        } else if (id == EDIT_ID) {
            FeedEditActivity.prepareForEdit(channel);
            // Request code 20 is the value doActivityResult checks, so changing one means changing
            // the other.
            parent.startActivityForResult(new Intent(parent, FeedEditActivity.class), 20);
        } else if (id == CHANNEL_DESCRIPTION_VIEW_ID) {
            Dialogs.showWebPage(parent, channel.getTitleOrNickname(), channel.getDescription());
        } else if (id == MARK_ALL_DONE_ID) {
            // Marking every item runs in an AsyncTask so the work stays off the UI thread; nothing
            // is done when it completes.
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                	RssManager.setConsumed(channel, Item.ConsumedStates.DONE);
                    return null;
                }
            };
            task.execute();
        } else if (id == MARK_ALL_NEW_ID) {
            // Same background pattern as mark-all-done, but with the NEW state.
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                	RssManager.setConsumed(channel, Item.ConsumedStates.NEW);
                    return null;
                }
            };
            task.execute();
        } else if (id == REFRESH_CHANNEL_ID) {
        	RssManager.refreshChannel(channel, true);
        } else if (id == FEED_DIAGNOSTICS_ID || id == FEED_DIAGNOSTICS_WARNING_ID) {
            // Opening diagnostics also clears the warning: the state goes back to OK, warnings are
            // shown again, the channel is saved and the change is queued for sync.
            new ChannelDiagnosticsDialog().show(parent, channel);
            channel.setDiagnosisState(Channel.DiagnosisState.OK);
            channel.setShowFeedWarnings(true);
            RssManager.updateChannel(channel, false);
            FeedSynchronizer.getInstance().addPendingFeedChange(channel, false);
            consumed = false;
        } else if (id == FORCE_FEED_UPDATE) {
            // A forced update clears the stored channel image, the shared custom-image existence
            // cache and FeedSynchronizer's backoff before refreshing, so the next fetch starts
            // from scratch.
            channel.getImage().deleteImage();
            channel.setPubDate("");  // reset publication date so we force some channel changes, otherwise they won't occur
            channel.getImage().resetCustomImageCache();
            FeedSynchronizer.getInstance().resetExponentialBackoff();
            RssManager.refreshChannel(channel, true);
            consumed = false;
        } else if (id == QUEUE_ID) {
            parent.startActivity(new Intent(parent, DownloadQueueActivity.class));
        } else if (id == ADD_FEED_TO_USER_PLAYLIST_ID) {
            // Offers all of the channel's items to the playlist selector.
            new UserPlaylistSelector().show(parent, channel.getItems(), null);
        } else if (id == CHANNEL_STATUS_ID) {
            new ChannelUpdateStatus().showDialog(parent, channel);
        } else if (id == DELETE_PINNED) {
            // Confirmation mirrors the delete-feed dialog; deletePinned receives the activity.
            String message = "Are you sure you want to delete all the pinned episodes for this feed?\n\n";
            new AlertDialog.Builder(parent).setTitle("Delete pinned episodes")
            .setMessage(message + channel.getTitleOrNickname())
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    channel.deletePinned(parent);
                }
            })
            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            consumed = false;
        }

        return consumed;
    }

    /**
     * Accepts a Channel or an Item, and any other object fails the Item cast. Channels share their
     * title, feed URL and description; items share their title, a URL, their description, and the
     * source channel's name and URL.
     */
    public static void share(Object shared, final Activity parent) {
        String shareSubject = "";
        String shareText = "";
        if (shared instanceof Channel) {
            Channel channel = (Channel) shared;
            shareSubject = "Feed (" +channel.getTitle() + ")";
            shareText += "Feed: \n" + channel.getTitleOrNickname();
            shareText += "\n\nURL: \n" + channel.getUrl();
            shareText += "\n\nDescription: \n" + channel.getDescription();
        } else {
            Item item = (Item) shared;
            shareSubject = "Podcast/Article (" + item.getTitleForDisplay() + ")";
            shareText += "Podcast/Article: \n" + item.getTitleForDisplay();
            // News items point to their article link; other item types share the enclosure URL.
            if (item.getType() == Item.ItemTypes.NEWS) {
                shareText += "\n\nURL: \n" + item.getLink();
            } else {
                shareText += "\n\nURL: \n" + item.getEnclosureUrl();
            }
            shareText += "\n\nDescription: \n" + item.getDescription();
            shareText += "\n\nThis content comes from: \n" + item.getChannel().getTitleOrNickname();
            shareText += "\n\nURL: \n" + item.getChannel().getUrl();
        }
        String subject = "A friend is sharing a " + shareSubject + " with you via WelriFen";

        // The chooser lets the user pick the sending app, and its title reuses the subject
        // fragment, e.g. "Share Feed (Title)".
        final Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, shareText);
        parent.startActivity(Intent.createChooser(i, "Share " + shareSubject));
    }

    /**
     * The host of doAction's edit path must pass every activity result here; other request codes
     * are ignored.
     */
    public static void doActivityResult(int requestCode, int resultCode) {
        if (requestCode == 20) {
            if (resultCode == Activity.RESULT_OK) {
            	// The adapter is invalidated before the edited channel is saved and refreshed.
            	RssManager.getChannelListAdapter().notifyDataSetInvalidated();
    			Channel channelEdited = FeedEditActivity.getChannelEdited();
                RssManager.updateChannel(channelEdited, true);
                RssManager.refreshChannel(channelEdited, true); // make sure feed URL changes updated
                FeedSynchronizer.getInstance().addPendingFeedChange(channelEdited, false);
            }
            // Runs for both OK and cancelled results, so FeedEditActivity's static edit state is
            // cleared either way.
            FeedEditActivity.cleanUp();
        }
    }

    // stress test for updating the adapters while items change in background tasks
	private static void testBackgroundAdapterUpdating(final Channel channel) {
	    for (int i = 0; i < 20; i++) {
	        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
	            @Override
	            protected Void doInBackground(Void... params) {
	                RssManager.setConsumed(channel, Item.ConsumedStates.DONE);
	                RssManager.setConsumed(channel, Item.ConsumedStates.NEW);

	                return null;
	            }
	            @Override
	            protected void onPostExecute(Void result) {
	                RssManager.notifyAdapters(1);
	            }
	        };
	        task.execute();
	    }
	}
}
