/*
 * Lists the feed filter choices: a clear-filter row, four fixed filter kinds, one row per
 * category, then an uncategorized row. Each icon comes from a throwaway instance of the matching
 * filter class.
 */
package com.torvenex.android.activity.podcast.filter;

import android.content.Context;

import com.torvenex.android.activity.category.Category;
import com.torvenex.android.activity.simpleselector.SimpleMenuRow;
import com.torvenex.android.activity.simpleselector.SimpleMenuRowAdapter;
import com.torvenex.rss.RssManager;

public class FilterSelectorAdapter extends SimpleMenuRowAdapter {

	public FilterSelectorAdapter(Context context) {
		super(context);
	}

	@Override
	public void addRows() {
		addRow(new SimpleMenuRow("Clear Filter", "", new NullFeedFilter().getIconResourceId()));
		addRow(new SimpleMenuRow("Audio", "", new AudioFeedFilter().getIconResourceId()));
		addRow(new SimpleMenuRow("Video", "", new VideoFeedFilter().getIconResourceId()));
		addRow(new SimpleMenuRow("News", "", new NewsFeedFilter().getIconResourceId()));
		addRow(new SimpleMenuRow("New and In Progress", "", new NewAndInProgressItemsFeedFilter().getIconResourceId()));

		// Category rows pass the category id as a fourth argument, and they sit before the
		// uncategorized row.
		for(Category c : RssManager.getCategoryAdapter().getCategories()){
			addRow(new SimpleMenuRow("Category: " + c.getName(), "",  new CategoryFeedFilter(c).getIconResourceId(), c.getId()));
		}
		
		// This row passes the fixed id 5L rather than a category id.
		addRow(new SimpleMenuRow("Category: Uncategorized", "",  new UncategorizedFeedFilter().getIconResourceId(), 5L));
	}
}
