/*
 * Lets a list adapter apply its list's display order to its RecyclerView.
 */
package com.welrifen.core.item.itemslist;

public interface IReversibleDisplyOrder
{
	void setDisplayOrder();
}
