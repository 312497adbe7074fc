/*
 * Configuration for the default audio playlist. It draws items from every channel that is not
 * virtual and keeps only audio items that are on disk and not in the download queue. It leaves
 * them in the order the selector produced. AudioPlaylistDeleter uses its id as the fallback
 * current playlist.
 */
package com.welrifen.activity.playlist.audio;

import com.welrifen.activity.playlist.DoNothingPostProcessor;
import com.welrifen.activity.playlist.IChannelSelector;
import com.welrifen.activity.playlist.IItemFilter;
import com.welrifen.activity.playlist.IPlaylistConfig;
import com.welrifen.activity.playlist.IPlaylistPostProcessor;
import com.welrifen.activity.playlist.NotInDownloadQueueFilter;
import com.welrifen.activity.playlist.OnDiskItemFilter;
import com.welrifen.activity.playlist.Playlist;
import com.welrifen.activity.playlist.TypeItemFilter;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;
import com.welrifen.themes.ThemedIcons;

public class AudioPlaylistConfig implements IPlaylistConfig {

    @Override
    public IChannelSelector getChannelSelector() {
        return new IChannelSelector() {

            @Override
            public boolean isSelected(Channel channel) {
                return !channel.isVirtual();
            }

        };
    }

    @Override
    public IItemFilter[] getItemFilters() {
        // A new set of filter objects is built on each call. Playlist applies them in this order,
        // so the type, queue and disk checks each run on the list the previous one shrank.
        return new IItemFilter[]{new TypeItemFilter(Item.ItemTypes.AUDIO),
                new NotInDownloadQueueFilter(), new OnDiskItemFilter(true)};
    }

    @Override
    public String getName() {
        return "Audio";
    }

    @Override
    public String getDescription() {
        return "All - Sorted by feed/date";
    }

    @Override
    public long getId() {
        return Playlist.PLAYLIST_TYPE_AUDIO;
    }

    @Override
    public int getIconResourceId() {
        return ThemedIcons.getActionId(ThemedIcons.ActionIcon.Audio);
    }

    @Override
    public IPlaylistPostProcessor getPostProcessor() {
        return new DoNothingPostProcessor();
    }
}
