package com.welrifen.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a message in place of a list while its adapter has no rows.
 */
public class EmptyAdapterMessageDisplayer extends RecyclerView.AdapterDataObserver {

	private View emptyView;
	private View contentView;
	private RecyclerView.Adapter adapter;

	/**
	 * Looks the views up in rootView, sets the message and shows the state of the adapter now.
	 */
	public void bindViews(View rootView, RecyclerView.Adapter adapter, int emptyViewId, int contentViewId, int emptyTextViewId, String message) {
		this.adapter = adapter;
		this.emptyView = rootView.findViewById(emptyViewId);
		this.contentView = rootView.findViewById(contentViewId);
		((TextView) rootView.findViewById(emptyTextViewId)).setText(message);
		// Shows the current state at once; the observer calls cover only later changes.
		update();
	}

	private void update() {
		// An observer call can come before bindViews; with no adapter nothing happens.
		if (adapter == null) return;
		boolean empty = adapter.getItemCount() == 0;
		// The two views are always shown opposite to each other.
		AndroidUtil.setVisibility(emptyView, empty);
		AndroidUtil.setVisibility(contentView, !empty);
	}

	/**
	 * Only the calls that can change the row count are handled; a changed or moved range keeps it.
	 */
	@Override
	public void onChanged() {
		update();
	}

	@Override
	public void onItemRangeInserted(int positionStart, int itemCount) {
		update();
	}

	@Override
	public void onItemRangeRemoved(int positionStart, int itemCount) {
		update();
	}
}
