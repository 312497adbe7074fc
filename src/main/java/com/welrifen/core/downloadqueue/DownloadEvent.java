/*
 * Event carrying one item and what happened to it in the download queue, sent with the download
 * thread as source and a null second base argument.
 */
package com.welrifen.core.downloadqueue;

import com.welrifen.core.item.Item;
import com.welrifen.observers.BaseEvent;

public class DownloadEvent extends BaseEvent<DownloadThread> {

	public Item item;
	public EventType eventType;

	public enum EventType {
		DownloadStarted,
		DownloadSuccess,
		DownloadFailure,
		DownloadComplete,
		DownloadAdded,
		DownloadRemoved
	}

	public DownloadEvent(DownloadThread downloadThread, Item item, EventType eventType) {
		super(downloadThread, null);

		this.item = item;
		this.eventType = eventType;
	}
	
}
