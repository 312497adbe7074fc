/*
 * Fills a tile-layout feed holder the same way as a row, except that it sets a fixed title size
 * and writes no status line.
 */
package com.welrifen.core.feed;

import android.app.Activity;
import android.content.Context;

import com.welrifen.core.feed.facade.FeedListFacade;
import com.welrifen.themes.Themes;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class FeedPopulatorTile extends FeedViewHolderPopulator
{
    @Override
    public void populate(Context context, Channel channel, FeedViewHolder holder, FeedListFacade.FeedListProvider feedListProvider)
    {
        new NewAndInProgressPopulator().populate(context, channel, holder, feedListProvider);
        new FeedThumbnail().populate(channel, holder.feedThumbnail, holder.feedType, FeedThumbnail.findBackgroundImageView(holder.rootView), null);

        populateFeedTitle(channel, holder);
        // This comes after populateFeedTitle, so it overrides any size set by the applied text
        // appearance; setTextSize(float) uses scaled pixels.
        holder.feedTitle.setTextSize(15);
        populateContextButton(holder, (Activity)context, channel);
        populateAccessibility(channel, holder);

        Themes.Adapters.Row.Background.apply(holder.rootView.findViewById(R.id.LayoutFeedBackground));
    }

}
