/*
 * Configures the feed RecyclerView for the provider's layout style, tiled or single-column list,
 * then installs a new ChannelAdapter over the shared list adapter.
 */
package com.welrifen.activity.podcast;

import android.support.v7.widget.RecyclerView;

import com.welrifen.core.feed.facade.FeedListFacade;
import com.welrifen.util.ApiCompatibility;
import com.welrifen.util.Constants;
import com.welrifen.util.RecyclerViewDecoration;

public class RecyclerHelperChannel implements Constants {
    /**
     * Static, so one decoration instance is shared and re-tuned on each wireUp call.
     */
    private static RecyclerViewDecoration decoration = new RecyclerViewDecoration(6, 6, 0, 0);

    public static void wireUp(RecyclerView fastScrollRecyclerView, ChannelListAdapter listAdapter, FeedListFacade.FeedListProvider feedListProvider) {
        // Layout style 0 is the tiled view
        boolean tiled = feedListProvider.getLayoutStyle() == 0;

        // Example: tiled on API 21+ gives bottom 6 and sides 3; list style gives bottom 0 and
        // sides 6 on any API level.
        if (ApiCompatibility.isVersionAtLeast(21)) {
            decoration.setBottomPadding(tiled ? 6 : 0);
            decoration.setLeftPadding(tiled ? 3 : 6);
            decoration.setRightPadding(tiled ? 3 : 6);
        } else {
            decoration.setBottomPadding(tiled ? 1 : 0);
            decoration.setLeftPadding(tiled ? 1 : 6);
            decoration.setRightPadding(tiled ? 1 : 6);
        }

        // Removing first keeps repeated wireUp calls on the same view from stacking the
        // decoration; the view must also be an AutofitRecyclerView for the cast that follows.
        fastScrollRecyclerView.removeItemDecoration(decoration);
        fastScrollRecyclerView.addItemDecoration(decoration);
        ((AutofitRecyclerView) fastScrollRecyclerView).forceOneColumn = !tiled;
        ApiCompatibility.setSupportsChangeAnimations(fastScrollRecyclerView, false);
        fastScrollRecyclerView.setHasFixedSize(true);

        ChannelAdapter adapter = new ChannelAdapter(listAdapter);
        adapter.setFeedListProvider(feedListProvider);
        fastScrollRecyclerView.setAdapter(adapter);
    }
}
