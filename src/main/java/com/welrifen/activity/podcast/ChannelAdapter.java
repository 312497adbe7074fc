/*
 * A RecyclerView adapter that draws the channels held by a ChannelListAdapter, which stays the
 * source of positions, items, count and ids. Row views and their contents come from the
 * FeedListFacade provider given to setFeedListProvider, and it must be set before the first view
 * is created or bound. Each holder gets the selection listener and a context menu for its channel.
 * showContextButton decides whether the context button and its background are shown.
 */
package com.welrifen.activity.podcast;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welrifen.core.feed.Channel;
import com.welrifen.core.feed.FeedViewHolder;
import com.welrifen.core.feed.facade.FeedListFacade;
import com.welrifen.util.AndroidUtil;

public class ChannelAdapter extends RecyclerView.Adapter<FeedViewHolder> {

    //------------------------------------------------------------------------------------------

    private FeedListFacade.FeedListProvider feedListProvider;
    /**
     * The source of all row data; the constructor also registers this adapter with it.
     */
    private ChannelListAdapter channelListAdapter;

    /**
     * Set this if you want to be notified when one of the rows is selected.
     */
    public FeedViewHolder.IFeedSelected feedSelectedListener;
    /**
     * Read in onBindViewHolder, so changing it affects only rows bound afterward.
     */
    private boolean showContextButton = true;

    //------------------------------------------------------------------------------------------

    public ChannelAdapter(ChannelListAdapter channelListAdapter) {
        this.channelListAdapter = channelListAdapter;
        // Registers this adapter so the list adapter can reach it; the link is in place before any
        // binding happens.
        this.channelListAdapter.setChannelAdapter(this);
        // Stable ids come from getItemId, which uses the channel's own id, so the RecyclerView can
        // track rows across data changes.
        setHasStableIds(true);
    }

    //------------------------------------------------------------------------------------------

    public void setFeedListProvider(FeedListFacade.FeedListProvider feedListProvider) {
        this.feedListProvider = feedListProvider;
    }

    //------------------------------------------------------------------------------------------

    public void setShowContextButton(boolean showContextButton) {
        this.showContextButton = showContextButton;
    }

    //------------------------------------------------------------------------------------------
    // RecyclerView.Adapter implementation

    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View convertView = feedListProvider.createView(parent.getContext());

        FeedViewHolder viewHolder = new FeedViewHolder(convertView);
        viewHolder.attachViews(convertView);

        // Copied when the holder is created, so setting feedSelectedListener later does not reach
        // holders already made.
        viewHolder.feedSelectedListener = feedSelectedListener;
        // The holder itself is the click listener for its touch area.
        viewHolder.feedTouchArea.setOnClickListener(viewHolder);
        return viewHolder;
    }

    //------------------------------------------------------------------------------------------

    @Override
    public void onBindViewHolder(FeedViewHolder holder, int position) {

        Channel channel = channelListAdapter.getItem(position);

        feedListProvider.getPopulator().populate(holder.itemView.getContext(), channel, holder, feedListProvider);

        holder.channel = channel;
        // A new listener is set on every bind, so a recycled row's context menu names the channel
        // it now shows.
        holder.itemView.setOnCreateContextMenuListener(new ChannelContextMenuListener(channel));

        AndroidUtil.setVisibilityInvisible(holder.feedContextButton, showContextButton);
        AndroidUtil.setVisibility(holder.feedContextButtonBackground, showContextButton);
    }

    //------------------------------------------------------------------------------------------

    @Override
    public int getItemCount() {

        return channelListAdapter.getCount();
    }

    //------------------------------------------------------------------------------------------
    // HasStableIds implementation

    @Override
    public long getItemId(int position) {

        return channelListAdapter.getItem(position).getId();
    }

    //------------------------------------------------------------------------------------------

}
