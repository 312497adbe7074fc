/*
 * Builds a channel from the files stored under a virtual channel's enclosure directory and merges
 * it into that channel. fetchChannel lists every non-hidden file beneath the directory and turns
 * each relative path into an item whose title and enclosure URL are that path. It hands the result
 * to RssChannelUpdater, which updates matching items and adds new ones, then re-sorts the merged
 * list and returns the updater's description. When the directory does not exist, the channel's
 * items are cleared instead.
 */
package com.torvenex.rss;

import com.torvenex.android.welrifen.sync.FeedSynchronizer;
import com.torvenex.android.util.LOG;
import com.torvenex.android.util.MediaScanEnabler;
import com.torvenex.rss.item.RssItem;
import com.torvenex.rss.item.RssItemVirtualComparator;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

/**
 * Gets the items in a directory as a RssChannel.
 * 
 */
public class VirtualRssChannelFetcher implements IChannelFetcher {

    static final String DIRECTORY_DOES_NOT_EXIST = "Directory does not exist";

    /** 
     * @return directory contents as a channel
     */
    @Override
    public String fetchChannel(RssChannel channel) throws MalformedURLException {
        // let the user know we're refreshing
        RssManager.notifyAdapters(1);

        new MediaScanEnabler(channel.getImage().getEnclosureDirectory())
        .setEnabled(RssManager.isEnableMediaScan());

        RssChannel freshChannel = new RssChannel();
        freshChannel.setTitle("Virtual feed");
        
        File rootDirectory = new File(channel.getImage().getEnclosureDirectory());
        int rootDirectoryLength = rootDirectory.getAbsolutePath().length();
        // The directory is created before the existence check, so the invalid branch is reached
        // only if it still does not exist after mkdirs.
        rootDirectory.mkdirs();
        
        String updateDescription;
        if (isDirectoryValid(rootDirectory)) {
            IOFileFilter notHiddenFileFilter = new NotFileFilter(FileFilterUtils.prefixFileFilter("."));
            Collection<File> c = FileUtils.listFiles(rootDirectory, notHiddenFileFilter, TrueFileFilter.INSTANCE);
            
            for (File file : c) {
                // This strips the root path and its separator: with root /data/feed (length 10),
                // the file /data/feed/a/b.mp3 becomes a/b.mp3.
                String filename = file.getAbsolutePath().substring(rootDirectoryLength + 1, file.getAbsolutePath().length());
                RssItem item = new RssItem();
                
                item.setTitle(filename);
                item.setEnclosureUrl(filename);
                
                freshChannel.getItems().add(item);
            }
            
            // virtual feeds are always identified by title
            if (channel.getItemIdentifier() != 0) {
                LOG.e(this, "Virtual feed item identifier set to: " + channel.getItemIdentifier()
                        + ", setting it back to title");
                // Each item's title is its relative path, so matching by title lets files already
                // in the channel be updated rather than added again. The change is also queued for
                // sync.
                channel.setItemIdentifier(0);
                FeedSynchronizer.getInstance().addPendingFeedChange(channel, false);
            }
            
            RssChannelUpdater rcu = new RssChannelUpdater();
            // An empty directory gives a fresh channel with no items, which the updater skips, so
            // the existing items are kept.
            rcu.updateChannel(channel, freshChannel);
            
            // keep sort order below updateChannel since that will read it
            Collections.sort(channel.getItems(), new RssItemVirtualComparator(channel.getItemSortOrder()));
            
            updateDescription = rcu.getUpdateDescription();
        } else {
            channel.getItems().clear();
            updateDescription = DIRECTORY_DOES_NOT_EXIST;
        }
        
        return updateDescription;
    }
    
    boolean isDirectoryValid(File rootDirectory) {
        return rootDirectory.exists();
    }
    
    
    /**
     * Override this since we don't have any updates
     */
    @Override
	public List<RssItem> getItemsAdded() {
		// This returns a new empty list on each call, not the items the updater added.
		return new ArrayList<RssItem>();
	}        
}
