/*
 * Orders episodes by update time, oldest first; ObjectUtils places a null time before any date.
 */
package com.welrifen.sync;

import java.util.Comparator;

import org.apache.commons.lang.ObjectUtils;

class EpisodeComparator implements Comparator<Episode> {
    @Override
    public int compare(Episode episode1, Episode episode2) {
        return ObjectUtils.compare(episode1.updateDateTime, episode2.updateDateTime);
    }
}
