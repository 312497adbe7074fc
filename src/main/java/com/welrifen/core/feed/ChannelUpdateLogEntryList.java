/*
 * Keeps a channel's recent update log as a bounded list with a synchronized add, and renders it as
 * text.
 */
package com.welrifen.core.feed;

import java.util.Vector;

public class ChannelUpdateLogEntryList extends Vector<ChannelUpdateLogEntry> {
	
	public static final int MAX_ENTRIES = 50;
	
	/**
	 * Wraps the text in a new entry, so the capped add below still applies.
	 */
	public void add(String details) {
		add(new ChannelUpdateLogEntry(details));
	}

	@Override
	public synchronized boolean add(ChannelUpdateLogEntry entry) {
		boolean retVal = super.add(entry);
		// The list holds at most MAX_ENTRIES entries; the oldest entries are dropped first.
		while (size() > MAX_ENTRIES) {
			// E.g. the 51st add removes index 0.
			remove(0);
		}
		return retVal;
	}
	
	@Override
	public String toString() {
		// An empty list renders as "No log entries"; otherwise there is one line per entry, each
		// starting with "-" and ending with CRLF.
		String details = "";
		if (size() == 0) {
			details = "No log entries";
		} else {
			StringBuilder str = new StringBuilder();
			for (ChannelUpdateLogEntry entry : this) {
				str.append("-" + entry.toString() + "\r\n");
			}
			details = str.toString();
		}
		return details;
	}	
}
