/*
 * Shows a channel's summary counts (neww and inProgress) on a holder, after the provider has set
 * their colours. Tile layouts get one combined number capped at 99, and rows get the two numbers
 * separately, each capped at 999. A zero count becomes empty text, and its view visibility is set
 * from that.
 */
package com.welrifen.core.feed;

import android.content.Context;

import com.welrifen.activity.podcast.ChannelSummary;
import com.welrifen.core.feed.facade.FeedListFacade;
import com.welrifen.util.AndroidUtil;

public class NewAndInProgressPopulator
{
    public void populate(Context context, Channel channel, FeedViewHolder holder, FeedListFacade.FeedListProvider feedListProvider)
    {
        ChannelSummary channelSummary = channel.getSummary();
        feedListProvider.setNewAndInProgressNumberColors(context, holder, channelSummary);

        if (isTileView(holder))
        {
            // For example, neww 80 plus inProgress 30 gives 110, which shows as "99".
            String newsAndInProgress = scrubNumber(channelSummary.neww + channelSummary.inProgress, 99);
            holder.feedStatusNewText.setText(newsAndInProgress);
            AndroidUtil.setVisibilityInvisible(holder.feedStatusNewText, newsAndInProgress.length() > 0);
        }
        else
        {
            String neww = scrubNumber(channelSummary.neww, 999);
            holder.feedStatusNewText.setText(neww);
            AndroidUtil.setVisibilityInvisible(holder.feedStatusNewText, neww.length() > 0);

            String inProgress = scrubNumber(channelSummary.inProgress, 999);
            holder.feedStatusInProgressText.setText(inProgress);
            AndroidUtil.setVisibilityInvisible(holder.feedStatusInProgressText, inProgress.length() > 0);
        }
    }

    private boolean isTileView(FeedViewHolder holder)
    {
        // A layout without the in-progress group is taken to be a tile.
        return holder.feedStatusInProgressLayout == null;
    }

    /**
     * 0 gives "", 1500 with max 999 gives "999", and 42 gives "42". Negative numbers are neither
     * zero nor above max, so -3 shows as "-3".
     */
    private String scrubNumber(int num, int max)
    {
        return num == 0 ? "" : num > max ? String.valueOf(max) : String.valueOf(num);
    }
}
