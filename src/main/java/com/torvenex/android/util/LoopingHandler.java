/*
 * Base for Android handlers that repeat a task: start() posts the first message with the
 * subclass's id. Each matching message runs handleMessageImpl, refreshes the header progress from
 * RssManager's busy state when a progressable is set, then reposts itself after getLoopMillis()
 * until stop() sets done.
 */
package com.torvenex.android.util;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.torvenex.android.header.HeaderPopulator;
import com.torvenex.rss.MessageIDs;
import com.torvenex.rss.RssManager;

public abstract class LoopingHandler extends Handler implements MessageIDs {
	/**
	 * Incremented before handleMessageImpl runs, so the first call sees 1.
	 */
	protected double messageCount = 0;
	
	private IViewable progressable = null;
	
	private boolean done = false;

	public boolean isDone() {
		return done;
	}

	public void setProgressable(IViewable progressable) {
		this.progressable = progressable;
	}

	public IViewable getProgressable() {
		return progressable;
	}
	
	public void cleanUp() {
		progressable = null;
	}
	
	public void stop() {
		done = true;
		
	}
	
	public void start() {
		sendMessage(obtainMessage(getMessageId()));
	}

	public abstract int getLoopMillis();
	public abstract int getMessageId();
	public abstract void handleMessageImpl(Message msg);
	
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == getMessageId()) { 
			messageCount++;
			try {
				handleMessageImpl(msg);
				
				if (progressable != null) {
					View view = progressable.getViewParent();
					HeaderPopulator.showProgress(view, RssManager.isBusy());
				}
			}
			catch (Exception ex) {
				// Errors are only logged, so one failed iteration does not end the loop.
				LOG.w(this, "Error processing message: " + ex.getMessage());
			}
			// keep looping until stop() is called
			if (!done) {
				sendMessageDelayed(obtainMessage(getMessageId()), getLoopMillis());
			}
		}
	}
}
