/*
 * Serializable snapshot of a channel's settings plus an optional list of episode snapshots, built
 * from a local channel or item and written back onto one. Incoming feeds merge field by field,
 * episodes are replaced by identity, and channel updates report which settings differed.
 */
package com.welrifen.sync;

import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;
import com.google.gson.annotations.Since;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class Feed {
    String url = "";
    int maxEnclosuresToDownload = -1;
    int maxItemsToFetch = -1;
    int autoDeletePolicy = -1;
    int itemSortOrder = -1;
    String username = "";
    String password = "";
    int itemIdentifier = -1;
    boolean retainExpired = false;
    boolean makeFilenamesUnique = false;
    boolean fullFetch = false;
    boolean virtual = false;
    String nickname = "";
    long sortPosition = -1;
    /**
     * Gson skips this field when its builder is set to a version below 1.1.
     */
    @Since(1.1) // Only makes sense for Gson
    String customEnclosureDirectory = null;
    Date updateDateTime;
    boolean deleted = false;

    /**
     * Stays null until the first episode is added, and getEpisodes reports that null.
     */
    private List<Episode> episodes;

    Feed(Channel channel, boolean includeEpisodes) {
        url = channel.getUrl();
        maxEnclosuresToDownload = channel.getMaxEnclosuresToDownloadNoMapping();
        maxItemsToFetch = channel.getMaxItemsToFetchNoMapping();
        autoDeletePolicy = channel.getAutoDeletePolicyNoMapping();
        itemSortOrder = channel.getItemSortOrderNoMapping();
        username = channel.getUsername();
        password = channel.getPassword();
        itemIdentifier = channel.getItemIdentifier();
        // The channel's keep-pinned flag is carried in retainExpired and written back through
        // setRetainExpired.
        retainExpired = channel.isKeepPinned();
        makeFilenamesUnique = channel.isMakeFilenamesUnique();
        fullFetch = channel.isFullFetch();
        virtual = channel.isVirtual();
        nickname = channel.getNickname();
        sortPosition = channel.getSortPosition();
        // Reads from the channel's image object, so the channel must have an image.
        customEnclosureDirectory = channel.getImage().getCustomEnclosureDirectory();

        if ( includeEpisodes) {
            for (Item item : channel.getItems()) {
                addEpisode(new Episode(item));
            }
        }
    }

    Feed(Channel channel) {
       this(channel, false); 
    }

    /**
     * Holds the channel settings and only this item's episode, not the rest of the channel.
     */
    Feed(Item item) {
        this(item.getChannel());
        addEpisode(new Episode(item));
    }

    List<Episode> getEpisodes() {
        // Callers get a read-only view; changes must go through addEpisode or the remove methods.
        return episodes==null?null:Collections.unmodifiableList(episodes);
    }

    void addEpisode(Episode episode) {
        if (episodes == null) {
            episodes =  new ArrayList<Episode>();
        }
        episodes.add(episode);
        // Every added episode is stamped with the current time, replacing any time it carried.
        episode.setUpdateDateTime();
    }

    PojoComparer.CompareResult updateChannelFields(Channel channelDestination) {
        // Compares with a snapshot of the destination before overwriting it, so the result lists
        // what this call changes.
        PojoComparer.CompareResult compareResult = compareFields(this, new Feed(channelDestination));

        channelDestination.setUrl(url);
        channelDestination.setMaxEnclosuresToDownload(maxEnclosuresToDownload);
        channelDestination.setMaxItemsToFetch(maxItemsToFetch);
        channelDestination.setAutoDeletePolicy(autoDeletePolicy);
        channelDestination.setItemSortOrder(itemSortOrder);
        channelDestination.setUsername(username);
        channelDestination.setPassword(password);
        channelDestination.setItemIdentifier(itemIdentifier);
        channelDestination.setRetainExpired(retainExpired);
        channelDestination.setMakeFilenamesUnique(makeFilenamesUnique);
        channelDestination.setFullFetch(fullFetch);
        channelDestination.setVirtual(virtual);
        channelDestination.setNickname(nickname);
        channelDestination.setSortPosition(sortPosition);

        // A null directory leaves the channel's current directory untouched.
        if (customEnclosureDirectory != null) {
            channelDestination.getImage().setCustomEnclosureDirectory(customEnclosureDirectory);
        }

        return compareResult;
    }

    void clearEpisodes() {
        if (episodes != null) {
            episodes.clear();
        }
    }

    private PojoComparer.CompareResult compareFields(Feed source, Feed feedDestination) {
        // Sharing the timestamp keeps it out of the comparison.
        feedDestination.updateDateTime = updateDateTime;

        PojoComparer.CompareResult compareResult = PojoComparer.compare(source, feedDestination);

        return compareResult;
    }

    /**
     * Serializes this feed, episodes included, with the shared Gson builder.
     */
    String toJson() {
        return GsonHelper.getBuilder().toJson(this);
    }

    /**
     * Copies settings including the deleted flag, but neither episodes nor updateDateTime; a null
     * directory keeps the current one.
     */
    void updateFields(Feed updateFeed) {
        url = updateFeed.url;
        maxEnclosuresToDownload=updateFeed.maxEnclosuresToDownload;
        maxItemsToFetch = updateFeed.maxItemsToFetch;
        autoDeletePolicy = updateFeed.autoDeletePolicy;
        itemSortOrder = updateFeed.itemSortOrder;
        username = updateFeed.username;
        password = updateFeed.password;
        itemIdentifier = updateFeed.itemIdentifier;
        retainExpired = updateFeed.retainExpired;
        makeFilenamesUnique = updateFeed.makeFilenamesUnique;
        fullFetch = updateFeed.fullFetch;
        virtual = updateFeed.virtual;
        nickname = updateFeed.nickname;
        deleted = updateFeed.deleted;
        sortPosition = updateFeed.sortPosition;
        if (updateFeed.customEnclosureDirectory != null) {
            customEnclosureDirectory = updateFeed.customEnclosureDirectory;
        }
    }

    void setUpdateDateTime() {
        updateDateTime = new Date();
    }

    /**
     * A null list changes nothing.
     */
    void updateEpisodes(List<Episode> newEpisodes) {
        if (newEpisodes != null) {
            for (Episode newEpisode : newEpisodes) {
                Episode existingEpisode = findEpisode(newEpisode);

                if (existingEpisode==null) {
                    addEpisode(newEpisode);
                } else {
                    // Replacing removes the old entry and appends the new one, so updated episodes
                    // move to the end with a fresh time.
                    episodes.remove(existingEpisode);
                    addEpisode(newEpisode);
                }
            }

        }
    }

    Episode findEpisode(Episode episodeToFind) {
        Episode returnValue = null;

        if (getEpisodes() != null) {
            for (Episode episode : episodes) {
                // itemIdentifier picks the key: 0 compares titles, 3 guids, 1 links; any other
                // value matches nothing, so updateEpisodes appends every episode.
                if ((itemIdentifier == 0 && episode.title.equals(episodeToFind.title))
                        || itemIdentifier == 3 && (episode.guid.equals(episodeToFind.guid))
                        || itemIdentifier == 1 && episode.link.equals(episodeToFind.link)) {
                    returnValue = episode;
                    break;
                }
            }
        }

        return returnValue;
    }

    /**
     * Both removers need an episode list to exist, and only addEpisode creates it.
     */
    boolean removeEpisode(Episode episode) {
        return episodes.remove(episode);
    }

    boolean removeEpisodes(Collection<Episode> episodes) {
        return this.episodes.removeAll(episodes);
    }
}
