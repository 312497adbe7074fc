/*
 * Shows the available networks as a grid and opens one network when a cell is tapped. The loader
 * fetches the shared networks outline, and createAdapter turns each top-level child of it into a
 * group cell. The click listener then builds a card-grid fragment whose loader fetches the tapped
 * network's URL, and asks the hosting activity to swap that fragment in. The inflated layout is
 * kept in the inherited view field, so onCreateView must run before createAdapter or
 * getAdapterView use it.
 */
package com.welrifen.activity.subscribe.networks;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.welrifen.activity.subscribe.ILoadableFragment;
import com.welrifen.activity.subscribe.OpmlLoaderDefault;
import com.welrifen.activity.subscribe.SubscribeActivity;
import com.welrifen.activity.subscribe.SubscribeFragmentBase;
import com.welrifen.activity.subscribe.SubscribeFragmentCardGrid;
import com.welrifen.activity.subscribe.util.SubscribeGroup;
import com.welrifen.activity.subscribe.util.SubscribeGroupAdapter;
import com.welrifen.core.parsers.Outline;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class SubscribeFragmentNetworks extends SubscribeFragmentBase implements ILoadableFragment {

	public SubscribeFragmentNetworks() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.subscribe_group_grid, container, false);
		return view;
	}

	@Override
	protected  BaseAdapter createAdapter(Outline outline) {
		SubscribeGroupAdapter adapter = new SubscribeGroupAdapter(view.getContext());
		// Only direct children become cells. Each keeps the child's title, link and image URL, and
		// the link later becomes the URL that the per-network loader fetches.
		for (Outline outlineChild : outline.getChildren()) {
			SubscribeGroup subscribeGroup = new SubscribeGroup(outlineChild.getTitle(), outlineChild.getLink(), outlineChild.getImageUrl());
			adapter.add(subscribeGroup);
		}
		adapter.setApplyTheme(false);
		return adapter; 
	}
	
	@Override
	protected OpmlLoaderDefault getLoader() {
		// The URL is null because the networks loader never reads it. This fragment listens for
		// the load's events.
		OpmlLoaderFeedWranglerNetworks loader = new OpmlLoaderFeedWranglerNetworks(null);
		loader.setLoaderListener(this);
		return loader;
	}

	@Override
	public GridView getAdapterView() {
		GridView gridView = (GridView) view.findViewById(R.id.gridview);
		return gridView;	
	}	
	
	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter holds only the groups added in createAdapter, so the cast holds for
				// every position.
				SubscribeGroup subscribeCategory = (SubscribeGroup)getAdapter().getItem(position);		
				OpmlLoaderDefault loader = new OpmlLoaderFeedWranglerNetwork(subscribeCategory.getUrl());
				loader.setActivity(getActivity());
				SubscribeFragmentCardGrid fragment = new SubscribeFragmentCardGrid();
				fragment.setTitle(SubscribeFragmentNetworks.this.getTitle());
				// The loader reports to the new fragment rather than this one, so the network's
				// results go to the card grid passed to swapFragment.
				loader.setLoaderListener(fragment);
				fragment.setLoader(loader);
				fragment.setLoadPending(true);
				((SubscribeActivity)getActivity()).swapFragment(1, fragment);
			}
		};	
		return listener;
	}

	@Override
	public void init(Activity activity, View layout) {
	}

	@Override
	public String getTitle() {
		return "NETWORKS";
	}
}
