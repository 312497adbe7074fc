/*
 * Supplies the fixed list of ways to add feeds as twelve menu rows: top feeds, keyword search,
 * recommendations, a typed RSS URL, five network directories and three import sources.
 */
package com.torvenex.android.activity.add;

import android.content.Context;

import com.aocate.prestoclient.R;
import com.torvenex.android.activity.simpleselector.SimpleMenuRow;
import com.torvenex.android.activity.simpleselector.SimpleMenuRowAdapter;

public class AddFeedAdapter extends SimpleMenuRowAdapter {

	public AddFeedAdapter(Context context) {
		super(context);
	}

	@Override
	public void addRows() {
		addRow(new SimpleMenuRow("WelriFen Top Feeds",
				"WelriFen users top feeds", R.drawable.system_users_64x64));
		addRow(new SimpleMenuRow("Search Feeds", "Keyword search for feeds",
				R.drawable.system_search_64x64));

		addRow(new SimpleMenuRow(
				"Recommendations",
				"Match your feeds against the feeds of other users to find feeds that you may like",
				R.drawable.dialog_information_64x64));

		addRow(new SimpleMenuRow("RSS URL", "Enter an RSS URL for a feed",
				R.drawable.applications_internet_64x64));

		// The five directory rows follow the four generic entry points.
		addRow(new SimpleMenuRow("Twit", "Twit Network Directory",
				R.drawable.directory_twit_64x64));
		addRow(new SimpleMenuRow("Revision3", "Revision3 Podcast Directory",
				R.drawable.directory_rev3_64x64));
		addRow(new SimpleMenuRow("YouTube", "YouTube Directory",
				R.drawable.youtube));
		addRow(new SimpleMenuRow("NPR", "NPR Podcast Directory",
				R.drawable.directory_npr_64x64));
		addRow(new SimpleMenuRow("BBC", "BBC Podcast Directory",
				R.drawable.directory_bbc_64x64));

		// The last three rows import whole feed lists rather than adding a single feed.
		addRow(new SimpleMenuRow("Import from GReader/Listen",
				"Import feeds from Google Reader/Listen",
				R.drawable.google_64x64));
		addRow(new SimpleMenuRow("Import from File",
				"Import feeds from an OPML file on your SD card",
				R.drawable.media_flash_64x64));
		addRow(new SimpleMenuRow("Import from Web",
				"Import feeds from an OPML file on the web",
				R.drawable.applications_internet_64x64));
	}

}
