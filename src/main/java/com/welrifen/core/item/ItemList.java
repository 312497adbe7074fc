/*
 * A Vector of items with factory helpers for one item or a whole list. getFirst and getLast throw
 * on an empty list, and getClone is Vector's shallow copy, which shares the same items.
 */
package com.welrifen.core.item;

import java.util.List;
import java.util.Vector;

public class ItemList extends Vector<Item> {
	static private final long serialVersionUID = -309154715202734306L;

	public ItemList() {
		super();
	}
	
	static public ItemList createInstance(Item item) {
		ItemList items = new ItemList();
		items.add(item);
		return items;
	}

	static public ItemList createInstance(List<Item> list) {
		ItemList items = new ItemList();
		items.addAll(list);
		return items;
	}


	public Item getFirst() {
		return get(0);
	}
	
	public Item getLast() {
		return get(size() - 1);
	}
	
	public ItemList getClone() {
		return (ItemList) ItemList.this.clone();
	}	
}
