/*
 * Ties list scrolling to the pause state of the shared image loader.
 */
package com.welrifen.util;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class ImageLoaderUtil {

    /**
     * Prevents image loads during a listview fling.
     */
    public void preventLoadDuringFling(AbsListView listView) {
        // The flags keep loads running during ordinary scrolling and pause them only while
        // flinging. Setting this listener replaces any scroll listener the list already had.
        final PauseOnScrollListener listener =
            new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
        listView.setOnScrollListener(listener);
    }
}
