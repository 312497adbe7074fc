/*
 * Switches a header between its default row and its multi-select row whenever the MultiSelector
 * notifies it, and refreshes the selection count on each event. The event's observable is read as
 * a Boolean that is true while multi-select mode is active.
 */
package com.welrifen.header;

import android.view.View;

import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.welrifen.util.AndroidUtil;

public class MultiSelectHeaderObserver implements Observer {

    private int resourceIdDefaultHeader;
	private int resourceIdMultiSelectHeader;
    private View view;

    public MultiSelectHeaderObserver(View view, int resourceIdDefaultHeader, int resourceIdMultiSelectHeader) {

        this.view = view;
        this.resourceIdDefaultHeader = resourceIdDefaultHeader;
        this.resourceIdMultiSelectHeader = resourceIdMultiSelectHeader;
    }

    @Override
    public void update(BaseEvent<?> event) {

        // The cast requires the observable to be a Boolean; any other type throws a
        // ClassCastException.
        boolean inMultiSelectMode = (Boolean) event.observable;
        AndroidUtil.setVisibility(view, resourceIdMultiSelectHeader, inMultiSelectMode);
        // The default row uses setVisibilityInvisible rather than setVisibility, unlike the
        // multi-select row.
        AndroidUtil.setVisibilityInvisible(view.findViewById(resourceIdDefaultHeader), !inMultiSelectMode);
        
		// The count is refreshed on every event, including when leaving multi-select mode.
		HeaderFeed.updateMultiSelectHeaderText(view);
    }
}
