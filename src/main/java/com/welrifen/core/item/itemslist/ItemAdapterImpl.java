/*
 * Shared row logic for ItemAdapter and ItemAdapterDraggable. It inflates episode and footer rows,
 * binds an item to a holder through the list's populator, and applies the display order to the
 * RecyclerView's LinearLayoutManager. Each instance is fixed to one episode-row layout, chosen by
 * the adapter that creates it.
 */
package com.welrifen.core.item.itemslist;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemListAdapter;
import com.welrifen.util.AndroidUtil;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class ItemAdapterImpl
{
	private final int layoutResourceId;

	public ItemAdapterImpl(int layoutResourceId)
	{
		this.layoutResourceId = layoutResourceId;
	}

	// episode row; itemAdapterDraggable may be null
	ItemViewHolder onCreateViewHolder(ItemAdapterDraggable itemAdapterDraggable, ViewGroup parent)
	{
		// The layout is inflated with a null parent.
		View view = AndroidUtil.inflateLayout(parent.getContext(), null, layoutResourceId);
		ItemViewHolder holder = new ItemViewHolder(itemAdapterDraggable, view);
		// the holder handles clicks and long clicks on the row
		view.findViewById(R.id.LayoutItemRow).setOnClickListener(holder);
		view.findViewById(R.id.LayoutItemRow).setOnLongClickListener(holder);
		return holder;
	}

	// TYPE_FOOTER for the last row
	ItemViewFooterHolder onCreateViewFooterHolder(ViewGroup parent, MoreLoader moreLoader)
	{
		View view = AndroidUtil.inflateLayout(parent.getContext(), null, R.layout.more_loader);

		ItemViewFooterHolder holder = new ItemViewFooterHolder(view, moreLoader);

		// On the footer, the whole inflated view is clickable.
		view.setOnClickListener(holder);

		return holder;
	}

	Item populateView(ItemListAdapter itemListAdapter, ItemViewHolder holder, int position)
	{
		Item item = itemListAdapter.getItems().get(position);
		// The channel header is shown only when the list shows headers and this position starts a
		// new header. Display flags and the activity are read from the list adapter on every bind.
		itemListAdapter.getPopulator().populateView(itemListAdapter, holder, holder.itemView, item, itemListAdapter.isShowHeader() ? itemListAdapter.isShowHeaderForThisPositionNew(position) : false,
			itemListAdapter.isShowFeedImages(), itemListAdapter.isShowDragIcon(), itemListAdapter.isShowEpisodeState(), itemListAdapter.getActivity());
		// The holder keeps the bound item and list so its click handlers can act on them later.
		holder.item = item;
		holder.itemListAdapter = itemListAdapter;
		return item;
	}

	public void setDisplayOrder(RecyclerView recyclerView, int displayOrder)
	{
		LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		// Order 1 reverses the layout and stacks from the end, so the list reads bottom-up from
		// the newest end. Any other value gives normal top-down order.
		linearLayoutManager.setReverseLayout(displayOrder == 1);
		linearLayoutManager.setStackFromEnd(displayOrder == 1);
	}
}
