/*
 * Binds categories to rows that show each name and a checkbox. The checkbox is shown only while a
 * channel is set, and it is ticked when that channel's categories contain the row's category. One
 * adapter is shared through a static field, so setInstance must run before getInstance callers
 * such as CategoryListActivity.init use it.
 */
package com.welrifen.activity.category;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welrifen.core.DoggAdapter;
import com.welrifen.core.feed.Channel;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.util.Collections;
import java.util.Comparator;

public class CategoryAdapter extends DoggAdapter<Category>
{
	/**
	 * Null until setInstance is called; every later call replaces it.
	 */
	private static CategoryAdapter categoryAdapter = null;
	/**
	 * Null means plain category management, so checkboxes stay hidden.
	 */
	private Channel channel;
	
	public CategoryAdapter(Context context)
	{
		super(context);
	}

	public static void setInstance(CategoryAdapter categoryAdapter)
	{
		CategoryAdapter.categoryAdapter = categoryAdapter;
		
	}

	public static CategoryAdapter getInstance()
	{
		return categoryAdapter;
	}

	@Override
	protected void populateView(View view, Category category, int position)
	{
		TextView textViewCategoryName = (TextView) view.findViewById(R.id.textViewCategoryName);
		textViewCategoryName.setText(category.getName());
		
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBoxCategorySelected);
		if (channel==null)
		{
			checkBox.setVisibility(View.GONE);
		} else {
			checkBox.setVisibility(View.VISIBLE);
			// Ticks are recomputed on each bind, so a recycled row never keeps an old tick.
			checkBox.setChecked(channel.getCategories().contains(category));
		}
	}

	public void sort()
	{
        Comparator<Category> c = new Comparator<Category>()
        {
            public int compare(Category arg0, Category arg1)
            {
            	// Comparing upper-cased names ignores case, so "apple" sorts before "Banana".
            	return arg0.getName().toUpperCase().compareTo(arg1.getName().toUpperCase());
            }
        };
        // Sorts the adapter's own content list in place.
        Collections.sort(getContents(), c);				
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.category_row_layout;
	}

	public void setChannel(Channel channel)
	{
		this.channel = channel;
	}







	
	
	
}
