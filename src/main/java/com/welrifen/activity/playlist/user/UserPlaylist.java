/*
 * Keeps a user-built audio playlist whose episode order is the inherited item list. Changes made
 * through add, remove and move edit that list in place and then write the whole list back through
 * RssManager's database adapter. Every add goes through one private add method, which skips
 * non-audio and duplicate episodes and places each episode by a position code from
 * UserPlaylistConfig. The constructor links the config back to this playlist, and
 * calculatePlaylist prunes finished episodes before returning a copy. After a change, the code
 * either refreshes the AudioList screen or notifies the playlist manager's observers.
 */
package com.welrifen.activity.playlist.user;

import android.content.Context;
import android.widget.Toast;

import com.welrifen.activity.inbox.AudioList;
import com.welrifen.activity.playlist.IChannelSelector;
import com.welrifen.activity.playlist.IItemFilter;
import com.welrifen.activity.playlist.Playlist;
import com.welrifen.activity.playlist.audio.AudioPlaylistEvent;
import com.welrifen.activity.playlist.audio.AudioPlaylistManager;
import com.welrifen.activity.playlist.audio.ChannelSelector;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.ChannelList;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemList;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.util.LOG;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class UserPlaylist extends Playlist
{
    /**
     * Returns null, while UserPlaylistConfig.getItemFilters returns an empty array.
     */
    public IItemFilter[] getItemFilters()
    {
        return null;
    }

    public UserPlaylist(UserPlaylistConfig config)
    {
        super(config);
        // UserPlaylistConfig.getDescription reads the name through this link, so a config must be
        // wrapped in a UserPlaylist before its description is asked for.
        getConfig().setAudioUserPlaylist(this);
    }

    public IChannelSelector getChannelSelector()
    {
        return null;
    }

    /**
     * A read-only view over the live list, not a copy, so later adds and removes show through it;
     * the database adapter iterates it when saving.
     */
    public Collection<Item> getItemsUnmodifiable()
    {
        return Collections.unmodifiableList(getItems());
    }

    /**
     * Returns the config for the playlist
     */
    @Override
    public UserPlaylistConfig getConfig()
    {
        return (UserPlaylistConfig) super.getConfig();
    }

    /**
     * Finished items are gathered first and removed afterwards, because removing from the list
     * while iterating it would break the loop. The null context is harmless because toast is
     * false. The database is written only if something was removed, and the returned clone keeps
     * callers from reordering the playlist.
     */
    @Override
    public ItemList calculatePlaylist(ChannelList channelList)
    {
        //Remove DONE items
        ItemList toremove = new ItemList();
        for (Item i : getItems())
        {
            if (i.getConsumedState() == Item.ConsumedStates.DONE)
            {
                toremove.add(i);
            }
        }
        remove(null, toremove, false);

        return (ItemList) getItems().clone();
    }

    /**
     * Random index within the list of episodes
     */
    protected int getRandomIndex(ItemList itemList)
    {
        // Random.nextInt throws on zero, so an empty list gets index 0. Otherwise the index runs
        // from 0 to size-1: with 3 items it is 0, 1 or 2, so a random insert never lands after the
        // last item.
        return itemList.size() == 0 ? 0 : new Random().nextInt(itemList.size());
    }

    /**
     * Remove single item from the playlist
     *
     * @param context context
     * @param item    item to remove
     */
    public void remove(Context context, Item item, boolean toast)
    {
        List<Item> list = new ArrayList<Item>();
        list.add(item);
        remove(context, list, toast);

        // Observers are notified even when the item was not in the list; the list overload below
        // sends no notification.
        AudioPlaylistManager.getInstance().getPlaylistUpdatedObservers().notifyObservers(new AudioPlaylistEvent(AudioPlaylistManager.getInstance(), null, this));
    }

    /**
     * Remove list of items from playlist
     *
     * @param context       context
     * @param itemsToRemove list of items
     */
    public void remove(Context context, List<Item> itemsToRemove, boolean toast)
    {
        int removed = 0;
        for (Item i : itemsToRemove)
        {
            if (!getItems().contains(i))
            {
                if (toast)
                {
                    Toast.makeText(context, "Item is not in the playlist", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                // The message is built before removal and is shared by the log and the toast.
                String msg = "Removing episode from playlist " + getConfig().getName() + " " + i.getLoggingDescription();

                getItems().remove(i);

                removed++;
                LOG.i(this, msg);

                if (toast)
                {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
        if (removed > 0)
        {
            savePlaylistToDatabase();
        }
    }

    /**
     * last is the source index and current the target index in the list after removal. For
     * example, [A,B,C,D] with move(0,2) becomes [B,C,D] and then [B,C,A,D]. current must not
     * exceed the shortened size.
     */
    public void move(int last, int current)
    {
        // move the audio in the playlist
        Item i = getItems().get(last);
        getItems().remove(i);
        getItems().insertElementAt(i, current);

        final AudioList appActivity = AudioList.getInstance();
        appActivity.notifyAdapter();

        savePlaylist();
    }

    /**
     * Save the playlist back to the database
     */
    public void savePlaylist()
    {
        savePlaylistToDatabase();

        // After saving, the manager is told the player's current item so it can work out the next
        // item against the new order.
        final Item current = MediaPlayerController.instance().getCurrentItem();
        AudioPlaylistManager.getInstance().rememberNextItem(current);
    }

    /**
     * Get comma separated list of the audio items in playlist
     */
    public String getItemIds()
    {
        String ret = "";
        for (Item i : getItems())
        {
            ret += i.getId() + ", ";
        }
        // Trims the trailing ", " so ids 5 and 9 give "5, 9"; an empty playlist gives "".
        if (getItems().size() > 0)
        {
            ret = ret.substring(0, ret.length() - 2);
        }
        return ret;
    }

    public void savePlaylistToDatabase()
    {
        // The adapter deletes and reinserts every item row for this playlist.
        RssManager.getDbAdapter().updateUserPlaylistItems(this);
    }

    /**
     * Add item to the playlist from persistence
     */
    void addFromPersistence(final Item playlistItemId)
    {
        // Appends without duplicate checks, saving or UI refresh, so loaded items keep the order
        // the rows were read in.
        getItems().add(playlistItemId);
    }

    /**
     * Add the item at the given position (beginning/middle/end/random)
     */
    int addToPosition(Context context, ItemList itemList, Item item, int position)
    {
        // Returns 1 when the item was inserted and 0 otherwise. DISABLED, or any unknown code,
        // matches no case, so the item is not added and add's count stays unchanged.
        int ins = 0;
        switch (position)
        {
            case UserPlaylistConfig.EPISODE_ADD_POSITION_BEGINNING:
                itemList.add(0, item);
                ins = 1;
                break;
            case UserPlaylistConfig.EPISODE_ADD_POSITION_MIDDLE:
                ins = 1;
                // Middle is size/2: 5 items insert at index 2, and 4 items also at index 2.
                int index = itemList.size() / 2;
                itemList.add(index, item);
                break;
            case UserPlaylistConfig.EPISODE_ADD_POSITION_END:
                ins = 1;
                itemList.add(item);
                break;
            case UserPlaylistConfig.EPISODE_ADD_POSITION_RANDOM:
                ins = 1;

                // index is scoped to the whole switch, so the RANDOM case reuses the variable
                // declared under MIDDLE.
                index = getRandomIndex(itemList);
                itemList.add(index, item);
                break;
        }
        return ins;
    }

    private List<Item> makeList(Item item)
    {
        List<Item> items = new ArrayList<>();
        items.add(item);
        return items;
    }

    /**
     * Adds the downloaded new or in progress episodes to the end of the playlist
     *
     * @param context context
     * @param items   episodes to add
     */
    public void addPlayableItems(Context context, List<Item> items)
    {
        final List<Item> addableItems = new ArrayList<>();
        for (Item item : items)
        {
            // Only downloaded episodes that are new or in progress pass, so the DONE reset in add
            // never fires from this path.
            if (((item.getConsumedState() == Item.ConsumedStates.NEW) || (item.getConsumedState() == Item.ConsumedStates.IN_PROGRESS)) && (item.getState() == Item.States.DOWNLOADED))
            {
                addableItems.add(item);
            }
        }
        // Always appends at the end, whatever position the config holds, and shows a toast.
        add(context, addableItems, UserPlaylistConfig.EPISODE_ADD_POSITION_END, true);
    }

    /**
     * If the item's channel is selected, adds it at the configured position
     */
    public void addDownloadedEpisode(Context context, Item item)
    {
        UserPlaylistConfig userPlaylistConfig = getConfig();
        final ChannelSelector channelSelector = new ChannelSelector(userPlaylistConfig.getCategories(), true);
        if (channelSelector.isSelected(item.getChannel()))
        {
            // Uses the configured position, so a DISABLED config adds nothing here. No toast is
            // shown.
            add(context, makeList(item), getConfig().getAddPosition(), false);
        }
    }

    /**
     * Add items to the playlist
     */
    private void add(Context context, List<Item> itemsToAdd, int addPosition, boolean showProgressDialog)
    {
        int added = 0;
        String msgAudio = "";
        String msgAlready = "";
        for (Item item : itemsToAdd)
        {
            // The skip messages are plain flags, set once however many episodes they cover.
            if (item.getType() != Item.ItemTypes.AUDIO)
            {
                msgAudio = "\nSkipped non-audio episodes";
                continue;
            }
            if (getItems().contains(item))
            {
                msgAlready = "\nSkipped episodes already in the playlist";
                continue;
            }

            // Besides the UI, this matters because calculatePlaylist drops DONE items, so a
            // finished episode added unchanged would be pruned on the next calculation.
            if (item.getConsumedState() == Item.ConsumedStates.DONE)
            {
                // set item to in progress so it shows up in the UI
                RssManager.setConsumed(item, Item.ConsumedStates.IN_PROGRESS, true);
            }

            // add to the position in config
            int ins = addToPosition(context, getItems(), item, addPosition);
            added += ins;
        }
        // The save, the toast and the screen refresh all happen once per batch, not once per
        // episode.
        if (added > 0)
        {
            LOG.i(this, "Added " + added + " episodes to playlist " + getConfig().getDescription());

            savePlaylistToDatabase();

            if (showProgressDialog)
            {
                Toast.makeText(context, "Added " + added + " episodes to " + getConfig().getDescription() + msgAudio + msgAlready, Toast.LENGTH_SHORT).show();
            }

            final AudioList appActivity = AudioList.getInstance();
            appActivity.notifyAdapter();
        }
        else if (showProgressDialog)
        {
            Toast.makeText(context, "No episodes were added to the user playlist, none were downloaded and new or in progress" + msgAudio + msgAlready, Toast.LENGTH_LONG).show();
        }
    }
}
