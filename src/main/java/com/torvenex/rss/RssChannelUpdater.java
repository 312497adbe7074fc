package com.torvenex.rss;

import com.torvenex.android.util.LOG;
import com.torvenex.rss.item.RssItem;
import com.torvenex.rss.item.RssItemFinder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Update a channel with another, retaining items that are the same.
 */
public class RssChannelUpdater {

    public static final String MESSAGE_FEED_ON_PHONE_IS_NEWER = "Feed on phone is newer";

    public static final String MESSAGE_FEED_HAS_NO_ITEMS_SKIPPING_UPDATE = "Feed has no episodes, skipping update";

    /**
     * Shared static SimpleDateFormat, which is not thread-safe; concurrent updates of different
     * channels can use it at once.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
    
    /**
     * Stays "Unknown" until updateChannel has run once.
     */
    private String updateDescription = "Unknown";

    /** Keep track of the items added. */
    private List<RssItem> itemsAdded = new ArrayList<RssItem>();

    /**
     * @return the items that got added.
     */
    List<RssItem> getItemsAdded() {
        // Read-only view; it still reflects later additions made by this updater.
        return Collections.unmodifiableList(itemsAdded);
    }
    
    /**
     * @return an update description.
     */
    public String getUpdateDescription() {
        return updateDescription;
    }
    
    /**
     * Update a channel (our existing one) with a fresh one (retrieved from the server).     
     *      
     * @param existingChannel channel on the phone.
     * @param freshChannel fetched from the server.
     * 
     * @return true if the channel was successfully updated.
     */
    public boolean updateChannel(RssChannel existingChannel, RssChannel freshChannel) {
        boolean result = false;
        
        // A fresh feed older than the one on the phone is ignored entirely, so nothing on the
        // existing channel changes.
        if (freshChannel.isPublishedBefore(existingChannel)) {
            updateDescription = MESSAGE_FEED_ON_PHONE_IS_NEWER;
        } else if (freshChannel.getItems().size() == 0) {
            updateDescription = MESSAGE_FEED_HAS_NO_ITEMS_SKIPPING_UPDATE;            
        } else {        
            // Every change to the existing channel happens under its lock, so other code that also
            // locks on the channel sees either the old or the fully updated state.
            synchronized(existingChannel) {
                existingChannel.setTitle(freshChannel.getTitle());
                existingChannel.setLink(freshChannel.getLink());
                existingChannel.setDescription(freshChannel.getDescription());
                existingChannel.setPubDate(freshChannel.getPubDate());
                existingChannel.getImage().setImageUrl(freshChannel.getImage().getImageUrl());
                

                // remove old stuff
                ArrayList<RssItem> itemsToRemove = new ArrayList<RssItem>();
                for (RssItem item : existingChannel.getItems()) { 
                    // Matching uses the channel's own item identifier, so the same pair of items
                    // can match or not depending on that setting.
                    RssItem freshItem = new RssItemFinder().findExistingItem(freshChannel, item, existingChannel.getItemIdentifier());
                    if (freshItem == null) {
                        // With retain-expired set, vanished items stay in the list and are only
                        // flagged; otherwise they are dropped.
                        if (existingChannel.isRetainExpired()) {
                            item.setExpired(true);
                        } else {
                            if (!existingChannel.isVirtual()) {
                                // only delete the enclosure for real feeds, virtual feed files belong to the user
                            	try {
	                                if (item.deleteEnclosure("Item is expired")) {
                                        LOG.i(this, "Deleted expired item: " + item.getFilename());
                                    }
                            	} catch (Exception e) {
                            	}
                            }
                            itemsToRemove.add(item);
                        }
                    } else {
                        item.updateWith(freshItem);
                    }
                }
                
                for(RssItem item : itemsToRemove) {
                    existingChannel.getItems().remove(item);
                }

                // add in new stuff here
                for (int i=freshChannel.getItems().size()-1; i>=0; i--) {
                    RssItem item = freshChannel.getItems().elementAt(i);

                    // see if we already have it
                    // pass in the channel it identifier so it is only compared by that one item if it is set.
                    RssItem existingItem = new RssItemFinder().findExistingItem(existingChannel, item, existingChannel.getItemIdentifier());
                    if (existingItem == null) {
                        existingChannel.getItems().add(0, item);

                        itemsAdded.add(item);
                    }
                }
                
                // A custom sort order always re-sorts; otherwise a sort happens only when a
                // one-time sort is flagged.
                if (existingChannel.hasCustomItemSortOrder()) {
                    existingChannel.sortItems();
                } else {
                    if (existingChannel.isOneTimeSortNeeded()) {
                        existingChannel.sortItemsOneTimeDescending();
                    }
                }

                // Runs after all additions, so items copied over from the fresh channel are also
                // assigned to this channel.
                existingChannel.assignItemsToChannel();
                
                // First update of a newly created channel only; the flag is cleared before the
                // recursive call below, so the recursion does not repeat this block.
                if (existingChannel.isJustCreated()) {
                    existingChannel.setJustCreated(false);

                    // reset itemIdentifier to TITLE if there are no GUIDs.
                    if (!freshChannel.hasGuids()) {
                        // Identifier 0 is the title identifier, as the comment above says.
                        existingChannel.setItemIdentifier(0);
                        // update again with the new identifier to remove dups
                        updateChannel(existingChannel, freshChannel);
                    }
                                        
                    // mark every item except the first one as done
                    for (RssItem item : existingChannel.getItems()) {                                            
                        // indexOf returns the first equal element, so an item equal to the first
                        // one is also treated as first.
                        int index = existingChannel.getItems().indexOf(item);
                        if (index != 0) {
                            item.setConsumedState(RssItem.ConsumedStates.DONE);
                        }
                    }
                }
                
                // clear errors and so we may retry
                for (RssItem item : existingChannel.getItems()) {                                            
                    item.updateErrorState();
                }
                // Records the time of the update as a formatted string, not a Date.
                existingChannel.setLastUpdated(sdf.format(new Date()));

                existingChannel.onUpdate();    
                
                updateDescription = "Updated";
                result = true;
            }            
        }
        
        // False when the update was skipped; getUpdateDescription then gives the reason.
        return result;
    }
    
}
