/*
 * Shows subscription categories in a grid and opens a category's feeds when one is tapped. A tap
 * builds an OpmlLoaderCategory for that group's URL and attaches it to a new card-grid fragment
 * marked load pending. SubscribeActivity is then asked to swap that fragment in at slot 2. The
 * loader returned here builds an Outline, but the grid's adapter ignores it and reads
 * SubscribeGroups directly.
 */
package com.welrifen.activity.subscribe.categories;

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
import com.welrifen.activity.subscribe.util.SubscribeGroups;
import com.welrifen.core.parsers.Outline;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class SubscribeFragmentCategories extends SubscribeFragmentBase implements ILoadableFragment  
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Create view
		view = inflater.inflate(R.layout.subscribe_group_grid, container, false);
		return view;
	}
	
	@Override
	protected BaseAdapter createAdapter(Outline outline)
	{
		// The outline argument is not used. The adapter is filled from the same static category
		// list that OpmlLoaderCategories turns into an Outline.
		SubscribeGroupAdapter adapter = new SubscribeGroupAdapter(view.getContext());
		// Set list
		adapter.addAll(SubscribeGroups.getSubscribeCategories());
		adapter.setApplyTheme(false);
		return adapter;
	}

	@Override
	protected OpmlLoaderDefault getLoader() 
	{
		// A new loader is created on each call, so no loader state carries over between calls.
		OpmlLoaderCategories loader = new OpmlLoaderCategories();
		loader.setLoaderListener(this);
		return loader;		
	}

	@Override
	public GridView getAdapterView() 
	{
		GridView gridView = (GridView)view.findViewById(R.id.gridview);
		return gridView;
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener()
	{
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				// Positions index the adapter filled in createAdapter, whose items are
				// SubscribeGroup objects, so the cast holds.
				SubscribeGroup subscribeCategory = ((SubscribeGroup) getAdapter().getItem(position));
				OpmlLoaderDefault loader = new OpmlLoaderCategory(subscribeCategory.getUrl());
				loader.setActivity(SubscribeFragmentCategories.this.getActivity());
				SubscribeFragmentCardGrid fragment = new SubscribeFragmentCardGrid();
				// The new fragment inherits this fragment's title, "CATEGORIES".
				fragment.setTitle(getTitle());
				loader.setLoaderListener(fragment);
				fragment.setLoader(loader);
				// The loader and listener point at each other before the swap. The cast on the
				// next line requires the host to be a SubscribeActivity.
				fragment.setLoadPending(true);
				((SubscribeActivity)SubscribeFragmentCategories.this.getActivity()).swapFragment(2,fragment);
			}
		};
		return listener;
	}

	@Override
	public String getTitle() 
	{
		return "CATEGORIES";
	}

	/**
	 * Left empty, because this fragment gets its loader from getLoader and needs nothing here.
	 */
	@Override
	public void init(Activity activity, View view) 
	{
	}
}
