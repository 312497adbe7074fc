/*
 * Holds the fragment that header subclasses read list data from.
 */
package com.welrifen.activity.item;

public class BaseHeaderInfo {
	protected BaseItemListFragment fragment;
	
	public BaseHeaderInfo(BaseItemListFragment fragment) {
		this.fragment = fragment;		
	}
}
