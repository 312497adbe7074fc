/*
 * Builds a feed from the files found under a channel's enclosure directory, one item per file,
 * with its path relative to that directory as both title and enclosure URL. The scanned channel is
 * merged into the stored channel through ChannelUpdater, whose update description becomes the
 * return value, and the stored items are then re-sorted by the channel's sort order. If the
 * directory still does not exist after trying to create it, the stored items are cleared and a
 * fixed message is returned instead.
 */
package com.welrifen.core.updater;

import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemVirtualComparator;
import com.welrifen.sync.FeedSynchronizer;
import com.welrifen.util.LOG;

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
 * Fetch channel contents from a given virtual directory.
 */
public class VirtualChannelFetcher implements IChannelFetcher {
    static final String DIRECTORY_DOES_NOT_EXIST = "Directory does not exist";

    @Override
    public String fetchChannel(Channel channel) throws MalformedURLException {
        RssManager.notifyAdapters(1);

        new MediaScanEnabler(channel.getImage().getEnclosureDirectory())
                .setEnabled(RssManager.isEnableMediaScan());

        /* Create the virtual channel */
        Channel freshChannel = new Channel();
        freshChannel.setTitle("Virtual feed");

        /* Find all files under the directory */
        File rootDirectory = new File(channel.getImage().getEnclosureDirectory());
        // The root length is used to cut the root prefix and one separator from each absolute
        // path, so root "/m/v" (length 4) and file "/m/v/a/b.mp3" give "a/b.mp3".
        int rootDirectoryLength = rootDirectory.getAbsolutePath().length();

        String updateDescription = null;
        // The directory is created before the check, so the else branch runs only when it neither
        // existed nor could be made.
        rootDirectory.mkdirs();
        if (isDirectoryValid(rootDirectory))
        {
            // Skip hidden files (names starting with a dot)
            IOFileFilter notHiddenFileFilter = new NotFileFilter(FileFilterUtils.prefixFileFilter("."));
            // TrueFileFilter as the directory filter makes the scan recurse into every
            // subdirectory, so nested files become items too; the dot-prefix filter applies only
            // to file names.
            Collection<File> files = FileUtils.listFiles(rootDirectory, notHiddenFileFilter,
                                                         TrueFileFilter.INSTANCE);
            for (File file : files)
            {
                /* Convert to the relative file name */
                String filename = file.getAbsolutePath().substring(rootDirectoryLength + 1,
                                                                   file.getAbsolutePath().length());

                // Create a virtual item for it
                Item item = new Item();
                item.setTitle(filename);
                item.setEnclosureUrl(filename);
                freshChannel.getItems().add(item);
            }

            // Virtual feeds identify items by title (0)
            if (channel.getItemIdentifier() != 0)
            {
                LOG.e(this, "Virtual feed item identifier set to: "
                            + channel.getItemIdentifier() + ", setting it back to title");
                channel.setItemIdentifier(0);
                // Queues the corrected channel so that the identifier reset is synchronized as
                // well.
                FeedSynchronizer.getInstance().addPendingFeedChange(channel, false);
            }

            /* Compare against the channel list */
            ChannelUpdater rcu = new ChannelUpdater();
            // Merges the freshly scanned items into the stored channel; the description it builds
            // is read after sorting.
            rcu.updateChannel(channel, freshChannel, true);

            /* Re-sort the channel list */
            Collections.sort(channel.getItems(), new ItemVirtualComparator(channel.getItemSortOrder()));
            updateDescription = rcu.getUpdateDescription();
        } else
        {
            // With no directory there are no files, so the feed is emptied.
            channel.getItems().clear();
            updateDescription = DIRECTORY_DOES_NOT_EXIST;
        }

        return updateDescription;
    }

    boolean isDirectoryValid(File rootDirectory)
    {
        // Only existence is tested, not whether the path is a directory.
        return rootDirectory.exists();
    }

    @Override
    public List<Item> getItemsAdded() {
        // A new empty list is returned on every call, so no added items are reported for this kind
        // of feed.
        return new ArrayList<Item>();
    }

}
