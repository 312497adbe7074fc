/*
 * Picks how the feed list is drawn, tiles or rows, from a stored preference, and exposes the
 * matching FeedListProvider through a static field. configure must run before getProvider, which
 * otherwise returns null. toggleFeedView flips the preference and calls configure again, so later
 * getProvider calls get the other provider. Each provider supplies its layout, its populator and
 * its count styling.
 */
package com.welrifen.core.feed.facade;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.welrifen.activity.podcast.ChannelSummary;
import com.welrifen.core.feed.FeedViewHolder;
import com.welrifen.core.feed.FeedViewHolderPopulator;
import com.welrifen.util.PreferenceUtil;

public class FeedListFacade {

  public final static int FEED_VIEW_TILES = 0;
  public final static int FEED_VIEW_LIST = 1;

  /**
   * Shared by all callers and replaced whole on each configure call. Views already built by the
   * old provider are not changed.
   */
  private static FeedListProvider provider;
  private static final String PREFERENCE_FEEDS_VIEW_KEY = "feeds_view_key";
  private static final String PREFERENCE_FEEDS_VIEW_DEFAULT = "0";

  public static void configure(Context context) {
    provider = isTiles(context) ? new FeedListTileProvider() : new FeedListRowProvider();
  }

  public interface FeedListProvider {
    public int getLayoutStyle();

    public FeedViewHolderPopulator getPopulator();

    public View createView(Context context);

    public void setNewAndInProgressNumberColors(Context context, FeedViewHolder feedViewHolder, ChannelSummary summary);

    public int getSwitchViewResourceId();
  }

  public static FeedListProvider getProvider() {
    return provider;
  }

  public static void toggleFeedView(Activity activity) {
    // Writes the opposite of the current value: 1 (list) while tiles are shown, 0 (tiles)
    // otherwise.
    PreferenceUtil.saveApplicationPreference(activity, PREFERENCE_FEEDS_VIEW_KEY, isTiles(activity) ? 1 : 0);
    configure(activity);
  }

  private static boolean isTiles(Context context) {
    String feedsView = PreferenceUtil.getApplicationPreference(context, PREFERENCE_FEEDS_VIEW_KEY, PREFERENCE_FEEDS_VIEW_DEFAULT);
    // The stored value is parsed as an integer, so only "0" means tiles. With no stored value the
    // default "0" applies, so tiles are shown first. A non-numeric value makes parseInt throw
    // NumberFormatException.
    return Integer.parseInt(feedsView) == FEED_VIEW_TILES;
  }
}
