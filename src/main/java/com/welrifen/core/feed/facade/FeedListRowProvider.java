/*
 * Row-style provider for the feed list. It inflates feed_row views and pairs them with a
 * FeedPopulatorRow. It styles the new and in-progress counters through text appearances, so a
 * failed download switches the new counter to the error style. Its switch icon is the tile icon,
 * the view that toggling would show next.
 */
package com.welrifen.core.feed.facade;

import android.content.Context;
import android.view.View;

import com.welrifen.activity.podcast.ChannelSummary;
import com.welrifen.core.feed.FeedPopulatorRow;
import com.welrifen.core.feed.FeedViewHolder;
import com.welrifen.core.feed.FeedViewHolderPopulator;
import com.welrifen.util.AndroidUtil;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class FeedListRowProvider implements FeedListFacade.FeedListProvider {

  /**
   * Package-private, so only code in this package, such as FeedListFacade.configure, can create
   * it.
   */
  FeedListRowProvider() {
  }

  @Override
  public int getLayoutStyle() {
    return FeedListFacade.FEED_VIEW_LIST;
  }

  @Override
  public FeedViewHolderPopulator getPopulator() {
    // A new populator is built on every call, so callers share no populator state.
    return new FeedPopulatorRow();
  }

  @Override
  public View createView(Context context) {
    // Inflated with no parent, so the caller attaches the view itself.
    return AndroidUtil.inflateLayout(context, null, R.layout.feed_row);
  }

  @Override
  public void setNewAndInProgressNumberColors(Context context, FeedViewHolder feedViewHolder, ChannelSummary summary) {
    // Any failure count above zero, for example failed = 1, takes the error style over the normal
    // new style.
    if (summary.failed > 0) {
      feedViewHolder.feedStatusNewText.setTextAppearance(context, R.style.Item_State_Error);
    } else {
      feedViewHolder.feedStatusNewText.setTextAppearance(context, R.style.Item_State_New);
    }
    // The in-progress counter gets the same style whatever the failure count is.
    feedViewHolder.feedStatusInProgressText.setTextAppearance(context, R.style.Item_State_InProgress);
  }

  @Override
  public int getSwitchViewResourceId() {
    return R.drawable.ic_action_feeds_tile;
  }

}
