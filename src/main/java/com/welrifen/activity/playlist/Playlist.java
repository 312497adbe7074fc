/*
 * Holds a playlist's current items and rebuilds them from an IPlaylistConfig. calculatePlaylist
 * takes NEW and IN_PROGRESS items from the channels the config's selector accepts, runs each
 * config filter in turn, then passes the list to the config's post-processor. updatePlaylist reads
 * the channel list from RssManager only when external storage is available, and it replaces the
 * held items with the result. getNext walks the held list and wraps around, and the static helpers
 * test playlist ids against the database masks.
 */
package com.welrifen.activity.playlist;

import com.welrifen.core.RssDbAdapter;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.ChannelList;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemList;
import com.welrifen.util.Constants;
import com.welrifen.util.LogEvent;
import com.welrifen.util.storage.Storage;

public class Playlist implements Constants {
    public static final long PLAYLIST_TYPE_AUDIO = 0L;
    public static final long PLAYLIST_TYPE_AUDIO_NO_GROUPING = 1L;
    public static final long PLAYLIST_TYPE_AUDIO_VIRTUAL = 2L;
    public static final long PLAYLIST_TYPE_AUDIO_MOCK = 3L;
    public static final long PLAYLIST_TYPE_AUDIO_USER = 4L;
    public static final long PLAYLIST_TYPE_VIDEO = 5L;
    public static final long PLAYLIST_TYPE_VIDEO_NO_GROUPING = 6L;

    /**
     * The same list instance is kept for the object's life. Updates clear and refill it, so a
     * reference obtained from getItems sees the new contents.
     */
    private ItemList items = new ItemList();
    private IPlaylistConfig config;

    public Playlist(IPlaylistConfig config) {
        super();
        this.config = config;
    }

    public IPlaylistConfig getConfig() {
        return config;
    }

    public ItemList getItemsClone() {
        return (ItemList) getItems().clone();
    }

    public ItemList getItems() {
        return items;
    }

    /**
     * Recalculate items in the playlist from the channel list.
     */
    public void updatePlaylist() {
        LogEvent le = new LogEvent(this, "Updating playlist: " + config.getDescription());
        if (Storage.isExternalStorageAvailable()) {
            ChannelList channelList = RssManager.getChannelListAdapter().getChannels();
            ItemList itemList = calculatePlaylist(channelList);
            updatePlaylist(itemList);
            le.finish("done");
        } else {
            le.finish("could not update playlist because storage is not available");
        }
    }

    /**
     * Calculate items for the playlist from the channel list.
     */
    public ItemList calculatePlaylist(ChannelList channelList) {
        ItemSelector selector = new ItemSelector();
        ItemList newItems = selector.select(channelList, config.getChannelSelector());

        // Filters run in array order, and each removes items from the same list in place, so later
        // filters see only what earlier ones kept.
        for (IItemFilter filter : config.getItemFilters()) {
            filter.filter(newItems);
        }

        // The post-processor runs after every filter, so it sees only the items that survived.
        config.getPostProcessor().postProcessItems(newItems);

        return newItems;
    }

    protected void updatePlaylist(ItemList newItemList) {
        items.clear();
        items.addAll(newItemList);
    }

    /**
     * Use the current playlist to return the next Item.
     * If the current Item is the last Item in the list, wrap to the beginning.
     *
     * @param curItem The current item that will become the previous item.
     * @return The next item based on current item position.
     */
    public Item getNext(Item curItem) {
        LogEvent le = new LogEvent(this, "Finding next episode");
        // indexOf gives -1 when curItem is not in the list. With a non-empty list that falls to
        // the last branch and reads index 0, so an unknown item yields the first item.
        int currentIndex = items.indexOf(curItem);
        boolean isLast = currentIndex == items.size() - 1;
        Item nextItem = null;

        // Example: with three items and curItem at index 2, isLast holds and item 0 is returned.
        // With one item that is curItem, null is returned instead of that same item.
        if (items.size() == 0) {
            nextItem = null;
        } else if (isLast) {
            if (items.size() == 1) {
                nextItem = null;
            } else {
                nextItem = items.get(0);
            }
        } else {
            nextItem = items.get(currentIndex + 1);
        }
        le.finish((nextItem == null) ? ("None") : nextItem.getLoggingDescription());
        return nextItem;
    }

    /**
     * An id counts as a category playlist only when every bit of the mask is set in it, not just
     * some of them.
     */
    public static boolean isCategoryPlaylist(long playlistId) {
        return (playlistId & RssDbAdapter.CATEGORY_PLAYLIST_MASK) == RssDbAdapter.CATEGORY_PLAYLIST_MASK;
    }

    public static boolean isUserPlaylist(long playlistId) {
        return (playlistId & RssDbAdapter.USER_PLAYLIST_MASK) == RssDbAdapter.USER_PLAYLIST_MASK;
    }

    public static boolean isDynamicUserPlaylist(long playlistId) {
        return (playlistId & RssDbAdapter.DYNAMIC_PLAYLIST_MASK) == RssDbAdapter.DYNAMIC_PLAYLIST_MASK;

    }
}
