/*
 * Describes the grouped video playlist. It takes items from every channel, narrows them with three
 * item filters, uses a post-processor that does nothing to the result, and identifies itself with
 * id 5. VideoPlaylistManager and VideoPlaylistSelectorActivity compare against getId, and
 * VideoPlaylistNoGroupingConfig extends this class to reuse its selector, filters, name and icon.
 */
package com.welrifen.activity.playlist.video;

import com.welrifen.activity.playlist.AllChannelSelector;
import com.welrifen.activity.playlist.DoNothingPostProcessor;
import com.welrifen.activity.playlist.IChannelSelector;
import com.welrifen.activity.playlist.IItemFilter;
import com.welrifen.activity.playlist.IPlaylistConfig;
import com.welrifen.activity.playlist.IPlaylistPostProcessor;
import com.welrifen.activity.playlist.NotInDownloadQueueFilter;
import com.welrifen.activity.playlist.OnDiskItemFilter;
import com.welrifen.activity.playlist.TypeItemFilter;
import com.welrifen.core.item.Item;
import com.welrifen.themes.ThemedIcons;

public class VideoPlaylistConfig implements IPlaylistConfig {

    //------------------------------------------------------------------------------------------
    // PlaylistConfig methods

    @Override
    public IChannelSelector getChannelSelector() {
        return new AllChannelSelector();
    }

    @Override
    public IItemFilter[] getItemFilters() {

        // A new array and new filter objects are built on every call, so callers share no filter
        // state; the filters cover item type (video and YouTube), on-disk state and download-queue
        // membership.
        return new IItemFilter[]{
                new TypeItemFilter(Item.ItemTypes.VIDEO, Item.ItemTypes.YOUTUBE),
                new OnDiskItemFilter(true),
                new NotInDownloadQueueFilter(),
        };
    }

    @Override
    public String getName() {
        return "Video";
    }

    @Override
    public String getDescription() {
        return "All - Sorted by feed/date";
    }

    @Override
    public int getIconResourceId() {
        return ThemedIcons.getActionId(ThemedIcons.ActionIcon.Video);
    }

    @Override
    public IPlaylistPostProcessor getPostProcessor() {
        return new DoNothingPostProcessor();
    }

    @Override
    public long getId() {
        // 5 is the value VideoPlaylistManager.isGrouped tests for, and the row id the selector
        // menu uses for this config.
        return 5;
    }

    //------------------------------------------------------------------------------------------
}
