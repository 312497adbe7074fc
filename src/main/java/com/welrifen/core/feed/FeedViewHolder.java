/*
 * Holds references to the subviews of one feed row or tile, together with the bound channel and a
 * selection listener. attachViews must run before any populator, because the populators read these
 * fields directly. A layout that lacks a view leaves its field null, and code such as
 * NewAndInProgressPopulator relies on that. A click goes through handlePress. In move mode it
 * moves the ChannelMover's pending feed to this channel's position in the adapter's list, unless a
 * filter is active. Otherwise it forwards the channel to the selection listener.
 */
package com.welrifen.core.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrifen.activity.podcast.ChannelMover;
import com.welrifen.core.RssManager;
import com.welrifen.observers.Observers;
import com.welrifen.observers.SimpleEvent;
import com.welrifen.util.LOG;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class FeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public Observers<SimpleEvent> observers = new Observers<SimpleEvent>("FeedPressed");

    public View rootView;

    public ViewGroup feedStatusNewLayout;
    public TextView feedStatusNewText;
    public ViewGroup feedStatusInProgressLayout;
    public TextView feedStatusInProgressText;
    public TextView textViewFeedStatus;

    public TextView description;
    public ImageView feedThumbnail;
    public ImageView feedType;
    public TextView feedTitle;
    public Button feedContextButton;
    public ImageView feedContextButtonBackground;
    public ViewGroup feedTouchArea;

    /**
     * Must be set by the code that binds the holder, because onClick passes it on unchecked.
     */
    public Channel channel;
    public IFeedSelected feedSelectedListener;

    public FeedViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Views missing from the inflated layout come back null from findViewById, and their fields
     * stay null.
     */
    public void attachViews(View rootView) {
        this.rootView = rootView;

        feedStatusNewLayout = (ViewGroup) rootView.findViewById(R.id.LayoutFeedStatusNew);
        feedStatusNewText = (TextView) rootView.findViewById(R.id.TextViewFeedStatusNew);
        feedStatusInProgressLayout = (ViewGroup) rootView.findViewById(R.id.LayoutFeedStatusInProgress);
        feedStatusInProgressText = (TextView) rootView.findViewById(R.id.TextViewFeedStatusInProgress);
        description = (TextView) rootView.findViewById(R.id.textViewDescription);
        feedThumbnail = (ImageView) rootView.findViewById(R.id.ImageViewFeedThumbnail);
        feedType = (ImageView) rootView.findViewById(R.id.ImageViewFeedType);
        feedTitle = (TextView) rootView.findViewById(R.id.textViewFeedTitle);
        textViewFeedStatus = (TextView) rootView.findViewById(R.id.TextViewChannelPubDate);
        feedContextButton = (Button) rootView.findViewById(R.id.ImageButtonFeedContext);
        feedContextButtonBackground = (ImageView) rootView.findViewById(R.id.ImageButtonFeedContextBackground);
        feedTouchArea = (ViewGroup) rootView.findViewById(R.id.LayoutFeedTouchArea);

        // Tagging the root with this holder lets code that only has the view get back to its
        // holder.
        rootView.setTag(this);
    }

    @Override
    public void onClick(View v)
    {
        LOG.i(this, "Feed onClick");
        handlePress(channel);
    }

    private void handlePress(Channel channel)
    {
        if (ChannelMover.getInstance().isMoveMode())
        {
            // While a filter is active, the move is refused and a toast is shown instead.
            if (RssManager.getChannelListAdapter().isFiltered())
                Toast.makeText(itemView.getContext(), "Please clear the filter to move feeds", Toast.LENGTH_LONG).show();
            else
                ChannelMover.getInstance().moveToPosition(ChannelMover.getInstance().getFeedToMove(), RssManager.getChannelListAdapter().getChannels().indexOf(channel), itemView.getContext());
        }
        else
        if (feedSelectedListener != null) {
            // A normal tap is passed on with humanTouch set to true.
            feedSelectedListener.onSelected(channel, true);
        }
    }

    /**
     * humanTouch tells implementers whether the selection came from a user tap.
     */
    public interface IFeedSelected
    {
        void onSelected(Channel channel, boolean humanTouch);
    }
}
