/*
 * Holder for an episode row. It looks up the row's child views once and handles taps and long
 * presses on the row. A tap runs the item's press action, or toggles selection in multi-select
 * mode. A long press toggles selection, with repeats within 100 ms ignored. The item and list it
 * acts on are set by ItemAdapterImpl.populateView at bind time.
 */
package com.welrifen.core.item.itemslist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemListAdapter;
import com.welrifen.core.item.actions.ItemActionsDefault;
import com.welrifen.core.item.multiselect.MultiSelector;
import com.makeramen.dragsortadapter.DragSortAdapter;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class ItemViewHolder extends DragSortAdapter.ViewHolder implements View.OnClickListener, View.OnLongClickListener
{
	/**
	 * Both fields stay null until the row is first bound, so clicks depend on binding having
	 * happened.
	 */
	public ItemListAdapter itemListAdapter;
	public Item item;

	public ViewGroup channelHeader;
	public TextView channelTitle;
	public ImageView downloadState;
	public ViewGroup background;
	public View itemState;
	public Button buttonContext;
	public View imageViewContextIcon;
	public TextView itemTitle;
	public ViewGroup dragHandle;
	public ViewGroup container;

	private DuplicateOnLongClick duplicateOnLongClick = new DuplicateOnLongClick();

	/**
	 * findViewById returns null for views missing from the inflated layout, so fields for absent
	 * views stay null, for example on the footer's layout.
	 */
	public ItemViewHolder(final DragSortAdapter<?> dragSortAdapter, View itemView)
	{
		super(dragSortAdapter, itemView);
		channelHeader = (ViewGroup) itemView.findViewById(R.id.LinearLayoutChannelHeader);
		channelTitle = (TextView) itemView.findViewById(R.id.textViewChannelTitle);
		downloadState = (ImageView) itemView.findViewById(R.id.ImageViewDownloadState);
		background = (ViewGroup) itemView.findViewById(R.id.LayoutItemBackground);
		itemState = itemView.findViewById(R.id.LayoutFeedItemState);
		buttonContext = (Button) itemView.findViewById(R.id.ImageButtonItemContext);
		imageViewContextIcon = itemView.findViewById(R.id.imageViewContextIcon);
		itemTitle = (TextView) itemView.findViewById(R.id.textViewItemTitle);
		dragHandle = (ViewGroup) itemView.findViewById(R.id.LayoutDragHandle);
		container = (ViewGroup) itemView.findViewById(R.id.LinearLayoutRow);
	}

	@Override
	public void onClick(View view)
	{
		if (MultiSelector.getInstance().isMultiSelectMode())
		{
			MultiSelector.getInstance().toggleSelected(item);
		}
		else
		{
			// The press action receives the list in display order. The list is then refreshed so
			// changed item states are redrawn.
			ItemActionsDefault.executePressAction(item, view, itemListAdapter.getItemsOrdered());
			itemListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onLongClick(View v)
	{
		if (!duplicateOnLongClick.ignore())
		{
			MultiSelector.getInstance().toggleSelected(item);
		}
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}

	// ignores a long click that comes within 100ms of the previous one, so the item isn't toggled twice
	private class DuplicateOnLongClick
	{
		private long lastLongClick;

		private DuplicateOnLongClick()
		{
			// Starting from creation time means a long press within 100 ms of the holder's
			// creation is also ignored.
			lastLongClick = System.currentTimeMillis();
		}

		boolean ignore()
		{
			long now = System.currentTimeMillis();
			long timeSinceLastClick = now - lastLongClick;
			lastLongClick = now;

			// Every call updates the timestamp. Presses at 1000 ms and 1050 ms give a gap of 50,
			// so the second is ignored, while a third at 1200 ms passes with a gap of 150.
			return timeSinceLastClick < 100;
		}
	}
}
