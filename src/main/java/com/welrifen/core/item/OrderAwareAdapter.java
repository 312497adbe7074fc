/*
 * Contract for an adapter that returns its items as an ordered ItemList.
 */
package com.welrifen.core.item;

public interface OrderAwareAdapter {
	 public ItemList getItemsOrdered();
}
