package com.torvenex.rss;

import android.content.Context;

import com.torvenex.android.util.EnvironmentConditions;

import java.util.List;

/**
 * Contains conditions that determine whether a channel fetcher update can proceed.  Right now, its only depending
 * on whether we're on wifi or not.
 */
public class ChannelUpdateConditions {

	private boolean onlyOnWifi = false;
	private List<RssChannel> updateQueue;
	private Context context;

	ChannelUpdateConditions(List<RssChannel> updateQueue) {
		this.updateQueue = updateQueue;
	}

	public boolean isUpdateBlocked() {
		// Only the wifi-only setting can block, and only when something is queued; the condition
		// is checked last.
		return onlyOnWifi && updateQueue.size() > 0 && getFailingCondition() != null;
	}
	
	public String getFailingCondition() {
		// A null result means no condition fails.
		return new EnvironmentConditions(context).getWifiOnlyConditions();
	}
	
	void setContext(Context context) {
		this.context = context;
	}
	
	void setOnlyOnWifi(boolean onlyOnWifi) {
		this.onlyOnWifi = onlyOnWifi;
	}
}
