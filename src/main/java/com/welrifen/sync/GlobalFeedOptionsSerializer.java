/*
 * Holds the four global feed option integers copied from GlobalFeedOptions as plain fields, which
 * lets the reconciler compare two snapshots field by field.
 */
package com.welrifen.sync;

import com.welrifen.activity.configuration.GlobalFeedOptions;

public class GlobalFeedOptionsSerializer {

	int maxEnclosuresToDownload;
	int maxItemsToFetch;
	int autoDeletePolicy;
	int itemSortOrder;

	/**
	 * Leaves all four fields at zero until the setters fill them.
	 */
	public GlobalFeedOptionsSerializer() {
	}
	
	/**
	 * Copies the values once, so later changes to the options object are not reflected here.
	 */
	public GlobalFeedOptionsSerializer(GlobalFeedOptions globalFeedOptions) {
		maxEnclosuresToDownload = globalFeedOptions.getMaxEnclosuresToDownload();
		maxItemsToFetch = globalFeedOptions.getMaxItemsToFetch();
		autoDeletePolicy = globalFeedOptions.getAutoDeletePolicy();
		itemSortOrder = globalFeedOptions.getItemSortOrder();
	}

	public int getAutoDeletePolicy() {
		return autoDeletePolicy;
	}

	public int getItemSortOrder() {
		return itemSortOrder;
	}

	public int getMaxEnclosuresToDownload() {
		return maxEnclosuresToDownload;
	}

	public int getMaxItemsToFetch() {
		return maxItemsToFetch;
	}

	void setAutoDeletePolicy(int autoDeletePolicy) {
		this.autoDeletePolicy = autoDeletePolicy;
	}

	void setItemSortOrder(int itemSortOrder) {
		this.itemSortOrder = itemSortOrder;
	}

	void setMaxEnclosuresToDownload(int maxEnclosuresToDownload) {
		this.maxEnclosuresToDownload = maxEnclosuresToDownload;
	}

	void setMaxItemsToFetch(int maxItemsToFetch) {
		this.maxItemsToFetch = maxItemsToFetch;
	}
}
