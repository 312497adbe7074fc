/*
 * Variant of the audio playlist config with its own label, a fixed id of 1 and a sorting
 * post-processor without grouping; everything else is inherited unchanged.
 */
package com.welrifen.activity.playlist.audio;

import com.welrifen.activity.playlist.IPlaylistPostProcessor;
import com.welrifen.activity.playlist.NoGroupingSortedPostProcessor;

public class AudioPlaylistNoGroupingConfig extends AudioPlaylistConfig
{
    @Override
    public String getDescription()
    {
        return "All - Sorted by date";
    }
    
    @Override
    public long getId()
    {
      return 1;
    }
    
    @Override
    public IPlaylistPostProcessor getPostProcessor()
    {
        return new NoGroupingSortedPostProcessor();
    }    
}
