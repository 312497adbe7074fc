package com.makeramen.dragsortadapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

/**
 * Stand-in for the makeramen drag-sort-adapter library (not served by any registry), own code:
 * rows started with ViewHolder.startDrag() are dragged up and down with the support library's
 * ItemTouchHelper; each step calls move(from, to), and the end of the drag calls onDrop().
 */
public abstract class DragSortAdapter<VH extends DragSortAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

	private final ItemTouchHelper touchHelper;
	private long draggingId = -1;

	public DragSortAdapter(RecyclerView recyclerView) {
		setHasStableIds(true);
		touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
			@Override
			public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
				int fromPosition = from.getAdapterPosition();
				int toPosition = to.getAdapterPosition();
				boolean moved = move(fromPosition, toPosition);
				if (moved)
					notifyItemMoved(fromPosition, toPosition);
				return moved;
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
			}

			@Override
			public boolean isLongPressDragEnabled() {
				return false;
			}

			@Override
			public void clearView(RecyclerView rv, RecyclerView.ViewHolder viewHolder) {
				super.clearView(rv, viewHolder);
				draggingId = -1;
				onDrop();
				notifyDataSetChanged();
			}
		});
		touchHelper.attachToRecyclerView(recyclerView);
	}

	/** The id of the row being dragged, or -1. */
	public long getDraggingId() {
		return draggingId;
	}

	public abstract int getPositionForId(long id);

	public abstract boolean move(int fromPosition, int toPosition);

	public void onDrop() {
	}

	public static abstract class ViewHolder extends RecyclerView.ViewHolder {

		private final DragSortAdapter<?> adapter;

		public ViewHolder(DragSortAdapter<?> adapter, View itemView) {
			super(itemView);
			this.adapter = adapter;
		}

		public void startDrag() {
			adapter.draggingId = getItemId();
			adapter.touchHelper.startDrag(this);
		}
	}
}
