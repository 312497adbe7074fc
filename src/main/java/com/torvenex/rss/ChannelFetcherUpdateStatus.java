/*
 * Collects the channels that succeeded and failed in one fetch pass, plus a failure message. It
 * also stores the time of the last pass as a formatted string in preferences. getStatus shows the
 * relative last-update time when there were no failures, and the stored message otherwise.
 */
package com.torvenex.rss;

import com.torvenex.android.util.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Encapsulates the status of an update operation
 */
public class ChannelFetcherUpdateStatus {

	private static final String PREFERENCE_LAST_FEED_UPDATE = "LAST_FEED_UPDATE";
    /**
     * Shared by all instances and not thread-safe, so setLastUpdated formats under a lock on it.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat ("EEE, d MMM yyyy HH:mm:ss Z");
	private String status = "";
	private List<RssChannel> successes = new ArrayList<RssChannel>();
	private List<RssChannel> failures = new ArrayList<RssChannel>();
	
	boolean isSuccess() {
		// A pass with no channels at all also counts as a success.
		return (failures.size() == 0);
	}
	
	public void addSuccess(RssChannel channel) {
		successes.add(channel);
	}

	public void addFailure(RssChannel channel) {
		failures.add(channel);
	}
	
	public List<RssChannel> getSuccesses() {
		// Read-only view; since reset swaps in new lists, a view taken earlier keeps showing the
		// old pass.
		return Collections.unmodifiableList(successes);
	}

	public List<RssChannel> getFailures() {
		return Collections.unmodifiableList(failures);
	}	
	
	public String getStatus() {
		String result;
		if (isSuccess()) {
			String lastUpdated = PreferenceUtil.getPreference(RssManager.getContext(), PREFERENCE_LAST_FEED_UPDATE, "");
			RssDateable dateable = new RssDateable();
			dateable.setPubDate(lastUpdated);
			String displayDate = dateable.getPubDateRelative();
			// An empty stored preference gives an empty status rather than a date.
			result = (lastUpdated.length() > 0 ? "Updated: " + displayDate : "");
		} else {
			result = status;
		}
		return result;
	}
	
	void setStatus(String status) {
		this.status = status;
	}

	void reset() {
		this.status = "";
		this.successes = new ArrayList<RssChannel>();
		this.failures = new ArrayList<RssChannel>();
	}

	void setLastUpdated() {
		// Save the last update time.  Even if not successful, the feed still updated :)
		synchronized (sdf) {
			PreferenceUtil.savePreference(RssManager.getContext(), PREFERENCE_LAST_FEED_UPDATE, sdf.format(new Date()));
		}
	}
}
