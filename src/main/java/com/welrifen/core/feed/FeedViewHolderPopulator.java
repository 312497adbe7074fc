/*
 * Base class for row and tile populators. Subclasses implement populate and call the shared
 * helpers to fill the title, wire the context button and set its content description.
 */
package com.welrifen.core.feed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.welrifen.core.feed.facade.FeedListFacade;
import com.welrifen.themes.Themes;
import com.torvenex.android.applications.welrifen.v1_0.R;

public abstract class FeedViewHolderPopulator
{
    /**
     * Implementations may assume attachViews has already filled the holder's view fields.
     */
    public abstract void populate(Context context, Channel channel, FeedViewHolder holder, FeedListFacade.FeedListProvider showSubsetListProvider);

    protected void populateFeedTitle(final Channel channel, final FeedViewHolder holder)
    {
        holder.feedTitle.setText(channel.getTitleOrNickname());
        Themes.Text.applyTextAppearance(holder.feedTitle, R.style.Row_Primary_Dark);
    }

    /**
     * setOnClickListener replaces any earlier listener, so binding a recycled holder again does
     * not stack handlers. The menu is opened for the button view itself.
     */
    protected void populateContextButton(final FeedViewHolder holder, final Activity activity, Channel channel)
    {
        holder.feedContextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.openContextMenu(v);
            }
        });
    }

    protected void populateAccessibility(Channel channel, FeedViewHolder holder)
    {
        // Gives screen readers a label naming the feed, since the button shows no such text.
        holder.feedContextButton.setContentDescription("Feed options for " + channel.getTitleOrNickname());
    }
}
