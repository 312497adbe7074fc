/*
 * Runs a background loop that empties a queue of channels one at a time. For each channel it
 * fetches the feed, then trims old files and queues downloads, then saves the channel and
 * refreshes the playlist. After the queue is empty it cloud syncs the channels that succeeded. The
 * queue list is shared with ChannelUpdateConditions, which can hold a whole pass back until the
 * wifi condition is met. Other threads read the head of the queue, feedUpdateStart and
 * updateStatus while a pass is running. Call start(Context), not start(), so that the conditions
 * get their context.
 */
package com.torvenex.rss;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.torvenex.android.activity.applicationlog.ApplicationLogAdapter;
import com.torvenex.android.activity.applicationlog.ApplicationLogEntry;
import com.torvenex.android.activity.downloadqueue.DownloadQueue;
import com.torvenex.android.activity.playlist.audio.AudioPlaylistManager;
import com.torvenex.android.welrifen.Flurry;
import com.torvenex.android.welrifen.Storage;
import com.torvenex.android.welrifen.sync.FeedSynchronizer;
import com.torvenex.android.util.AndroidUtil;
import com.torvenex.android.util.Constants;
import com.torvenex.android.util.LOG;
import com.torvenex.android.util.keepalive.IKeepAlive;
import com.torvenex.external.R;
import com.torvenex.rss.autodelete.AutoDeletePolicyDeleteDoneAsNeeded;
import com.torvenex.rss.autodelete.AutoDeleter;
import com.torvenex.rss.autodelete.DownloadQueueAdder;
import com.torvenex.rss.item.RssItem;
import com.torvenex.util.LogEvent;
import com.torvenex.util.LoopingThread;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * This thread updates the channels in its update queue.
 * 
 * Updates are triggered by enqueueing channels.
 * 
 * Must be initialized: call start(Context) to start.
 */
public class ChannelFetcherThread extends LoopingThread implements Constants, IKeepAlive {

	// Delay before the first feed update.
	private static final int CHANNEL_FETCHER_STARTUP_DELAY_SECONDS = 3;
	
	// List of channels to update.
	private List<RssChannel> updateQueue = new CopyOnWriteArrayList<RssChannel>();
	/**
	 * The conditions object holds this same list instance, so isUpdateBlocked always sees the live
	 * queue size.
	 */
	private ChannelUpdateConditions channelUpdateConditions = new ChannelUpdateConditions(updateQueue);
	/**
	 * Holds the wall-clock millis when a channel fetch begins and goes back to 0 in the
	 * per-channel finally, so the value is nonzero only while a fetch is in progress.
	 */
	private long feedUpdateStart = 0L; // 0 means not updating
	/**
	 * The same object is reset at the start of each pass and returned by getUpdateStatus, so
	 * readers see partial results while a pass is running.
	 */
	private ChannelFetcherUpdateStatus updateStatus = new ChannelFetcherUpdateStatus();

	/**
	 * Call start(Context) to initialize the thread.
	 */
	public ChannelFetcherThread() {
		// doLoop returns at once when the queue is empty, so idle passes at this one-second
		// interval cost little.
		setLoopIntervalSeconds(1);
		setStartupDelaySeconds(CHANNEL_FETCHER_STARTUP_DELAY_SECONDS);
	}
	
	public ChannelUpdateConditions getChannelUpdateConditions() {
		return channelUpdateConditions;
	}
	
	@Override
	public synchronized void start() {
		// Blocks the plain start so the thread cannot run without the Context that the wifi
		// condition check needs.
		throw new RuntimeException("Call start(context) instead");
	}
	
	/**
	 * This can be called on startup, and the context will be captured for later use.
	 * @param context
	 */
	void start(Context context) {
		super.start();
		// Stored after the thread starts, and read by getFailingCondition, which builds
		// EnvironmentConditions from it.
		channelUpdateConditions.setContext(context);
	}
	
	public void addToQueue(RssChannel channel) {
		// Locking the list makes contains-then-add atomic among addToQueue callers, so a channel
		// equal to one already queued is not added twice.
		synchronized (updateQueue) {
			if (updateQueue.contains(channel)) {
				// already there, do nothing.
			} else {
				updateQueue.add(channel);
			}
		}
	}

	/**
	 * Each channel goes through the single-channel overload, so duplicates are skipped here too.
	 */
	public void addToQueue(RssChannelList channels) {
		Iterator<RssChannel> itr = channels.iterator();
		while (itr.hasNext()) {
			RssChannel channel = itr.next();
			addToQueue(channel);
		}
	}
	
	/**
	 * This is the main channel fetcher loop.  
	 */
	public void doLoop() throws IOException {

		if (updateQueue.size() == 0) {
			return; // nothing to do
		}

		// When blocked, every queued channel shows "Queued - reason" and the queue is kept, so the
		// next loop tries again. Otherwise the reason suffix is cleared before work starts.
		if (getChannelUpdateConditions().isUpdateBlocked()) {
			// Can't update, so update status message and we're done
			updateStatusForQueuedItems(getChannelUpdateConditions().getFailingCondition());
			return;

		} else {
			// Clear conditions message
			updateStatusForQueuedItems(null);
		}
		
		Flurry.onEvent("Feeds updated");
		LOG.i(this, "Updating feeds");
		ApplicationLogAdapter.addEntry("Updating feeds", "", "Started");
		LogEvent le = new LogEvent(this, "Updating feeds");
		PowerManager.WakeLock wakeLock = null;
		WifiManager.WifiLock wifiLock = null;
		// Swaps in fresh success and failure lists for this pass.
		updateStatus.reset();
		try {
			// The busy flag, wake lock, wifi lock and keep-alive are all undone in the outer
			// finally, even if the network wait or the cloud sync throws.
			setBusy(true);
			// Acquire locks to keep thread running;
			wakeLock = AndroidUtil.acquireWakeLockUsingPreventSleepPref(RssManager.getContext(), this.getClass().getSimpleName());
			wifiLock = AndroidUtil.acquireWifiLock(RssManager.getContext(), this.getClass().getSimpleName());
			RssManager.getService().acquireKeepAlive(this);
			Flurry.onThreadRun(RssManager.getService(), "update feed");
			AndroidUtil.waitForNetConnection(RssManager.getContext());
			// The queue is re-read on each pass, so channels enqueued during the update are
			// handled in this same run. The head is removed in the inner finally, so a failing
			// channel cannot stall the loop.
			while (updateQueue.size() > 0) {
				// get channel contained in first item
				RssChannel channel = (RssChannel) updateQueue.get(0);
				// Do the update
				try {
					feedUpdateStart = System.currentTimeMillis();
					channel.setStatusDescription(ChannelUpdateStatus.STATUS_UPDATING);
					String fetchResultDescription = fetchChannel(
						RssChannelFetcherFactory.createInstance(channel),
						channel,
						le
					);
					
					// Update feed status message.
					if (fetchResultDescription != null) {
						// A null description leaves the "Updating" text in place.
						channel.setStatusDescription(fetchResultDescription);
					}
					// Reached only if the fetch did not throw.
					channel.resetNumErrors();
					// Virtual channels skip deletion and download queueing but are still saved and
					// still get their failed partial manual items re-queued.
					if (!channel.isVirtual()) {
						autoDeleteAndAddToQueue(channel);
					}
					channel.addFailedPartialManualToQueue(DownloadQueue.instance(), false);
					RssManager.updateChannel(channel, true);
					le.append("saving feed");
					AudioPlaylistManager.instance().updatePlaylist();
					le.append("updating playlist");
					Flurry.onEvent("Feed update success");
					Flurry.onEvent("Feed update guid: " + (channel.getItemIdentifier() == 3));
					channel.setLastUpdateStatus(null);
					updateStatus.addSuccess(channel);
				} catch (Exception e) {
					// Any exception from the fetch or from the steps after it marks the channel as
					// failed. The log entry is kept on the channel and the loop moves on.
					updateStatus.addFailure(channel);
					LOG.e(this, "Unexpected exception, continuing: ", e);
					channel.setStatusDescription("Update error");
					Flurry.onEvent("Feed update failure");
					ApplicationLogEntry ale = ApplicationLogAdapter.addEntry("Feed update", "Failure", channel.getTitle(), e);
					channel.setLastUpdateStatus(ale);
				} finally {
					feedUpdateStart = 0;
					// Removed by object rather than by index, because the list may have grown
					// meanwhile.
					updateQueue.remove(channel);
					RssManager.notifyAdapters(3);
				}
			}
			// Runs once, after every queued channel has been tried, and only with this pass's
			// results.
			cloudSync(updateStatus);			
		} finally {
			le.finish();
			setBusy(false);
			AndroidUtil.releaseWakeLock(wakeLock);
			AndroidUtil.releaseWifiLock(wifiLock);
			RssManager.getService().releaseKeepAlive(this);
			Flurry.onActivityStop(RssManager.getService());
		}
		// Reached only when the try completes without throwing, and then it records the time even
		// if some channels failed.
		updateStatus.setLastUpdated();
		RssManager.getChannelListAdapter().onChanged();
		LOG.i(this, "Done updating feeds");
		ApplicationLogAdapter.addEntry("Updating feeds", "", "Finished");
	}
	
	/**
	 * Cloud sync if needed
	 * @param updateStatus
	 * @return true if a cloud sync happened, false otherwise
	 */
	boolean cloudSync(ChannelFetcherUpdateStatus updateStatus) {
		boolean synced = false;
		// When not linked, it returns false and leaves the status text untouched. For example,
		// with 5 channels listed: 5 successes gives a full sync, 3 gives a partial sync, and 0
		// sets the failure message.
		if (FeedSynchronizer.getInstance().isLinked()) {
			// cloud sync if we've updated all feeds, or if partial
			if (updateStatus.getSuccesses().size() > 0 && updateStatus.getSuccesses().size() == RssManager.getChannelListAdapter().getChannels().size()) {
				syncDown(updateStatus, true);
				synced = true;

			} else if (updateStatus.getSuccesses().size() > 0) {
				syncDown(updateStatus, false);
				synced = true;

			} else {
				updateStatus.setStatus("Unable to cloud sync, no feeds have updated");
			}
		}
		return synced;
	}

    public String getUpdateStatusText() {
		String currentStatus = "";
        // The head of the queue is the channel being fetched. With an empty queue, the text
        // depends only on whether the synchronizer is linked, and is otherwise empty.
        if (getUpdateQueue().size() > 0) {
        	RssChannel currentlyUpdating = (RssChannel)getUpdateQueue().get(0);
        	currentStatus = "Updating: " + currentlyUpdating.getTitleOrNickname();
        } else if (FeedSynchronizer.getInstance().isLinked()) {
        	currentStatus = "Cloud syncing";
        }
        return currentStatus;
	}

    void syncDown(ChannelFetcherUpdateStatus updateStatus, boolean fullSync) {
		LOG.i(this, "Down sync (success: " + updateStatus.getSuccesses().size() + ")(failures: " + updateStatus.getFailures().size() + ") full: " + fullSync );
    	// Only the successful channels are passed down, with fullSync chosen by cloudSync.
    	FeedSynchronizer.getInstance().syncDown(updateStatus.getSuccesses(), fullSync);
		RssManager.notifyAdapters(30);
    }

	String fetchChannel(IChannelFetcher channelFetcher, RssChannel channel, LogEvent le) throws IOException, ParserConfigurationException, SAXException {
		LOG.i(this, "Fetching Feed " + channel.getUrl());
		String fetchResultDescription = channelFetcher.fetchChannel(channel);
		// Marks the fetch step on the LogEvent shared across the whole pass.
		le.append("fetched feed");
		return fetchResultDescription;
	}

	// If a conditional update prevents this thread from work, update
	// the UI so the user can know why.
	private void updateStatusForQueuedItems(String appendMessage) {
		for (RssChannel channel : updateQueue) {
			// An appendMessage of "No wifi" gives "Queued - No wifi", and null gives "Queued".
			// ChannelUpdateStatus.isBusy matches by prefix, so both count as busy. The cleared
			// last status hides an earlier failure entry.
			channel.setStatusDescription(ChannelUpdateStatus.STATUS_QUEUED + (appendMessage == null ? "" : " - " + appendMessage));
			channel.setLastUpdateStatus(null);
		}
		RssManager.notifyAdapters(1);
	}

	// Purges old items, adds items to download queue, manages state
	private void autoDeleteAndAddToQueue(RssChannel channel) {
		// The log list is rebuilt on each update, so it describes only the latest pass.
		channel.getLogEntryList().clear();
		Vector<RssItem> downloadCandidates = DownloadQueueAdder.getDownloadCandidates(channel);
		// Candidates are gathered before deleting and handed to the deleter.
		int numDeleted = AutoDeleter.deleteEnclosures(channel, downloadCandidates);
		// Under auto-delete policy 3, the delete and candidate counts are not logged.
		if (channel.getAutoDeletePolicy() != 3) {
			channel.getLogEntryList().add("Deleted " + numDeleted + " episode files.");
			channel.getLogEntryList().add("Found " + downloadCandidates.size() + " episodes that are candidates for download because they are new (blue bar).");
		}
		channel.getLogEntryList().add("Already have " + channel.getCountOnDisk() + " episodes downloaded");
		// Deletion above has already happened even when nothing can be queued here.
		if (!Storage.isExternalStorageAvailable()) {
			channel.getLogEntryList().add("External storage is not available, not adding any episodes to queue");
		} else {
			// The number of empty slots caps how many candidates are added.
			int numCanDownload = AutoDeletePolicyDeleteDoneAsNeeded.getEmptySlots(channel);
			int numAdded = DownloadQueueAdder.addEnclosuresToDownloadQueue(
					DownloadQueue.instance(),
					downloadCandidates,
					numCanDownload,
					channel
			);
			// A maximum of 0 logs the disabled message whatever numAdded is.
			if (channel.getMaxEnclosuresToDownload() == 0) {
				channel.getLogEntryList().add("Did not add any episodes to the download queue because an auto-download setting of 0 disables auto-download.");
			} else if (channel.getAutoDeletePolicy() != 3) {
				channel.getLogEntryList().add("Added " + numAdded + " episodes to the download queue based on auto-download setting of " + channel.getMaxEnclosuresToDownload() + ".");
			} else { 
				channel.getLogEntryList().add("Auto-download setting is " + channel.getMaxEnclosuresToDownload() + ".");
			}
		}
		LOG.i(this, channel.getLogEntryList().toString());
	}

	public String getThreadName() {
		return "ChannelFetcher Thread";
	}
	
	public List<RssChannel> getUpdateQueue() {
		return updateQueue;
	}

	public int getIconResourceId() {
		return R.drawable.application_icon_notification_keep_alive;
	}

	public String getKeepAliveTitle() {
		return "WelriFen is busy";
	}

	public String getKeepAliveDescription() {
		return "Updating feeds";
	}

	public RssChannel getFirstFeedInQueue() {
		// Returns null when the queue is empty.
		return (updateQueue.size() == 0 ? null : (RssChannel)updateQueue.get(0));
	}

	public long getFeedUpdateDuration() {
		// Gives the elapsed milliseconds of the current fetch, for example 1500 if it began 1.5
		// seconds ago. Between channels it gives 0.
		return (feedUpdateStart != 0L ? System.currentTimeMillis() - feedUpdateStart : 0L);
	}

	public ChannelFetcherUpdateStatus getUpdateStatus() {
		return updateStatus;
	}
}
