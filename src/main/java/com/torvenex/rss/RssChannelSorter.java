package com.torvenex.rss;

import com.torvenex.rss.item.RssItem;
import com.torvenex.util.LogEvent;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts a channel.
 */
public class RssChannelSorter {

    /**
     * Sort a list of RssItems.
     * 
     * @param items RSS items.
     * @param comparator Comparator to use.
     */
    public static void sort(List<RssItem> items, Comparator<RssItem> comparator) {
        LogEvent le = new LogEvent(RssChannelSorter.class, "Sorting channel with " + items.size() + " episodes");
        try {
            // Any exception from the comparator or the sort is only logged, so the list may be
            // left partly sorted and the caller is never told.
            Collections.sort(items, comparator);
        } catch (Exception e) {
            le.append("Exception sorting" + e.toString());
        }
        // Runs on both the success and failure paths, so the log event is always closed.
        le.finish();
    }    
}
