/*
 * Snapshots an item's synchronizable state, keeping consumed state as its id and play mode as its
 * ordinal, and writes it back to items.
 */
package com.welrifen.sync;

import com.welrifen.core.item.Item;

import java.util.Date;

public class Episode {
    Date updateDateTime;
    String title;
    String guid;
    String link;
    int consumedState;
    int playPosition;
    boolean manuallyDownloaded;
    int playMode;

    public Episode(Item item) {
        title = item.getTitle();
        guid = item.getGuid();
        link = item.getLink();
        consumedState = item.getConsumedState().getId();
        playPosition = item.getPlayPosition();
        manuallyDownloaded = item.isManuallyDownloaded();
        playMode = item.getPlayMode().ordinal();
    }

    PojoComparer.CompareResult updateItemFields(Item item) {
        // Compares against a snapshot of the item taken before the overwrite below, so the result
        // lists what this call changes.
        PojoComparer.CompareResult compareResult = compareFields(new Episode(item));

        item.setTitle(title);
        item.setGuid(guid);
        item.setLink(link);
        item.setConsumedState(Item.ConsumedStates.getState(consumedState));
        item.setPlayPosition(playPosition);
        item.setManuallyDownloaded(manuallyDownloaded);
        // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
        item.setPlayMode(Item.PlayMode.values()[playMode]);

        return compareResult;
    }

    PojoComparer.CompareResult compareFields(Episode episode) {
        // Copying the timestamp into the argument keeps it from counting as a difference.
        episode.updateDateTime = updateDateTime;

        return PojoComparer.compare(this, episode);
    }

    void setUpdateDateTime() {
        updateDateTime = new Date();
    }
}
