/*
 * Collects the outcome of one update run: the channels that succeeded and failed, a status text,
 * and the time of the last update kept in preferences. getStatus shows a relative "Updated:" time
 * read from that preference when no failure was recorded. Otherwise it shows the stored status
 * text.
 */
package com.welrifen.core.updater;

import com.welrifen.core.RssDateable;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.util.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Return all the status information from this RssFetch Includes it's status,
 * failures/successes, etc
 * 
 */
public class ChannelFetcherUpdateStatus {
	/**
	 * The formatter is shared by all instances and SimpleDateFormat is not thread-safe, so
	 * setLastUpdated formats under its lock.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
	private String status = "";
	private List<Channel> successes = new ArrayList<Channel>();
	private List<Channel> failures = new ArrayList<Channel>();
	private static final String PREFERENCE_LAST_FEED_UPDATE = "LAST_FEED_UPDATE";  //NON-NLS

	public String getStatus() {
		String result;
		if (isSuccess()) {
			String lastUpdated = PreferenceUtil.getPreference(RssManager.getContext(), PREFERENCE_LAST_FEED_UPDATE, "");
			RssDateable dateable = new RssDateable();
			dateable.setPubDate(lastUpdated);
			String displayDate = dateable.getPubDateRelative();
			// The result is empty until setLastUpdated has stored a time.
			result = lastUpdated.length() > 0 ? "Updated: " + displayDate : "";
		} else {
			result = status;
		}
		return result;
	}

	boolean isSuccess() {
		// Also true when no channel was attempted.
		return (failures.size() == 0);
	}

	void addSuccess(Channel channel) {
		successes.add(channel);
	}

	void addFailure(Channel channel) {
		failures.add(channel);
	}

	@SuppressWarnings("unused")
	List<Channel> getSuccesses() {
		return Collections.unmodifiableList(successes);
	}

	@SuppressWarnings("unused")
	List<Channel> getFailures() {
		return Collections.unmodifiableList(failures);
	}

	void setStatus(String status) {
		this.status = status;
	}

	void reset() {
		status = "";
		// New lists are created here, so views handed out earlier by getSuccesses or getFailures
		// keep the old contents.
		successes = new ArrayList<Channel>();
		failures = new ArrayList<Channel>();
	}

	void setLastUpdated() {
		synchronized (sdf) {
			PreferenceUtil.savePreference(RssManager.getContext(), PREFERENCE_LAST_FEED_UPDATE, sdf.format(new Date()));
		}
	}
}
