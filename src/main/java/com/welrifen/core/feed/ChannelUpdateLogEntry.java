package com.welrifen.core.feed;

import java.util.Date;

/**
 * One line of a feed's update log: the time it was made and its details.
 */
public class ChannelUpdateLogEntry {

	/**
	 * Fixed at construction, so it records when the entry was made.
	 */
	private final Date date = new Date();
	private final String details;

	public ChannelUpdateLogEntry(String details) {
		this.details = details;
	}

	@Override
	public String toString() {
		// Uses Date's default text form, in the device's time zone.
		return date + " " + details;
	}
}
