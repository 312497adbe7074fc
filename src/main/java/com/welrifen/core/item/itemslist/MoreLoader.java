/*
 * Runs the "load more" footer for one channel. A tap raises the channel's fetch limit, starts a
 * refresh, and arms a MoreLoadingDataSetObserver. That observer later sets the status to either
 * more available or nothing more. State is shared with the observer and the footer TextView, so
 * bindViews, registerObserver and setChannel must run before getMore or updateStatusBar can use
 * them.
 */
package com.welrifen.core.item.itemslist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.feed.ChannelMaxItemIncreaseSortTrigger;
import com.welrifen.core.item.ItemListAdapter;
import com.welrifen.core.updater.ItemAddedPostProcessor;
import com.welrifen.sync.FeedSynchronizer;
import com.welrifen.util.MathUtil;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class MoreLoader
{
	private static final int NUMBER_OF_EPISODES_TO_ADD = 10;

	private Channel channel;
	private String status;
	private TextView loaderStatus;
	private MoreLoadingDataSetObserver dataSetObserver;

	public MoreLoader()
	{
		status = "Load more";
	}

	public void bindViews(View itemView)
	{
		loaderStatus = (TextView) itemView.findViewById(R.id.textViewFooter);
	}

	public void getMore()
	{
		int oldValue = channel.getMaxItemsToFetch();
		// The old limit plus ten goes to MathUtil.ceil with 1000. From a limit of 20, the value 30
		// is passed.
		int newValue = MathUtil.ceil(oldValue + NUMBER_OF_EPISODES_TO_ADD, 1000);
		channel.setMaxItemsToFetch(newValue);
		// Old and new limits go to the sort trigger, and a post-processor is added for the coming
		// update before the feed change is queued and the channel refreshed.
		ChannelMaxItemIncreaseSortTrigger.triggerSortForIncreasedFetchCount(channel, oldValue, newValue);
		channel.getUpdatePostProcessors().addPostProcessor(new ItemAddedPostProcessor());
		FeedSynchronizer.getInstance().addPendingFeedChange(channel, false);
		RssManager.refreshChannel(channel, true);
		updateStatus("Loading more episodes...");
		// Arming the observer makes the next adapter data change compare the channel's episode
		// count against the count from before this request.
		dataSetObserver.setEnabled(true);
		updateStatusBar();
	}

	public String getStatus()
	{
		// When done episodes are hidden, a note is added so a short list doesn't look like a
		// missing episode.
		String hideNote = ItemListAdapter.getHideDoneItems(RssManager.getContext()) ? "\n(You are currently hiding all episodes that are done, this can be disabled in actionbar above)" : "";
		return status + hideNote;
	}

	public void resetStatus()
	{
		status = "Load more";
	}

	public void updateStatus(String status)
	{
		this.status = status;
	}

	public void updateStatusBar()
	{
		// The footer TextView comes from bindViews, which the footer holder calls when the footer
		// row is created.
		if (channel != null)
		{
			loaderStatus.setText(status);
		}
	}

	public void setChannel(Channel channel)
	{
		this.channel = channel;
		// Seeds the observer's baseline count, so registerObserver must already have created the
		// observer.
		dataSetObserver.setRowCount(channel.getItems().size());
	}

	Channel getChannel()
	{
		return channel;
	}

	public void registerObserver(RecyclerView.Adapter listAdapter)
	{
		// Drops any earlier observer from this adapter before a fresh one replaces it. The new one
		// starts disabled with a count of zero.
		unregisterObserver(listAdapter);
		dataSetObserver = new MoreLoadingDataSetObserver(this);
		listAdapter.registerAdapterDataObserver(dataSetObserver);
	}

	public void unregisterObserver(RecyclerView.Adapter listAdapter)
	{
		try
		{
			if (dataSetObserver != null)
			{
				listAdapter.unregisterAdapterDataObserver(dataSetObserver);
			}
		}
		catch (IllegalStateException e)
		{
		}
	}
}
