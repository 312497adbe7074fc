/*
 * RecyclerView adapter for an episode list. Rows come from an ItemListAdapter, and a "load more"
 * footer row can be added after the last episode. Row creation and binding go to a shared
 * ItemAdapterImpl. The footer is driven by a MoreLoader, which configureMoreLoader wires to this
 * adapter and a channel before the footer appears.
 */
package com.welrifen.core.item.itemslist;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemListAdapter;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> implements IReversibleDisplyOrder
{
	private RecyclerView recyclerView;
	private ItemListAdapter itemListAdapter;
	private ItemAdapterImpl itemAdapterImpl;

	/**
	 * View type constants returned by getItemViewType and checked in onCreateViewHolder.
	 */
	private static final int TYPE_FOOTER = 0;
	private static final int TYPE_ITEM = 1;
	// only set to true when the more loader is configured
	private boolean isMoreLoaderEnabled;
	private MoreLoader moreLoader;

	/**
	 * The adapter registers itself with the ItemListAdapter, which holds the reference back to it.
	 */
	public ItemAdapter(ItemListAdapter itemListAdapter, RecyclerView recyclerView)
	{
		this.itemAdapterImpl = new ItemAdapterImpl(R.layout.item_row_with_header);
		this.isMoreLoaderEnabled = false;
		this.moreLoader = new MoreLoader();
		this.recyclerView = recyclerView;
		this.itemListAdapter = itemListAdapter;
		this.itemListAdapter.setItemAdapter(this);

		// Stable IDs need getItemId to return a distinct, unchanging ID per row; the footer uses
		// Integer.MAX_VALUE for this.
		setHasStableIds(true);
	}

	public void configureMoreLoader(Channel channel)
	{
		// The observer must be registered before setChannel, because setChannel seeds the row
		// count on that observer.
		moreLoader.registerObserver(this);
		moreLoader.setChannel(channel);
		moreLoader.resetStatus();
		isMoreLoaderEnabled = true;
	}

	// TYPE_ITEM for episode rows, TYPE_FOOTER for the more loader row
	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Episode rows get no drag adapter (null). The footer holder is given the MoreLoader so it
		// can bind its status text and handle clicks.
		return (viewType == TYPE_ITEM) ? itemAdapterImpl.onCreateViewHolder(null, parent) : itemAdapterImpl.onCreateViewFooterHolder(parent, moreLoader);
	}

	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position)
	{
		// The footer is the position just past the last episode. With 5 episodes, positions 0 to 4
		// are episodes and position 5 is the footer.
		if (!isPositionFooter(position))
		{
			itemAdapterImpl.populateView(itemListAdapter, holder, position);
		}
		else
		{
			// populate footer
			final TextView blah = (TextView) holder.itemView.findViewById(R.id.textViewFooter);
			// The footer text comes from the loader's current status, plus a note when done
			// episodes are hidden.
			blah.setText(moreLoader.getStatus());
		}
	}

	@Override
	public int getItemViewType(int position)
	{
		return isPositionFooter(position) ? TYPE_FOOTER : TYPE_ITEM;
	}

	@Override
	public long getItemId(int position)
	{
		// The footer position has no backing item, so it gets a fixed ID instead of an index
		// lookup.
		if (position == itemListAdapter.getCount())
		{
			return Integer.MAX_VALUE;
		}
		else
		{
			return itemListAdapter.getItems().get(position).getId();
		}
	}

	@Override
	public int getItemCount()
	{
		// total adjusted for the more loader footer
		int count = itemListAdapter.getCount();
		// The footer is added only when the loader is configured and the list has episodes. For
		// example, 5 episodes give 6 rows and an empty list gives 0 rows with no footer.
		if (isMoreLoaderEnabled && itemListAdapter.getCount() > 0)
		{
			count += 1;
		}
		return count;
	}

	@Override
	public void setDisplayOrder()
	{
		itemAdapterImpl.setDisplayOrder(recyclerView, itemListAdapter.getDisplayOrder());
	}

	private boolean isPositionFooter(int position)
	{
		int size = itemListAdapter.getCount();
		return position == size;
	}

	/**
	 * Detaches the loader's observer so data changes on this adapter no longer update the footer
	 * status.
	 */
	public void deconfigureMoreLoader()
	{
		moreLoader.unregisterObserver(this);
	}
}
