/*
 * Opens ItemViewActivity for an item, wrapping a lone item in a one-element list and passing
 * whether the item's channel guesses NEWS as its media type.
 */
package com.welrifen.core.item;

import android.app.Activity;
import android.content.Intent;

import com.welrifen.activity.item.ItemViewActivity;

public class ItemDescriptionViewer  {
	public void displayDescription(Activity context, Item item) {
		ItemList itemList = new ItemList();
		itemList.add(item);
		displayDescription(context, itemList, item);
	}
	
	public void displayDescription(Activity context, ItemList items, Item item) {
		Intent itemIntent = new Intent(context, ItemViewActivity.class);
		ItemViewActivity.init(items, item, item.getChannel().guessMediaType() == Item.ItemTypes.NEWS);
		context.startActivity(itemIntent);
	}
	
}
