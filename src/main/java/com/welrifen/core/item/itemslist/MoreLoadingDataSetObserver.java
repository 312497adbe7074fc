/*
 * Decides after a "load more" request whether the publisher offered further episodes. It compares
 * the channel's episode count at the next adapter change with the count saved before, writes the
 * result into the MoreLoader's status, and then disarms until the next request.
 */
package com.welrifen.core.item.itemslist;

import android.support.v7.widget.RecyclerView;

public class MoreLoadingDataSetObserver extends RecyclerView.AdapterDataObserver
{
	public static final String MESSAGE_LOADING_MORE_EPISODES = "Loading more episodes...";
	public static final String MESSAGE_NO_MORE = "All of the episodes provided by the publisher are displayed";
	public static final String MESSAGE_PRESS_TO_FETCH_MORE = "Load more";

	// if there are still more episodes when the channel is refreshed
	private boolean hasMore = true;
	// number of episodes in channel at last onChanged
	private int rowCount = 0;
	private boolean enabled = false;
	private MoreLoader moreLoader;

	/**
	 * The observer reads the channel through the loader, so the loader's channel must be set
	 * before an armed change arrives.
	 */
	public MoreLoadingDataSetObserver(MoreLoader moreLoader)
	{
		this.moreLoader = moreLoader;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void setRowCount(int rowCount)
	{
		this.rowCount = rowCount;
	}

	@Override
	public void onChanged()
	{
		// Changes are ignored unless getMore armed this observer, so ordinary list updates leave
		// the status alone.
		if (enabled)
		{
			int newRowCount = moreLoader.getChannel().getItems().size();
			// Only growth counts as more episodes. With a baseline of 20, a count of 30 gives
			// "Load more", while an unchanged 20 gives the no-more message.
			hasMore = (newRowCount > rowCount);
			if (hasMore)
			{
				moreLoader.updateStatus(MESSAGE_PRESS_TO_FETCH_MORE);
			}
			else
			{
				moreLoader.updateStatus(MESSAGE_NO_MORE);
			}
			moreLoader.updateStatusBar();
			// The new count becomes the baseline for the next request, and the observer disarms
			// itself so it reacts once per request.
			rowCount = newRowCount;
			enabled = false;
		}
	}
}
