/*
 * Tile-style provider for the feed list, the counterpart of FeedListRowProvider. It inflates
 * feed_tile views with a FeedPopulatorTile. It colours only the new counter, using one fixed
 * colour when the channel has failures and another when it has none. Its switch icon is the list
 * icon.
 */
package com.welrifen.core.feed.facade;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.welrifen.activity.podcast.ChannelSummary;
import com.welrifen.core.feed.FeedPopulatorTile;
import com.welrifen.core.feed.FeedViewHolder;
import com.welrifen.core.feed.FeedViewHolderPopulator;
import com.welrifen.util.AndroidUtil;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class FeedListTileProvider implements FeedListFacade.FeedListProvider {

  @Override
  public int getLayoutStyle() {
    return FeedListFacade.FEED_VIEW_TILES;
  }

  @Override
  public FeedViewHolderPopulator getPopulator() {
    // Returns a fresh populator on every call.
    return new FeedPopulatorTile();
  }

  @Override
  public View createView(Context context) {
    return AndroidUtil.inflateLayout(context, null, R.layout.feed_tile);
  }

  @Override
  public void setNewAndInProgressNumberColors(Context context, FeedViewHolder feedViewHolder, ChannelSummary summary) {
    // Sets a plain text colour instead of a style. The in-progress counter is left as the tile
    // layout defines it.
    if (summary.failed > 0) {
      feedViewHolder.feedStatusNewText.setTextColor(Color.parseColor("#FF0000"));
    } else {
      feedViewHolder.feedStatusNewText.setTextColor(Color.parseColor("#FFFFFF"));
    }
  }

  @Override
  public int getSwitchViewResourceId() {
    return R.drawable.ic_action_feeds_list;
  }

}
