/*
 * Repeats a unit of work on the handler's thread. start posts the subclass's message id. Each
 * handling of that id runs handleMessageImpl, notifies the listener, then reposts itself after
 * getLoopMillis while running stays true. stop clears the flag and removes pending messages, which
 * ends the cycle.
 */
package com.welrifen.util;

import android.os.Handler;
import android.os.Message;

import com.welrifen.core.MessageIDs;

public abstract class UpdateHandler extends Handler implements MessageIDs {
    private boolean running = false;
    private IUpdateListener updateListener = null;

    public UpdateHandler() {
        super();
    }

    public int getLoopMillis() {
        return 1000;
    }

    public abstract int getMessageId();

    public IUpdateListener getUpdateListener() {
        return updateListener;
    }

    public void setUpdateListener(IUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    protected void handleMessageImpl(Message msg) {
    }

    public void stop() {
        running = false;
        // Clearing running makes the repost check fail even when stop is called from inside
        // handleMessageImpl or the listener, and removeMessages drops any copy already queued.
        removeMessages(getMessageId());
    }

    public boolean start() {
        boolean startSuccess = true;

        if (!running) {
            sendMessage(obtainMessage(getMessageId()));
            running = true;
        } else {
            LOG.w(this, "Handler is already running, cannot start it again");
            startSuccess = false;
        }

        return startSuccess;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == getMessageId()) {

            try {
                handleMessageImpl(msg);

                if (updateListener != null) {
                    updateListener.onHandlerUpdate();
                }

            } catch (Exception e) {
                // The failure is logged and the loop still reposts, so one failing iteration does
                // not stop later updates.
                LOG.w(this, "Error processing message: " + e.getMessage());
            }

            if (running) {
                sendMessageDelayed(obtainMessage(getMessageId()), getLoopMillis());
            }
        }
    }

    public interface IIsBusyDeterminer {
        boolean isBusy();
    }

    public interface IUpdateListener {
        void onHandlerUpdate();
    }
}
