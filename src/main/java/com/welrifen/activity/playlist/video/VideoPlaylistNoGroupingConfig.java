/*
 * A variant of the video playlist that keeps the parent's channel selector, filters, name and
 * icon. It swaps in a sorting post-processor that does not group, a different description, and id
 * 6, which is the value VideoPlaylistManager matches to pick it.
 */
package com.welrifen.activity.playlist.video;

import com.welrifen.activity.playlist.IPlaylistPostProcessor;
import com.welrifen.activity.playlist.NoGroupingSortedPostProcessor;

public class VideoPlaylistNoGroupingConfig extends VideoPlaylistConfig {

    //------------------------------------------------------------------------------------------
    // PlaylistConfig methods

    @Override
    public IPlaylistPostProcessor getPostProcessor() {
        return new NoGroupingSortedPostProcessor();
    }

    @Override
    public String getDescription() {
        return "All - Sorted by date";
    }

    @Override
    public long getId() {
        return 6;
    }

    //------------------------------------------------------------------------------------------
}
