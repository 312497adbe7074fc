/*
 * Menu screen for choosing the channel-list filter. addRows builds one row per fixed filter and
 * one per category, marking the filter that is currently active. Each row carries an id. On a
 * click, that id is passed to the adapter's applyFilter and the screen closes.
 */
package com.welrifen.activity.podcast.filter;

import android.view.View;
import android.widget.ListView;

import com.welrifen.activity.category.Category;
import com.welrifen.activity.category.CategoryAdapter;
import com.welrifen.core.RssManager;
import com.welrifen.menus.SimpleMenuActivity;
import com.welrifen.menus.SimpleMenuRow;

public class FilterSelectorActivity extends SimpleMenuActivity
{
	public void doClick(ListView parent, View v, int position, long id)
	{
		// id is the fourth SimpleMenuRow argument from addRows. Category rows use the category's
		// own id, so those ids share one number range with the fixed FEED_FILTER ids, and
		// applyFilter has to tell them apart.
		RssManager.getChannelListAdapter().applyFilter(id);
		finish();
	}

	public String getSimpleTitle()
	{
		return "Select Filter";
	}

	@Override
	public String getDescription()
	{
		return "A filter limits which feeds are displayed here but does not affect which episodes play.";
	}

	public void addRows()
	{
		// The active filter decides which single row is marked selected. Fixed filters are matched
		// by class.
		FeedFilter curFilter = RssManager.getChannelListAdapter().getFilter();

		// Temporary filter instances exist only to supply the label and icon. The clear-filter row
		// uses id 0, the value of FEED_FILTER_NULL.
		addRow(new SimpleMenuRow(new NullFeedFilter().getDescription(), "", new NullFeedFilter().getIconResourceId(), 0, curFilter instanceof NullFeedFilter));
		addRow(new SimpleMenuRow(new AudioFeedFilter().getDescription(), "", new AudioFeedFilter().getIconResourceId(), FeedFilter.FEED_FILTER_AUDIO, curFilter instanceof AudioFeedFilter));
		addRow(new SimpleMenuRow(new VideoFeedFilter().getDescription(), "", new VideoFeedFilter().getIconResourceId(), FeedFilter.FEED_FILTER_VIDEO, curFilter instanceof VideoFeedFilter));
		addRow(new SimpleMenuRow(new NewsFeedFilter().getDescription(), "", new NewsFeedFilter().getIconResourceId(), FeedFilter.FEED_FILTER_NEWS, curFilter instanceof NewsFeedFilter));
		addRow(new SimpleMenuRow(new NewAndInProgressItemsFeedFilter().getDescription(), "", new NewAndInProgressItemsFeedFilter().getIconResourceId(), FeedFilter.FEED_FILTER_NEW_AND_IN_PROGRESS, curFilter instanceof NewAndInProgressItemsFeedFilter));

		// One row per category, in the order CategoryAdapter returns them.
		for (Category category : CategoryAdapter.getInstance().getContents())
		{
			boolean selected = false;
			if (curFilter instanceof CategoryFeedFilter)
			{
				// A category row is matched by id, not by object, so a different Category instance
				// with the same id still shows as selected.
				long filterCatId = ((CategoryFeedFilter)curFilter).getCategory().getId();
				if (filterCatId == category.getId())
				{
					selected = true;
				}
			}

			addRow(new SimpleMenuRow(new CategoryFeedFilter(category).getDescription(), "", new CategoryFeedFilter(category).getIconResourceId(), category.getId(), selected));
		}

		// The uncategorized row comes last, after all category rows.
		addRow(new SimpleMenuRow(new UncategorizedFeedFilter().getDescription(), "", new UncategorizedFeedFilter().getIconResourceId(), FeedFilter.FEED_FILTER_UNCATEGORIZED, curFilter instanceof UncategorizedFeedFilter));
	}
}
