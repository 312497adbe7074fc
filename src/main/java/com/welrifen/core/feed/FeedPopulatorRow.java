/*
 * Fills a list-row feed holder. It sets the new and in-progress counts, the thumbnail with its
 * background colour, the title, the context button, the accessibility text and the row background,
 * and it is the only populator here that writes the status line. It differs from the tile
 * populator in that status line and in keeping the title's themed size.
 */
package com.welrifen.core.feed;

import android.app.Activity;
import android.content.Context;

import com.welrifen.core.feed.facade.FeedListFacade;
import com.welrifen.themes.Themes;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class FeedPopulatorRow extends FeedViewHolderPopulator
{
    @Override
    public void populate(Context context, Channel channel, FeedViewHolder holder, FeedListFacade.FeedListProvider feedListProvider)
    {
        new NewAndInProgressPopulator().populate(context, channel, holder, feedListProvider);
        // No listener is passed, so nobody is told when the thumbnail finishes loading.
        new FeedThumbnail().populate(channel, holder.feedThumbnail, holder.feedType, FeedThumbnail.findBackgroundImageView(holder.rootView), null);

        populateFeedTitle(channel, holder);
        // The context must be an Activity; the cast fails otherwise, and the button's click
        // handler later opens the context menu on it.
        populateContextButton(holder, (Activity)context, channel);
        populateAccessibility(channel, holder);

        Themes.Adapters.Row.Background.apply(holder.rootView.findViewById(R.id.LayoutFeedBackground));

        populateFeedStatus(channel, holder);
    }

    private void populateFeedStatus(Channel channel, FeedViewHolder holder) {
        // A failed diagnosis takes priority, and its warning replaces the usual update-status
        // text.
        if (channel.getDiagnosisState() == Channel.DiagnosisState.FAILED)
            holder.textViewFeedStatus.setText("Warning - long press to view");
        else
            holder.textViewFeedStatus.setText(channel.getUpdateStatus().getDisplayText());
    }

}
