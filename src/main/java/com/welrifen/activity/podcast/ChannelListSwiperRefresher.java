/*
 * Connects pull-to-refresh on the feed list to the channel fetcher thread and hides refresh
 * indicator views when the fragment pauses. Each refresh gesture registers a one-shot observer on
 * the fetcher thread before starting the fetch, and that observer stops the spinner and
 * unregisters itself on the first update that finds the thread idle.
 */
package com.welrifen.activity.podcast;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrifen.core.RssManager;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.welrifen.themes.Themes;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class ChannelListSwiperRefresher {
    public void wireUp(View view) {
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        final SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Observer navigationEntryRefresh = new Observer() {
                    @Override
                    public void update(BaseEvent<?> event) {
                        //if the task is not busy, then it is done processing and we can
                        //stop the refresh indicator and remove our observer.
                        if (!RssManager.getChannelFetcherThread().isBusy()) {
                            swipeLayout.setRefreshing(false);
                            RssManager.getChannelFetcherThread().removeObserver(this);
                        }
                    }
                };
                // Added before the refresh starts so an update fired as soon as the fetch begins
                // is not missed.
                RssManager.getChannelFetcherThread().addObserver(navigationEntryRefresh);
                RssManager.refreshChannels(true, swipeLayout);
            }
        };

        swipeLayout.setOnRefreshListener(listener);

        Themes.SwipeRefresher.applySwipeRefresherTheme(swipeLayout);
    }

    /**
     * Hides each direct ImageView child of the swipe container; other children keep their
     * visibility.
     */
    public void dismissRefresher(View view) {
        ViewGroup swipeContainer = (ViewGroup) view.findViewById(R.id.swipe_container);

        for (int i = 0; i < swipeContainer.getChildCount(); i++) {
            View child = swipeContainer.getChildAt(i);
            if (child instanceof ImageView) {
                child.setVisibility(View.GONE);
            }
        }
    }
}
