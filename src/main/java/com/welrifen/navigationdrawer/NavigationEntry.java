/*
 * Holds one drawer row: a label, an icon resource, a click action and a divider flag, plus a
 * mutable child list and an opened flag that the drawer's list code reads and writes. The fields
 * are public so callers such as the refresh entry can swap the label and action in place.
 */
package com.welrifen.navigationdrawer;

import java.util.ArrayList;
import java.util.List;

public class NavigationEntry {

	public interface INavigationAction {
		public void doAction();
	}

	private List<NavigationEntry> childItemList = new ArrayList<NavigationEntry>();
	public boolean opened = false;

	public String description;
	private int resourceId;
	public boolean showDivider;
	
	
	public INavigationAction action;
	
	public NavigationEntry(String description, int resourceId, INavigationAction action, boolean showDivider) {
		this.description = description;
		this.resourceId = resourceId;
		this.action = action;
		this.showDivider = showDivider;
	}

	/**
	 * Delegates to whichever action is current, so replacing action changes what the next click
	 * does.
	 */
	public void doAction() {
		this.action.doAction();
	}

	public List<NavigationEntry> getChildItemList() {
		return childItemList;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

}
