/*
 * Runs a background loop that empties a queue of channels, fetching them one at a time and
 * recording each result. Callers add channels with addToQueue, which skips duplicates. On each
 * loop doLoop returns at once if the queue is empty or stays queued if ChannelUpdateConditions
 * blocks it. Otherwise it acquires wake and wifi locks and waits for a network, then repeatedly
 * fetches the head channel, runs the auto-delete and download-queue steps, saves the channel, sets
 * its ChannelUpdateStatus and finally removes it. Observers get start, per-channel and completion
 * events, and the per-run tallies decide whether a full or partial cloud sync follows.
 * start(Context) must be used in place of start().
 */
package com.welrifen.core.updater;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.welrifen.activity.eventlog.EventLogAdapter;
import com.welrifen.activity.inbox.NewsList;
import com.welrifen.activity.inbox.VideoList;
import com.welrifen.core.Flurry;
import com.welrifen.core.RssManager;
import com.welrifen.core.downloadqueue.DownloadQueue;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.feed.ChannelList;
import com.welrifen.core.item.Item;
import com.welrifen.core.updater.ChannelUpdateEvent.EventType;
import com.welrifen.core.updater.autodelete.AutoDeletePolicyDeleteDoneAsNeeded;
import com.welrifen.core.updater.autodelete.AutoDeleter;
import com.welrifen.core.updater.autodelete.DownloadQueueAdder;
import com.welrifen.observers.Observer;
import com.welrifen.observers.Observers;
import com.welrifen.sync.FeedSynchronizer;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.Constants;
import com.welrifen.util.LOG;
import com.welrifen.util.LogEvent;
import com.welrifen.util.LoopingThread;
import com.welrifen.util.storage.Storage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ChannelUpdateThread extends LoopingThread implements Constants {
    private static final int CHANNEL_FETCHER_STARTUP_DELAY_SECONDS = 3;
    
    /**
     * Synchronized list shared with ChannelUpdateConditions and exposed through getUpdateQueue.
     * Compound steps such as check-then-add or iterate-then-clear also lock on the list itself, so
     * the two steps cannot interleave with other threads.
     */
    private List<Channel> updateQueue = Collections.synchronizedList(new ArrayList<Channel>());
    private ChannelUpdateConditions channelUpdateConditions = new ChannelUpdateConditions(updateQueue);

    /**
     * Time in milliseconds at which the current channel's fetch began, and zero between channels.
     */
    private long feedUpdateStart = 0;
	/**
	 * Success and failure tallies for one run. They are reset at the start of each run and read by
	 * cloudSync at its end.
	 */
	private ChannelFetcherUpdateStatus fetcherUpdateStatus = new ChannelFetcherUpdateStatus();
	private Observers<ChannelUpdateEvent> observers = new Observers<ChannelUpdateEvent>("ChannelUpdateThread.ChannelUpdateEvent");
	/**
	 * Registered as an observer only in start(Context), so it receives events only from runs after
	 * that call.
	 */
	private ChannelUpdateNotification channelUpdateNotification = new ChannelUpdateNotification(this);

    public ChannelUpdateThread() {
        setLoopIntervalSeconds(1);
        setStartupDelaySeconds(CHANNEL_FETCHER_STARTUP_DELAY_SECONDS);
    }    

    public ChannelUpdateConditions getChannelUpdateConditions() {
        return channelUpdateConditions;        
    }

    public synchronized void start() {
        // The plain start() would leave the conditions without a Context and the notification
        // unregistered, so it is refused outright.
        throw new RuntimeException("Call start(context) instead");
    }

    public void start(Context context) {
        super.start();

        channelUpdateConditions.setContext(context);
        observers.add(channelUpdateNotification);
    }
    
    public boolean addObserver(Observer o) {
        return observers.add(o);
    }
    
    public boolean removeObserver(Observer o) {
        return observers.remove(o);
    }
    
    public void addToQueue(Channel channel) {
        // The check and the add run under one lock, so two callers cannot queue the same channel
        // twice. The test relies on Channel equality.
        synchronized (updateQueue) {
            if (!updateQueue.contains(channel)) {
                updateQueue.add(channel);
            }
        }
    }

    public void addToQueue(ChannelList channels) {
        for (Channel channel : channels) {
            addToQueue(channel);            
        }
    }
    
    public void clearChannelUpdateQueue() {	    
        // Resets each queued channel to the initial status, which displays as blank, before
        // emptying the queue. ChannelUpdateComplete then lets listeners treat the queue as
        // finished.
        synchronized (updateQueue) {
            Iterator<Channel> iter = getUpdateQueue().iterator();
            while (iter.hasNext()) {
                Channel channel = iter.next();
                channel.setUpdateStatus(new ChannelUpdateStatus(ChannelUpdateStatus.STATUS_INITIAL));
            }
            getUpdateQueue().clear();
        }
        observers.notifyObserversWithHandler(new ChannelUpdateEvent(null, EventType.ChannelUpdateComplete));        
        RssManager.notifyAdapters(1);
    }
    
    public String getUpdateStatusText() {
    	String currentStatus = "";
    	
	    // The head of the queue is the channel being fetched, because doLoop removes a channel
	    // only after it finishes. With an empty queue the text is "Cloud syncing" when sync is
	    // linked, and empty otherwise.
	    Channel currentlyUpdating = getFirstFeedInQueue();
	    if (currentlyUpdating != null) {
	        currentStatus = "Updating: " + currentlyUpdating.getTitleOrNickname();
	    } 
	    else if (FeedSynchronizer.getInstance().isLinked()) {
	        currentStatus = "Cloud syncing";
	    } 		    
		    
	    return currentStatus;
    }
    
    public void doLoop() throws IOException {    	
        if (updateQueue.size() == 0) {
            return;
        } 

        // When blocked, every queued channel shows Queued with the failing condition as details.
        // The queue is kept, so the next loop tries again.
        if (getChannelUpdateConditions().isUpdateBlocked()) {
            updateStatusForQueuedItems(ChannelUpdateStatus.STATUS_QUEUED, getChannelUpdateConditions().getFailingCondition());	            
        } else {                        
            updateStatusForQueuedItems(ChannelUpdateStatus.STATUS_QUEUED, null);
        
    		Flurry.onEvent("Feed update loop started");
            LOG.i(this, "Updating feeds");
            EventLogAdapter.addEntry("Feed update started");
            LogEvent logEvent = new LogEvent(this, "Updating feeds");
            PowerManager.WakeLock wakeLock = null;
            WifiManager.WifiLock wifiLock = null;
            // Clears the previous run's tallies so cloudSync sees only this run's results.
            fetcherUpdateStatus.reset();
            
            try {
                setBusy(true);

                // Both locks start as null and are acquired inside the try, so the finally block
                // always reaches the release calls, with null if an exception came before
                // acquisition.
                wakeLock = AndroidUtil.acquireWakeLockUsingPreventSleepPref(
                        RssManager.getContext(), getClass().getSimpleName());                                                
                wifiLock = AndroidUtil.acquireWifiLock(
                        RssManager.getContext(), getClass().getSimpleName());

                observers.notifyObserversWithHandler(new ChannelUpdateEvent(null, EventType.UpdateStarted));

                Flurry.onEvent("Feed update");

                // Without a network, the queued channels get an empty status and the queue is
                // emptied. The while loop below then runs zero times, and the run goes straight to
                // cloudSync and the completion events.
                if (!AndroidUtil.waitForNetConnection(RssManager.getContext())) {
                    LOG.w(this, "No network connection, cancelling feed update");
                    updateStatusForQueuedItems("", null);	                            
                    updateQueue.clear();
                } 

                Channel channel;
                // Always takes the current head rather than iterating, so channels queued during
                // the run are processed in the same run. The finally block removes each processed
                // channel, which guarantees progress even when a fetch throws.
                while ((channel = getFirstFeedInQueue()) != null) {
                    try {
                        feedUpdateStart = System.currentTimeMillis();
                        channel.setUpdateStatus(new ChannelUpdateStatus(ChannelUpdateStatus.STATUS_UPDATING));
                        observers.notifyObserversWithHandler(new ChannelUpdateEvent(channel, EventType.ChannelUpdateStarted));                            
                        String fetchResultDescription = 
                                fetchChannel(
                                        ChannelFetcherFactory.createInstance(channel),
                                        channel, 
                                        logEvent);
                                                        
                        // These steps run only when the fetch returned normally. An exception from
                        // any of them lands in the catch below, which marks the channel as an
                        // error, and the loop carries on with the next channel.
                        channel.getImage().makeDirectory();
                        channel.resetNumErrors();                                

                        if (!channel.isVirtual()) {
                            autoDeleteAndAddToQueue(channel);
                        }
                        
                        ChannelList channelList = new ChannelList();
                        channelList.add(channel);
                        // Wraps the single channel in a list because addFailedAndPartialToQueue
                        // takes a ChannelList.
                        DownloadQueue.getInstance().addFailedAndPartialToQueue(channelList, false);
                        
                        RssManager.updateChannel(channel, true);
                        logEvent.append("saving feed");
                        Flurry.onEvent("Feed update success");
                        Flurry.onEvent("Feed update guid: " + (channel.getItemIdentifier() == 3));
                                                          
                        // Only the exact MESSAGE_UPDATED result counts as success and records
                        // lastUpdate for the relative display time. Any other description becomes
                        // Not updated, with the description as details.
                        if (fetchResultDescription.equals(ChannelUpdater.MESSAGE_UPDATED)) {
                            channel.setUpdateStatus(new ChannelUpdateStatus(ChannelUpdateStatus.STATUS_SUCCESS));
                            channel.getUpdateStatus().setLastUpdate(channel.getLastUpdated());
                        } 
                        else {
                            channel.setUpdateStatus(new ChannelUpdateStatus(ChannelUpdateStatus.STATUS_NOT_UPDATED, fetchResultDescription, null));
                        }                                                    		
                                
                        // A Not updated channel still counts as a success for the cloud-sync
                        // tally.
                        fetcherUpdateStatus.addSuccess(channel);
                        observers.notifyObserversWithHandler(new ChannelUpdateEvent(channel, EventType.ChannelUpdateSuccess));
                        
                    } catch (Exception e) {
                    	fetcherUpdateStatus.addFailure(channel);
                        observers.notifyObserversWithHandler(new ChannelUpdateEvent(channel, EventType.ChannelUpdateFailure));
                        LOG.e(this, "Unexpected exception, continuing: ", e);
                        Flurry.onEvent("Feed update failure");
                        EventLogAdapter.addEntry("Feed update failure - " + channel.getTitle(), e);
                        // The exception is kept on the status so the error can be inspected later
                        // through getException.
                        channel.setUpdateStatus(new ChannelUpdateStatus(ChannelUpdateStatus.STATUS_ERROR, null, e));

                    } finally {
                    	feedUpdateStart = 0;
                        // Removes by equality. If clearChannelUpdateQueue already emptied the
                        // list, this removes nothing.
                        updateQueue.remove(channel);                                                                                            
                        RssManager.notifyAdapters(1);
                    }
                }
                
                // Also runs when the queue was cleared for lack of network; then there are no
                // successes and no sync happens.
                cloudSync(fetcherUpdateStatus);
                
            } finally {
                logEvent.finish();
                setBusy(false);         
                AndroidUtil.releaseWakeLock(wakeLock);
                AndroidUtil.releaseWifiLock(wifiLock);
                // Two completion events fire in this order, matching the UpdateStarted event sent
                // at the beginning, even when the run throws.
                observers.notifyObserversWithHandler(new ChannelUpdateEvent(null, EventType.ChannelUpdateComplete));                        
                observers.notifyObserversWithHandler(new ChannelUpdateEvent(null, EventType.UpdateComplete));                        
            }

            // Reached only when the try finished without an exception. Otherwise the timestamp is
            // skipped and the exception leaves doLoop after the finally block.
            fetcherUpdateStatus.setLastUpdated();
            RssManager.getChannelListAdapter().onChanged();
            LOG.i(this , "Done updating feeds");
            EventLogAdapter.addEntry("Feed update finished");
        }
    }

    /**
     * A full sync happens only when the successes match the channel count in the list adapter. For
     * example, 5 successes of 5 channels gives a full sync down, 3 of 5 gives a partial one with a
     * status message, and 0 gives none. Returns whether syncDown ran; when sync is not linked, it
     * returns false and leaves the status unchanged.
     */
    boolean cloudSync(ChannelFetcherUpdateStatus updateStatus) {
    	boolean synced = false;
        if (FeedSynchronizer.getInstance().isLinked()) {   		        	
            if (updateStatus.getSuccesses().size() > 0
                    && updateStatus.getSuccesses().size() == RssManager.getChannelListAdapter().getChannels().size()) {
                syncDown(updateStatus, true);
                synced = true;
            } 
            else if (updateStatus.getSuccesses().size() > 0) {
                syncDown(updateStatus, false);
                updateStatus.setStatus("Partial cloud sync, some feeds failed to update");
                synced = true;
            } 
            else {              
                updateStatus.setStatus("Unable to cloud sync, no feeds have updated");
            }
        }
        return synced;
	}

	/**
	 * Passes only the successful channels and the full flag to the synchronizer, then redraws both
	 * item lists.
	 */
	void syncDown(ChannelFetcherUpdateStatus updateStatus, boolean fullSync) {
        LOG.i(this, "Down sync (success: " + updateStatus.getSuccesses().size() + ")(failures: " + updateStatus.getFailures().size() + ") full: " + fullSync);
        FeedSynchronizer.getInstance().syncDown(updateStatus.getSuccesses(), fullSync);
        
        // force repaint
        NewsList.getInstance().notifyAdapter();
        VideoList.getInstance().notifyAdapter();        
	}
		   
    /**
     * Logs the URL and appends a "fetched feed" step to the run's log event around the fetcher
     * call; the fetcher's description is returned unchanged.
     */
    String fetchChannel(IChannelFetcher channelFetcher, Channel channel,
            LogEvent logEvent) throws IOException,
            ParserConfigurationException, SAXException {
        LOG.i(this, "Fetching Feed " + channel.getUrl());
        String fetchResultDescription = channelFetcher.fetchChannel(channel);
        logEvent.append("fetched feed");
        return fetchResultDescription;
    }
    
    /**
     * Gives each queued channel a new status object instead of changing the existing one, then
     * refreshes the adapters once, outside the lock.
     */
    private void updateStatusForQueuedItems(String channelUpdateStatus, String details) {
        synchronized (updateQueue) {
            for (Channel channel : updateQueue) {
                channel.setUpdateStatus(new ChannelUpdateStatus(channelUpdateStatus, details, null));
                
            }
        }        	
	    RssManager.notifyAdapters(1);
    }

    /**
     * Rebuilds the channel's log lines from scratch on each update. Candidates are computed first
     * so deleteEnclosures can take them into account, and the count of empty slots then limits how
     * many are queued. The deleted and candidate lines are skipped when the policy value is 3.
     */
    private void autoDeleteAndAddToQueue(Channel channel) {
        channel.getLogEntryList().clear();
        
        Vector<Item> downloadCandidates = DownloadQueueAdder.getDownloadCandidates(channel);          
        int numDeleted = AutoDeleter.deleteEnclosures(channel, downloadCandidates);
        
        if (channel.getAutoDeletePolicy() != 3) {
            channel.getLogEntryList().add("Deleted " + numDeleted + " episode files.");
            channel.getLogEntryList().add("Found " + downloadCandidates.size() + " episodes that are candidates for download because they are new (blue).");
        }        
        channel.getLogEntryList().add("Already have " + channel.getCountOnDisk() + " episodes downloaded");
        
        // When external storage is missing, nothing is added, although the deletions above have
        // already run.
        if (!Storage.isExternalStorageAvailable()) {
            channel.getLogEntryList().add("External storage is not available, not adding any episodes to queue");

        } else {
            int numCanDownload = AutoDeletePolicyDeleteDoneAsNeeded.getEmptySlots(channel);        
            DownloadQueue dq = DownloadQueue.getInstance();        		
            
            int numAdded = DownloadQueueAdder.addEnclosuresToDownloadQueue(dq, downloadCandidates, numCanDownload, channel);
    
            // The add call above runs whatever this branch picks; the branches only choose which
            // log line is written.
            if (channel.getMaxEnclosuresToDownload() == 0) {
                channel.getLogEntryList().add("Did not add any episodes to the download queue because an auto-download setting of 0 disables auto-download.");
            } 
            else if (channel.getAutoDeletePolicy() != 3) {
                channel.getLogEntryList().add("Added " + numAdded + " episodes to the download queue based on auto-download setting of " + channel.getMaxEnclosuresToDownload() + ".");
            } 
            else {
            	channel.getLogEntryList().add("Auto-download setting is " + channel.getMaxEnclosuresToDownload() + ".");
            }
        }
        
        LOG.i(this, channel.getLogEntryList().toString());
    }

    public String getThreadName() {
        return "ChannelFetcher Thread";
    }

    public List<Channel> getUpdateQueue() {
        return updateQueue;
    }

    public Channel getFirstFeedInQueue() {
        // The size check and get(0) run under one lock, so another thread cannot empty the list
        // between them.
        synchronized (updateQueue) {
            return updateQueue.size() == 0 ? null : updateQueue.get(0);
        }
    }

    public ChannelFetcherUpdateStatus getUpdateStatus() {
        return fetcherUpdateStatus;
    }
}
