/*
 * Offers two inbox choices, Video and News, as menu rows with empty subtitles and download-status
 * icons.
 */
package com.torvenex.android.activity.inbox;

import android.content.Context;

import com.aocate.prestoclient.R;
import com.torvenex.android.activity.simpleselector.SimpleMenuRow;
import com.torvenex.android.activity.simpleselector.SimpleMenuRowAdapter;

public class InboxSelectorAdapter extends SimpleMenuRowAdapter {

	public InboxSelectorAdapter(Context context) {
		super(context);
	}

	@Override
	public void addRows() {
		// Video is added first, so it comes before News.
		addRow(new SimpleMenuRow("Video", "",
				R.drawable.download_status_video));
		addRow(new SimpleMenuRow("News", "",
				R.drawable.download_status_news));
	}

}
