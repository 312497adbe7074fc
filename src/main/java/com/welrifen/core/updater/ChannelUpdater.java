/*
 * Merges a freshly parsed copy of a channel into the stored one. updateChannel skips the merge
 * when the fresh feed is older, or empty unless empty is allowed, and records why in
 * updateDescription. Otherwise, under the stored channel's lock, it copies header fields, drops or
 * pins items missing from the fresh feed, updates matching ones, prepends new ones, sorts, runs
 * post-processors with the added items and stamps the update time. getUpdateDescription and
 * getItemsAdded report the outcome afterwards.
 */
package com.welrifen.core.updater;

import com.welrifen.core.Flurry;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemFinder;
import com.welrifen.core.item.ItemList;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.util.LOG;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class ChannelUpdater {
    public static final String MESSAGE_FEED_ON_PHONE_IS_NEWER = "feed on phone is newer";
    public static final String MESSAGE_FEED_HAS_NO_ITEMS_SKIPPING_UPDATE = "feed has no episodes";
    public static final String MESSAGE_UPDATED = "Updated";
    /**
     * Uses the US locale so day and month names stay English whatever the device locale; the
     * result is the last-updated text later shown as a relative time.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US); 
    /**
     * Stays "Unknown" until updateChannel has run on this instance.
     */
    private String updateDescription = "Unknown";
    /**
     * A field, not a local, so repeated updateChannel calls on one instance keep adding to it.
     */
    private ItemList itemsAdded = new ItemList();
        
    public ChannelUpdater() {
    }
    
    public ItemList getItemsAdded() {
        return (ItemList) itemsAdded.clone();
    }
    
    public String getUpdateDescription() {
        return updateDescription;
    }
        
    public boolean updateChannel(Channel existingChannel, Channel freshChannel, boolean allowUpdatingWithEmptyChannel) {
        boolean updated = false;
    
        // An older feed is rejected even if it has items. The empty check applies only when empty
        // updates are not allowed.
        if (freshChannel.isPublishedBefore(existingChannel)) {
            updateDescription = MESSAGE_FEED_ON_PHONE_IS_NEWER;
        } else if (!allowUpdatingWithEmptyChannel && freshChannel.getItems().size() == 0) {
            updateDescription = MESSAGE_FEED_HAS_NO_ITEMS_SKIPPING_UPDATE;
        } else {
            synchronized(existingChannel) {                                
                existingChannel.setTitle(freshChannel.getTitle());
                existingChannel.setLink(freshChannel.getLink());
                existingChannel.setDescription(freshChannel.getDescription());
                existingChannel.setPubDate(freshChannel.getPubDate());            
                existingChannel.getImage().setImageUrl(freshChannel.getImage().getImageUrl());
                
                ArrayList<Item> itemsToRemove = new ArrayList<Item>();
                // An item missing from the fresh feed is pinned if the channel keeps pinned items.
                // Otherwise it is kept if it is playing, or else its enclosure is deleted (only
                // for non-virtual channels) and it is marked for removal. Removal waits until
                // after the loop so the list is not changed while it is being iterated.
                for (Item item : existingChannel.getItems()) {
                    Item freshItem = new ItemFinder().findExistingItem(freshChannel, item, existingChannel.getItemIdentifier()); 
                    if (freshItem == null) {                                                    
                        if (existingChannel.isKeepPinned()) {
                            item.setPinned(true);
                        } else {
                            if (isItemCurrentlyPlaying(item)) {
                                LOG.i(this, "Skipping delete of episode currently loaded into player");
                                Flurry.onEvent("Skipping delete of current episode");
                                // The playing item is neither deleted nor removed, so it stays
                                // until a later update finds it no longer playing.
                                continue;
                            }
                            
                            if (!existingChannel.isVirtual()) {
                                try {
                                    if (item.deleteEnclosure("Item is expired")) {
                                        LOG.i(this, "Deleted expired item: " + item.getFilename());
                                    }
                                } catch (Exception e) {
                                    // ignore
                                }
                            }
                            itemsToRemove.add(item);
                        }
                    } else {
                        item.updateWith(freshItem);
                    }
                }            
                
                Iterator<Item> iter = itemsToRemove.iterator();
                while (iter.hasNext()) {
                    Item item = iter.next();
                    existingChannel.getItems().remove(item);
                }
                
                // Walks the fresh items from last to first and inserts each new one at index 0, so
                // new items keep the fresh feed's order at the top. For example, with fresh items
                // A, B, C where B and C are new, C goes in first, then B ahead of it, giving B, C,
                // then the old items.
                for (int i = freshChannel.getItems().size()-1; i>=0; i--) {
                    Item item = freshChannel.getItems().get(i);
                    Item existingItem = new ItemFinder().findExistingItem(existingChannel, item, existingChannel.getItemIdentifier());
                    if (existingItem == null) {
                        existingChannel.getItems().add(0, item);
                        itemsAdded.add(item);
                    }
                }            
                
                // A custom sort order takes priority over the one-time descending sort.
                if (existingChannel.hasCustomItemSortOrder()) {
                    existingChannel.sortItems();
                } 
                else if (existingChannel.isOneTimeSortNeeded()) {
                    existingChannel.sortItemsOneTimeDescending();
                }
                
                existingChannel.assignItemsToChannel();                            
                // Post-processors receive this updater, both channels and the added items after
                // sorting and assignment, so they see the final item list.
                existingChannel.getUpdatePostProcessors().doPostProcessing(this, existingChannel, freshChannel, itemsAdded);
                
                iter = existingChannel.getItems().iterator();
                while (iter.hasNext()) {
                    Item item = iter.next();
                    // Runs after the post-processors, so every item's error state reflects their
                    // changes.
                    item.updateErrorState();
                }
                
                existingChannel.setLastUpdated(sdf.format(new Date()));
                existingChannel.onUpdate();
                
                updateDescription = MESSAGE_UPDATED;
                updated = true;
            }
        }
        return updated;
    }
    
    boolean isItemCurrentlyPlaying(Item item) {
        // Nothing loaded in the player gives null, so no item counts as playing.
        Item currentItem = MediaPlayerController.instance().getCurrentItem();
        return currentItem != null && currentItem.equals(item);
    }        
}
