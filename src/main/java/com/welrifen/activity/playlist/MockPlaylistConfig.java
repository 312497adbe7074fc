/*
 * Fixed playlist configuration with constant name, description, id and icon. Its selection, filter
 * and navigation methods return empty lists, null or nothing.
 */
package com.welrifen.activity.playlist;

import com.welrifen.core.feed.ChannelList;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemList;

public class MockPlaylistConfig implements IPlaylistConfig {

    /**
     * Always returns a fresh empty list, whatever channels are passed in; IPlaylistConfig does not
     * declare this method.
     */
    public ItemList calculatePlaylist(ChannelList channelList) {
        ItemList returnList = new ItemList();
        return returnList;
    }

    @Override
    public IChannelSelector getChannelSelector() {
        return null;
    }

    @Override
    public IItemFilter[] getItemFilters() {
        return null;
    }

    public void updatePlaylist() {

    }

    public Item getNext(Item currentItem) {
        return null;
    }

    @Override
    public String getName() {
        return "Mock playlist";
    }

    @Override
    public String getDescription() {
        return "Mock playlist";
    }

    @Override
    public long getId() {
        // Equals Playlist.PLAYLIST_TYPE_AUDIO_MOCK.
        return 3;
    }

    @Override
    public int getIconResourceId() {
        return 0;
    }

    @Override
    public IPlaylistPostProcessor getPostProcessor() {
        return new DoNothingPostProcessor();
    }

}
