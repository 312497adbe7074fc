/*
 * Holds the full channel list together with a filtered copy, and shows list views only the
 * filtered copy. The active FeedFilter fills filtered from channels in onChanged, so add and
 * removeChannel change only the full list until onChanged runs. applyFilter saves the chosen
 * filter value, refilters and then notifies its observers. notifyDataSetChanged also passes the
 * change on to an attached ChannelAdapter.
 */
package com.welrifen.activity.podcast;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.welrifen.activity.podcast.filter.FeedFilter;
import com.welrifen.activity.podcast.filter.NullFeedFilter;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.feed.ChannelList;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observers;
import com.welrifen.util.Constants;
import com.welrifen.util.PreferenceUtil;

public class ChannelListAdapter extends BaseAdapter implements ListAdapter, Constants {

    private ChannelList channels = new ChannelList();
    private ChannelList filtered = new ChannelList();
    /**
     * Starts as NullFeedFilter, which isFiltered treats as having no filter.
     */
    private FeedFilter feedFilter = new NullFeedFilter();
    private ChannelAdapter channelAdapter;
    private Observers<BaseEvent<ChannelListAdapter>> filterChangedObservers = new Observers<>("FeedFilterChanged");

    @SuppressWarnings("UnusedDeclaration")
    public void setChannelAdapter(ChannelAdapter channelAdapter) {
        this.channelAdapter = channelAdapter;
    }

    @SuppressWarnings("UnusedDeclaration")
    public ChannelAdapter getChannelAdapter() {
        return channelAdapter;
    }

    @SuppressWarnings("UnusedDeclaration")
    public Observers<BaseEvent<ChannelListAdapter>> getFilterChangedObservers() {
        return filterChangedObservers;
    }

    /**
     * The numeric value is both turned into a filter and saved under current_feed_filter. The list
     * is refiltered before the observers are notified, so they already see the new filtered list.
     */
    public void applyFilter(long newFilter) {
        feedFilter = ChannelFilterFactory.buildFilter(newFilter);
        PreferenceUtil.savePreference(RssManager.getContext(), "current_feed_filter", newFilter);
        onChanged();
        filterChangedObservers.notifyObservers(new BaseEvent<>(this, null));
    }

    public void onChanged() {
        // Rebuilds filtered from channels using the current filter, which also receives this
        // adapter.
        feedFilter.filter(channels, filtered, this);
    }

    public boolean isFiltered() {
        return !(feedFilter instanceof NullFeedFilter);
    }

    public ChannelList getChannels() {
        return channels;
    }

    public ChannelList getFilteredChannels() {
        return filtered;
    }

    /**
     * Only the full list changes here; onChanged must run before the new channel appears in the
     * filtered list.
     */
    public void add(Channel newChannel) {
        channels.add(newChannel);
    }

    public boolean removeChannel(Channel deletedChannel) {
        boolean removed = channels.removeElement(deletedChannel);
        return removed;
    }

    /**
     * Count, items and emptiness all refer to the filtered list, so position 0 is the first
     * channel that passes the filter.
     */
    @Override
    public int getCount() {
        return filtered.size();
    }

    @Override
    public Channel getItem(int position) {
        return filtered.elementAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so a given channel's id changes whenever the filter
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public boolean isEmpty() {
        return (filtered.size() == 0);
    }

    public FeedFilter getFilter() {
        return feedFilter;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (channelAdapter != null) channelAdapter.notifyDataSetChanged();
    }
}
