/*
 * Repaints the state-dependent parts of visible list rows whose item is in the download queue or
 * is the media player's current item, leaving other rows untouched.
 */
package com.torvenex.rss.item;

import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.torvenex.android.activity.downloadqueue.DownloadQueue;
import com.torvenex.android.header.UpdateHandler;
import com.torvenex.android.mediaplayer.MediaPlayerController;

public class ItemListUpdateHandler extends UpdateHandler {

	
	private ListView listView = null;
	
	public ItemListUpdateHandler(ListView listView) {
		this.listView = listView;
	}

	public int getMessageId() {
		return 4;
	}

	public void handleMessageImpl(Message msg) {
		// Both bounds are inclusive, and children exist only for visible rows, so position 12 with
		// first visible 10 maps to child 2.
		for(int i = listView.getFirstVisiblePosition();i <= listView.getLastVisiblePosition();i++) {
			RssItem item = (RssItem) listView.getAdapter().getItem(i);
			
			// An empty queue skips the lookup.
			if(DownloadQueue.instance().size() > 0) {
				if(DownloadQueue.instance().contains(item)) {
					View v = listView.getChildAt(i-listView.getFirstVisiblePosition());
					new ItemRowPopulator().populateChangeables(v,item);
				}
			}
			RssItem currentItem = MediaPlayerController.instance().getCurrentItem();
			if(currentItem != null) {
				if(currentItem.equals(item)) {
					View v = listView.getChildAt(i-listView.getFirstVisiblePosition());
					new ItemRowPopulator().populateChangeables(v,item);
				}
			}
		}
	}

}
