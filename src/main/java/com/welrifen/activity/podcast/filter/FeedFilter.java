/*
 * Contract shared by every channel-list filter. filter runs the subclass's doFilter to rebuild
 * target from source, then calls notifyDataSetChanged on the adapter, and it does both on the main
 * thread. On the main thread this happens immediately. From any other thread the work is posted to
 * a main-looper handler, so the call returns before target changes. The integer constants are the
 * row ids used by the filter selector.
 */
package com.welrifen.activity.podcast.filter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welrifen.activity.podcast.ChannelListAdapter;
import com.welrifen.core.feed.ChannelList;
import com.welrifen.core.item.Item;
import com.welrifen.util.AndroidUtil;

public abstract class  FeedFilter
{
	public static final int FEED_FILTER_NULL = 0;

	/**
	 * The media-type ids are taken from the item type ids, while the null, new-and-in-progress and
	 * uncategorized ids are literals.
	 */
	public static final int FEED_FILTER_AUDIO = Item.ItemTypes.AUDIO.getId();
	public static final int FEED_FILTER_VIDEO = Item.ItemTypes.VIDEO.getId();
	public static final int FEED_FILTER_NEWS = Item.ItemTypes.NEWS.getId();

	public static final int FEED_FILTER_NEW_AND_IN_PROGRESS = 4;
	public static final int FEED_FILTER_UNCATEGORIZED = 5;

	public void filter(final ChannelList source, final ChannelList target, final ChannelListAdapter channelListAdapter)
	{
		if (AndroidUtil.isOnMainThread())
		{
			doFilter(source, target);
			channelListAdapter.notifyDataSetChanged();
		} else
		{
			// Each call creates a new handler, and every message it handles runs one filter pass.
			// The single sendEmptyMessage therefore queues exactly one pass.
			Handler handler = new Handler(Looper.getMainLooper())
			{
				@Override
				public void handleMessage(Message msg)
				{
					doFilter(source, target);
					channelListAdapter.notifyDataSetChanged();
				}
			};
			handler.sendEmptyMessage(0);
		}
	}

	protected abstract void doFilter(ChannelList source, ChannelList target);

	public abstract int getIconResourceId();

	public abstract int getIconResourceIdSmall();

	public abstract String getDescription();
}
