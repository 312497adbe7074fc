/*
 * Subscribe screen that lays out the fetched outline's feeds as cards in a RecyclerView, building
 * one Channel per top-level outline entry. setLoadPending can defer loading until the fragment is
 * resumed, so loadContent runs only once the view exists.
 */
package com.welrifen.activity.subscribe;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.welrifen.activity.podcast.ChannelListAdapter;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.parsers.Outline;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class SubscribeFragmentCardGrid extends SubscribeFragmentBase implements ILoadableFragment {

	private boolean isLoadPending = false;

	public SubscribeFragmentCardGrid() {
    }

    public void setLoadPending(boolean value) {
        this.isLoadPending = value;
    }

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		this.view = inflater.inflate(R.layout.subscribe_grid_cards, container, false);

        return this.view;
    }

	@Override
	public void onResume() {
		super.onResume();

		//load content after we've been made visible
		if (this.isLoadPending) {
			this.isLoadPending = false;
			loadContent();
		}
	}

	@Override
	public RecyclerView getAdapterView() {
		return (RecyclerView)this.view.findViewById(R.id.ChannelList);
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		// No click listener is needed here: loadContent only attaches one to a GridView, and
		// channel selection goes through the base class's preview listener.
		return null;
	}

	@Override
	public ChannelListAdapter createAdapter(Outline topLevelOutline) {

		ChannelListAdapter channelListAdapter = new ChannelListAdapter();

		// Only direct children become channels, and entries nested deeper are not visited; each
		// outline's link serves as both the channel key and its URL.
		for (Outline outline : topLevelOutline.getChildren()) {

			Channel channel = new Channel(outline.getLink());
			channel.setTitle(outline.getTitle());
			channel.getImage().setImageUrl(outline.getImageUrl());
			channel.setUrl(outline.getLink());
			channel.setDescription(outline.getDescription());

			channelListAdapter.getChannels().add(channel);
		}
		channelListAdapter.onChanged();

		return channelListAdapter;
	}
}
