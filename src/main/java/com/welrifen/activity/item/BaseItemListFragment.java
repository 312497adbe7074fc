/*
 * Base for fragments that show an item list in a RecyclerView inflated from a shared layout.
 * Subclasses supply the adapter and the scroller, and the scroller is created in onCreate. Between
 * onResume and onPause, the fragment runs an update handler and shows a message when the adapter
 * is empty. It also redraws the adapter when the multi-selection changes. Fragment-change
 * observers let other code follow its contents.
 */
package com.welrifen.activity.item;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.welrifen.activity.podcast.IFragmentChangeObservers;
import com.welrifen.activity.tabs.IHeader;
import com.welrifen.activity.tabs.StatefulListFragment;
import com.welrifen.core.item.ItemAdapterScroller;
import com.welrifen.core.item.ItemListAdapter;
import com.welrifen.core.item.ItemListUpdateHandler;
import com.welrifen.core.item.multiselect.MultiSelector;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.welrifen.observers.Observers;
import com.welrifen.util.EmptyAdapterMessageDisplayer;
import com.torvenex.android.applications.welrifen.v1_0.R;

public abstract class BaseItemListFragment extends StatefulListFragment implements IFragmentChangeObservers, IHeader {
	private ItemListUpdateHandler itemListUpdateHandler = null;
	private ViewGroup view = null;
	private RecyclerView recyclerView = null;
	/**
	 * Registered on the item adapter only between onResume and onPause, where it switches between
	 * the list and the empty-view message.
	 */
	private EmptyAdapterMessageDisplayer adapterEmptyObserver = new EmptyAdapterMessageDisplayer(); 
	private ItemAdapterScroller itemScroller;
	
	@Override
	public ViewGroup getView() {
		return view;
	}
	
	public ItemAdapterScroller getItemScroller() {
		return itemScroller;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, so getItemScroller returns null before then.
		itemScroller = createItemScroller();
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated root is kept so getView returns it and the empty-message displayer can find
		// its child views by id.
		view = (ViewGroup) inflater.inflate(R.layout.item_list_with_sort, container, false);		
		recyclerView = (RecyclerView) view.findViewById(R.id.LayoutItemList); 
		return view;
	}
	
	protected RecyclerView getRecyclerView() {
		return recyclerView;
	}
		
	@Override
	public void onResume() {
		super.onResume();
		
		// getListAdapter is called here and below, so subclasses must return a ready adapter by
		// onResume.
		getListAdapter().setActivity(getActivity());		
		MultiSelector.getInstance().observers.add(multiSelectionObserver);
		
		// A new handler is built on each resume and stopped in onPause, so only one runs while the
		// fragment is resumed.
		itemListUpdateHandler = new ItemListUpdateHandler(getRecyclerView());
		itemListUpdateHandler.setListAdapter(getListAdapter());
		itemListUpdateHandler.start();
		
		adapterEmptyObserver.bindViews(
				getView(), 
				getListAdapter().getItemAdapter(),
				R.id.emptyview, 
				R.id.LayoutItemList, 
				R.id.EmptyViewText, 
				getNoRowsMessage());
		
		// Matched by the unregister call in onPause, so the observer is attached once per resume.
		getListAdapter().getItemAdapter().registerAdapterDataObserver(adapterEmptyObserver);
	}
		
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		// Menu selections are declined when isSelected is false; returning false leaves the event
		// unconsumed for other handlers.
		if (!isSelected())
			return false;
		
		return super.onContextItemSelected(menuItem);
	}
	
	@Override
	public void onPause() {
		super.onPause();		
		itemListUpdateHandler.stop();		
		MultiSelector.getInstance().observers.remove(multiSelectionObserver);
		getListAdapter().getItemAdapter().unregisterAdapterDataObserver(adapterEmptyObserver);
	}
	
	protected abstract ItemAdapterScroller createItemScroller();
	
	public abstract ItemListAdapter getListAdapter();
				
	/**
	 * Redraws the list whenever the multi-selection changes; it is attached only while the
	 * fragment is resumed.
	 */
	private Observer multiSelectionObserver = new Observer() {
		@Override
		public void update(BaseEvent<?> o) {
			getListAdapter().notifyDataSetChanged();
		}
	};
	
	Observers<BaseEvent<?>> fragmentChangeObservers = new Observers<BaseEvent<?>>("FragmentContentsChange");
	public Observers<BaseEvent<?>> getFragmentChangeObservers() {
		return fragmentChangeObservers;
	}	
	
	public String getNoRowsMessage() {
		return "There are no episodes in the playlist selected above";
	}	
}
