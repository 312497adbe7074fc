/*
 * Footer row holder that binds the MoreLoader's status text to this row and requests more episodes
 * when tapped.
 */
package com.welrifen.core.item.itemslist;

import android.view.View;

public class ItemViewFooterHolder extends ItemViewHolder implements View.OnClickListener
{
	public MoreLoader moreLoader;

	public ItemViewFooterHolder(View itemView, MoreLoader moreLoader)
	{
		// Passes no drag adapter, since the footer is never dragged.
		super(null, itemView);
		this.moreLoader = moreLoader;
		moreLoader.bindViews(itemView);
	}

	@Override
	public void onClick(View v)
	{
		moreLoader.getMore();
	}
}
