/*
 * Shows the subscribed feeds in a RecyclerView backed by the shared channel list adapter that
 * RssManager holds. onCreateView must run before onResume, which rebuilds the RecyclerView
 * adapter, restores the scroll position, wires pull-to-refresh and the empty-list message, and
 * starts listening for filter changes; onPause undoes each of these. Filter changes reach the
 * parent through fragmentChangeObservers. The hosting activity must implement
 * FeedViewHolder.IFeedSelected and Tabs.ITabChangedListener for the casts to succeed.
 */
package com.welrifen.activity.podcast;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.welrifen.activity.tabs.IHeader;
import com.welrifen.activity.tabs.IHeaderInfo;
import com.welrifen.activity.tabs.IStatefulFragment;
import com.welrifen.activity.tabs.Tabs;
import com.welrifen.core.Flurry;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.feed.ChannelActions;
import com.welrifen.core.feed.ChannelMenuBuilder;
import com.welrifen.core.feed.FeedViewHolder;
import com.welrifen.core.feed.facade.FeedListFacade;
import com.welrifen.menus.MenuBuilder;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.welrifen.observers.Observers;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.Constants;
import com.welrifen.util.EmptyAdapterMessageDisplayer;
import com.welrifen.util.LOG;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class ChannelListFragment extends Fragment implements IHeader, IStatefulFragment, IFragmentChangeObservers, Constants {
    private static final String NO_ROWS_MESSAGE = "There are no feeds to display.\n\nEither you are not subscribed to any feeds\n\nOR\n\nThe feed filter above is enabled and no feeds meet the filter criteria.";
    /**
     * Static, so one value is shared by all instances; set through setSelectedChannel and passed
     * unchanged, possibly null, to the activity when the tab is selected.
     */
    private static Channel selectedChannel = null;
    /**
     * Static so the scroll offset outlives a recreated fragment: onPause stores the first visible
     * row and reconfigureAdapter scrolls back to it, starting at the top (0) before any pause.
     */
    private static int currentListPosition = 0;
    private ChannelListAdapter listAdapter;
    private RecyclerView recyclerView;
    private View view;

    private IHeaderInfo headerInfo = new ChannelListFragmentHeaderInfo();
    private ChannelListSwiperRefresher channelSwipeRefresher = new ChannelListSwiperRefresher();

    private EmptyAdapterMessageDisplayer adapterEmptyObserver = new EmptyAdapterMessageDisplayer();
    private boolean selected = false;
    /**
     * Registered in onResume and removed in onPause, so filter changes are forwarded only while
     * the fragment is resumed, always as a null event.
     */
    private Observer feedFilterChangedObserver = new Observer() {
        @Override
        public void update(BaseEvent<?> event) {
            fragmentChangeObservers.notifyObservers(null);
        }
    };
    Observers fragmentChangeObservers = new Observers<>("ChannelListFragmentChange");

    public static void setSelectedChannel(Channel selectedChannel) {
        ChannelListFragment.selectedChannel = selectedChannel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container's context is used, so container must be non-null; the view is inflated
        // without a parent and returned for the framework to attach.
        view = AndroidUtil.inflateLayout(container.getContext(), null, R.layout.feed_list);

        recyclerView = (RecyclerView) view.findViewById(R.id.ChannelList);

        return view;
    }

    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        reconfigureAdapter();

        channelSwipeRefresher.wireUp(view);

        ChannelFragmentManager.onResume(getActivity(), getView(), getFragmentManager());
        RssManager.getChannelListAdapter().getFilterChangedObservers().add(feedFilterChangedObserver);
    }

    /**
     * configureAdapter must run first because it sets listAdapter and installs a new RecyclerView
     * adapter; the empty-view helper is then bound and registered so it reacts to later data
     * changes.
     */
    public void reconfigureAdapter() {
        configureAdapter();
        getLayoutManager().scrollToPosition(currentListPosition);
        adapterEmptyObserver.bindViews(this.getView(), listAdapter.getChannelAdapter(), R.id.emptyview, R.id.swipe_container, R.id.EmptyViewText, NO_ROWS_MESSAGE);
        listAdapter.getChannelAdapter().registerAdapterDataObserver(adapterEmptyObserver);
    }

    private void configureAdapter() {
        if (RssManager.getChannelListAdapter() != null) {

            this.listAdapter = RssManager.getChannelListAdapter();

            // wireUp creates a fresh ChannelAdapter over the shared list adapter on each call,
            // applying the current layout style.
            RecyclerHelperChannel.wireUp(getRecyclerView(), (ChannelListAdapter) getListAdapter(), FeedListFacade.getProvider());

            listAdapter.getChannelAdapter().feedSelectedListener = (FeedViewHolder.IFeedSelected) getActivity();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Read before anything is detached so the next reconfigureAdapter returns to this row.
        currentListPosition = getLayoutManager().findFirstVisibleItemPosition();
        ChannelFragmentManager.onPause(getActivity(), getFragmentManager());
        RssManager.getChannelListAdapter().getFilterChangedObservers().remove(feedFilterChangedObserver);
        channelSwipeRefresher.dismissRefresher(view);

        // Balances the registration made in reconfigureAdapter.
        listAdapter.getChannelAdapter().unregisterAdapterDataObserver(adapterEmptyObserver);
    }

    private LinearLayoutManager getLayoutManager() {
        return (LinearLayoutManager) this.recyclerView.getLayoutManager();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Only items MenuBuilder.isFeedId accepts are handled, acting on the channel
        // ChannelMenuBuilder recorded for the context menu; returning false lets Android offer the
        // item elsewhere.
        return (MenuBuilder.isFeedId(menuItem)) ? ChannelActions.doAction(menuItem.getItemId(), ChannelMenuBuilder.channelSelectedInContextMenu, getActivity()) : false;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public Observers getFragmentChangeObservers() {
        return fragmentChangeObservers;
    }

    @Override
    public void onSelected() {
        // When the fragment is detached, onSelected only logs, so no header update or feed
        // selection happens.
        if (getActivity() == null) {
            Flurry.onEvent("Can remove if it never happens");
            LOG.w(this, "getActivity() is null, skipping onSelected()");
            return;
        }

        Tabs.ITabChangedListener tabChangedListener = (Tabs.ITabChangedListener) getActivity();
        tabChangedListener.onTabChanged(this, headerInfo);

        selectCurrentFeed();
    }

    private void selectCurrentFeed() {
        final FeedViewHolder.IFeedSelected listener = (FeedViewHolder.IFeedSelected) getActivity();
        // Null when detached, and then nothing is reported. The Handler is bound to the calling
        // thread's looper, so the listener runs after the current message finishes rather than
        // inside onSelected.
        if (listener != null) {
            // Report the selected feed from a posted message rather than directly
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    listener.onSelected(selectedChannel, false);

                }
            }.sendEmptyMessage(0);
        }
    }

    @Override
    public void onDeselected() {
    }

    private ListAdapter getListAdapter() {
        return this.listAdapter;
    }

    @Override
    public IHeaderInfo getHeaderInfo() {
        return headerInfo;
    }
}
