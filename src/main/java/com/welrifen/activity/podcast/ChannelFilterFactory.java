/*
 * Maps a stored feed filter id to the FeedFilter that applies it. The tests run in order and the
 * first match wins: 0 gives the no-op filter, then come the audio, video and news constants, then
 * 4 and 5, then category playlist ids, which are looked up through RssManager. An id matching none
 * of these yields null, so callers must check the result.
 */
package com.welrifen.activity.podcast;

import com.welrifen.activity.playlist.Playlist;
import com.welrifen.activity.podcast.filter.AudioFeedFilter;
import com.welrifen.activity.podcast.filter.CategoryFeedFilter;
import com.welrifen.activity.podcast.filter.FeedFilter;
import com.welrifen.activity.podcast.filter.NewAndInProgressItemsFeedFilter;
import com.welrifen.activity.podcast.filter.NewsFeedFilter;
import com.welrifen.activity.podcast.filter.NullFeedFilter;
import com.welrifen.activity.podcast.filter.UncategorizedFeedFilter;
import com.welrifen.activity.podcast.filter.VideoFeedFilter;
import com.welrifen.core.RssManager;

public class ChannelFilterFactory {

    /**
     * Package-private, so only code in this package builds filters through it.
     */
    static FeedFilter buildFilter(long filterId) {

        return
        filterId == 0 ? new NullFeedFilter() :
        filterId == FeedFilter.FEED_FILTER_AUDIO ? new AudioFeedFilter() :
        filterId == FeedFilter.FEED_FILTER_VIDEO ? new VideoFeedFilter() :
        filterId == FeedFilter.FEED_FILTER_NEWS ? new NewsFeedFilter() :

        // New is 4
        filterId == 4 ? new NewAndInProgressItemsFeedFilter() :

        // Uncategorized is 5
        filterId == 5 ? new UncategorizedFeedFilter() :


        Playlist.isCategoryPlaylist(filterId) ? new CategoryFeedFilter(RssManager.findCategory(filterId)) :

        null;
    }
}
