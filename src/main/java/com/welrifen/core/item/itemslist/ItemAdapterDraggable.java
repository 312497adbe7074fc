/*
 * Drag-and-drop adapter for a user playlist, built on DragSortAdapter. A row is moved by
 * reordering both the displayed item list and the current UserPlaylist's items, and the playlist
 * is saved when the drag ends. Binding and view creation go to a shared ItemAdapterImpl that uses
 * the header-less row layout.
 */
package com.welrifen.core.item.itemslist;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welrifen.activity.playlist.audio.AudioPlaylistManager;
import com.welrifen.activity.playlist.user.UserPlaylist;
import com.welrifen.core.RssManager;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemListAdapter;
import com.welrifen.util.LOG;
import com.makeramen.dragsortadapter.DragSortAdapter;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class ItemAdapterDraggable extends DragSortAdapter<ItemViewHolder> implements IReversibleDisplyOrder
{
	private ItemListAdapter itemListAdapter;
	private ItemAdapterImpl itemAdapterImpl;

	public RecyclerView recyclerView;

	public ItemAdapterDraggable(ItemListAdapter itemListAdapter, RecyclerView recyclerView)
	{
		super(recyclerView);
		this.itemAdapterImpl = new ItemAdapterImpl(R.layout.item_row_no_header);
		this.recyclerView = recyclerView;
		this.itemListAdapter = itemListAdapter;
		this.itemListAdapter.setItemAdapter(this);
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		ItemViewHolder itemViewHolder = itemAdapterImpl.onCreateViewHolder(this, parent);
		return itemViewHolder;
	}

	@Override
	public void onBindViewHolder(final ItemViewHolder holder, int position)
	{
		Item item = itemAdapterImpl.populateView(itemListAdapter, holder, position);

		// While a row is being dragged, its own bound view is hidden, and the library draws the
		// dragged copy.
		holder.container.setVisibility(getDraggingId() == item.getId() ? View.INVISIBLE : View.VISIBLE);
		holder.container.postInvalidate();

		View.OnTouchListener touchListener = new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Drags are refused while the channel fetcher still has queued updates, and the
				// user gets a toast.
				if (RssManager.getChannelFetcherThread().getUpdateQueue().size() > 0)
				{
					Toast.makeText(v.getContext(), "Please wait until feeds are finished updating before reordering your user playlists", Toast.LENGTH_SHORT).show();
				}
				else
				{
					holder.startDrag();
				}
				// Returning false leaves the touch event unconsumed, so it still reaches other
				// handlers.
				return false;
			}
		};

		holder.dragHandle.setOnTouchListener(touchListener);
	}

	@Override
	public long getItemId(int position)
	{
		return itemListAdapter.getItems().get(position).getId();
	}

	@Override
	public int getItemCount()
	{
		return itemListAdapter.getCount();
	}

	@Override
	public int getPositionForId(long id)
	{
		// Linear scan by item ID that returns -1 when no item has that ID.
		int position = 0;
		for (Item item: itemListAdapter.getItems())
		{
			if (id == item.getId()) return position;
			position++;
		}
		return -1;
	}

	@Override
	public boolean move(int fromPosition, int toPosition)
	{
		boolean result;
		// Negative positions are logged and rejected without changing either list.
		if (fromPosition < 0 || toPosition < 0)
		{
			LOG.w(this, "Move fromPosition or toPosition is out of range: " + fromPosition + "/" + toPosition);
			result = false;
		}
		else
		{
			// Remove then insert at the target index. move(2, 0) puts the third item first and
			// shifts the first two down by one.
			Item item = itemListAdapter.getItems().remove(fromPosition);
			LOG.i(this, "Moving item from " + fromPosition + " to " + toPosition + " " + item.getLoggingDescription());
			itemListAdapter.getItems().add(toPosition, item);
			// The current playlist must be a UserPlaylist. Its item list is reordered to the same
			// target index so it matches the displayed order.
			UserPlaylist userPlaylist = (UserPlaylist) AudioPlaylistManager.getInstance().getCurrentPlaylist();
			userPlaylist.getItems().remove(item);
			userPlaylist.getItems().insertElementAt(item, toPosition);
			result = true;
		}
		return result;
	}

	@Override
	public void onDrop()
	{
		((UserPlaylist) AudioPlaylistManager.getInstance().getCurrentPlaylist()).savePlaylist();
	}

	@Override
	public void setDisplayOrder()
	{
		itemAdapterImpl.setDisplayOrder(recyclerView, itemListAdapter.getDisplayOrder());
	}
}
