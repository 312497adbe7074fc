package com.welrifen.activity.tabs;

/**
 * Interface used by fragments so the Tabs class can invoke methods on the 
 * fragment when a fragment is activated or deactivated.
 */
public interface IStatefulFragment {
	/**
	 * Tracks the last state TabAdapter applied, so the callbacks fire only on a change.
	 */
	boolean isSelected();
	void setSelected(boolean selected);
	void onSelected();
	void onDeselected();
}
