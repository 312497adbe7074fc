package com.welrifen.core.updater;

import android.content.Context;

import com.welrifen.core.feed.Channel;
import com.welrifen.util.EnvironmentConditions;

import java.util.List;

public class ChannelUpdateConditions {
	private boolean onlyOnWifi = false;
	private List<Channel> updateQueue = null;
	private Context context;

	ChannelUpdateConditions(List<Channel> updateQueue) {
		this.updateQueue = updateQueue;
	}

	public boolean isUpdateBlocked() {
		// asserting onlyOnWifi as we want to ensure that all conditions
		// pass when enabled.
		// Currently, assuming all *must* pass but we could easily add some to a
		// warning list and block others.
		return (onlyOnWifi && (updateQueue.size() > 0) && getFailingCondition() != null);
	}

	/**
	 * Return null if success
	 */
	public String getFailingCondition() {
		// setContext must be called before this is used.
		EnvironmentConditions env = new EnvironmentConditions(context);
		return env.getWifiOnlyConditions();
	}

	public void setOnlyOnWifi(boolean onlyOnWifi) {
		this.onlyOnWifi = onlyOnWifi;
	}

	/**
	 * Used to get wifi/network status
	 */
	void setContext(Context context) {
		this.context = context;
	}
}
