/*
 * Contract for an adapter that returns its items as a plain List.
 */
package com.welrifen.core.item;

import java.util.List;

public interface OrderUnawareAdapter  {
	 public List<Item> getItems();
}
