/*
 * Runs in the background: after a 5-second startup delay it checks every 5 seconds whether feed
 * changes are waiting to be sent. It pushes them with syncUp only when the count is above zero and
 * a network is active and connected.
 */
package com.torvenex.android.welrifen.sync;

import android.content.Context;

import com.torvenex.android.util.AndroidUtil;
import com.torvenex.util.LoopingThread;

public class FeedUpSynchronizeThread extends LoopingThread {

    private FeedSynchronizer feedSynchronizer;
    private Context context;
    
    public FeedUpSynchronizeThread(FeedSynchronizer feedSynchronizer, Context context) {
        super();
        this.feedSynchronizer = feedSynchronizer;
        this.context = context;
        
        setStartupDelaySeconds(5);
        setLoopIntervalSeconds(5);
    }
    
    @Override
    public String getThreadName() {
        return "FeedUpSynchronizer";
    }

    @Override
    public void doLoop() throws Exception {
        // The pending count is checked first, so the network lookups only happen when there is
        // something to send. The null check must come before isConnected.
        if (feedSynchronizer.getPendingFeedChangeCount() > 0
        		&& AndroidUtil.getActiveNetworkInfo(context) != null
        		&& AndroidUtil.getActiveNetworkInfo(context).isConnected()) {
            feedSynchronizer.syncUp();
        }
    }
    
}
