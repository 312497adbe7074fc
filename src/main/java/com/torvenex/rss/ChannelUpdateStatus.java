/*
 * Wraps a channel status string and treats it as busy when it starts with the queued or updating
 * text, which includes "Queued - reason" variants.
 */
package com.torvenex.rss;

/**
 * A channel's update status
 */
public class ChannelUpdateStatus {

	public static final String STATUS_UPDATING = "Updating";
	public static final String STATUS_QUEUED = "Queued";
	
	private String status;
	
	public ChannelUpdateStatus(String status) {
		this.status = status;
	}

	public ChannelUpdateStatus() {
		this.status = "";
	}

	public boolean isBusy() {
		return (status.startsWith(STATUS_QUEUED) || status.startsWith(STATUS_UPDATING));
	}
	
	public String getStatusDescription() {
		return status;
	}

}
