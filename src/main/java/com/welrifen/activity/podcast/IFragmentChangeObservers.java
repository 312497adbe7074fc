package com.welrifen.activity.podcast;

import com.welrifen.observers.Observers;

/**
 * A parent activity can register observers on an IFragmentChangeObservers.
 */
public interface IFragmentChangeObservers {
    /**
     * The implementer's observers are notified when the fragment's content changes, for example on
     * a filter change.
     */
    Observers getFragmentChangeObservers();
}
