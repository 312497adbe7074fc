/*
 * Keeps the single shared move-mode state for reordering feeds: the feed being moved and the list
 * position it started from. setFeedToMove enters move mode and must precede moveToPosition, whose
 * background task reorders feeds through RssManager and queues every changed feed for sync. Back
 * on the main thread the task clears move mode, notifies observers with the moved channel and
 * dismisses the progress dialog.
 */
package com.welrifen.activity.podcast;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observers;
import com.welrifen.sync.FeedSynchronizer;
import com.welrifen.util.LOG;

import java.util.List;

public class ChannelMover {
    private static ChannelMover channelMover = new ChannelMover();
    public static final String MOVE_MESSAGE = "Moving feed, press where you would like to insert feed";

    //Use when the list is filtered
    public static final String REMOVE_FILTER_MESSAGE = "Please clear the filter to move feeds";
    /**
     * -1 means no move in progress; set together with feedToMove and reset together with it.
     */
    private int currentPosition = -1;
    private Channel feedToMove = null;
    private Observers<BaseEvent<Channel>> observers = new Observers<BaseEvent<Channel>>("Channel move");
    private ProgressDialog progressDialog;

    public Observers<BaseEvent<Channel>> getObservers() {
        return observers;
    }

    public static ChannelMover getInstance() {
        return channelMover;
    }

    public void setFeedToMove(Context context, Channel feedToMove, int currentPosition) {
        Toast.makeText(context, MOVE_MESSAGE, Toast.LENGTH_SHORT).show();
        this.feedToMove = feedToMove;
        this.currentPosition = currentPosition;
    }

    public Channel getFeedToMove() {
        return feedToMove;
    }

    public boolean isMoveMode() {
        return getFeedToMove() != null;
    }

    public void moveToPosition(final Channel channel, int newPosition, final Context context) {

        progressDialog = new ProgressDialog(context);

        progressDialog.setMessage("Moving feed");
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // currentPosition is read here on the worker thread, so it is the value
                    // setFeedToMove stored unless move mode was cleared before the task ran.
                    List<Channel> channelsChanged = RssManager.moveToPosition(channel, adjustMoveToPosition(currentPosition, newPosition));

                    for (Channel changedChannel : channelsChanged) {
                        FeedSynchronizer.getInstance().addPendingFeedChange(changedChannel, false);
                    }
                } catch (Exception e) {
                    LOG.e(this, "Error moving feed: " + e.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Cleared before notifying so observers already see isMoveMode() as false.
                clearFeedToMove();
                observers.notifyObservers(new BaseEvent<Channel>(channel, context));
                progressDialog.dismiss();
            }
        };
        task.execute();
    }

    public void clearFeedToMove() {
        this.feedToMove = null;
        this.currentPosition = -1;
    }

    private int adjustMoveToPosition(int currentPosition, int newPosition) {
        //Moving down the list shifts the target position up by one once the feed is taken out.
        return newPosition > currentPosition ? newPosition - 1 : newPosition;
    }
}
