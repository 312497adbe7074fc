package com.welrifen.activity.tabs;

import android.support.v4.app.Fragment;

/**
 * Base for the item-list tabs: keeps the selected state that TabAdapter sets.
 */
public abstract class StatefulListFragment extends Fragment implements IStatefulFragment {
	private boolean selected = false;

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Empty hooks for subclasses to override; setSelected does not call them.
	 */
	@Override
	public void onSelected() {
	}

	@Override
	public void onDeselected() {
	}
}
