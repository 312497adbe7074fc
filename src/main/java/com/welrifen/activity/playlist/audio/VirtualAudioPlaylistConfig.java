/*
 * Configures the playlist built from virtual feeds. It takes only channels flagged as virtual, and
 * their items pass the same audio, download-queue and on-disk filters the category playlist uses.
 * No post-processing is applied. Its fixed id is one of the ids that setCurrentPlaylist and the
 * selector test directly.
 */
package com.welrifen.activity.playlist.audio;

import com.welrifen.activity.playlist.DoNothingPostProcessor;
import com.welrifen.activity.playlist.IChannelSelector;
import com.welrifen.activity.playlist.IItemFilter;
import com.welrifen.activity.playlist.IPlaylistConfig;
import com.welrifen.activity.playlist.IPlaylistPostProcessor;
import com.welrifen.activity.playlist.NotInDownloadQueueFilter;
import com.welrifen.activity.playlist.OnDiskItemFilter;
import com.welrifen.activity.playlist.TypeItemFilter;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;
import com.welrifen.themes.ThemedIcons;

public class VirtualAudioPlaylistConfig implements IPlaylistConfig
{

    @Override
    public IChannelSelector getChannelSelector()
    {
        return new IChannelSelector () 
        {
            @Override
            public boolean isSelected(Channel channel)
            {
                // Categories play no part here, unlike in ChannelSelector.
                return channel.isVirtual();
            }
        };
    }

    @Override
    public IItemFilter[] getItemFilters() 
    {
        return new IItemFilter[] 
        { 
            new TypeItemFilter(Item.ItemTypes.AUDIO),
            new NotInDownloadQueueFilter(), 
            new OnDiskItemFilter(true) 
        };
    }

    @Override
    public String getDescription()
    {
          return "All from virtual feeds";
    }

    @Override
    public long getId()
    {
        // setCurrentPlaylist matches by this id, so it must stay distinct from the other fixed
        // ids, such as 1 for the date-sorted playlist.
        return 2;
    }

    @Override
    public String getName()
    {
        return "Audio";
    }

    @Override
    public int getIconResourceId()
    {
        return ThemedIcons.getActionId(ThemedIcons.ActionIcon.Audio);
    }

    @Override
    public IPlaylistPostProcessor getPostProcessor()
    {
        return new DoNothingPostProcessor();
    }

}
