/*
 * Keeps the rows that are on screen current while items download or play. Each handled message
 * walks only the visible positions of the ListView. For an item that is in the RssManager download
 * queue, or that is the item currently playing, it repaints that row's state-dependent views
 * through ItemRowPopulator.populateChangeables, passing showBusy as the progress-bar flag. Rows
 * that are scrolled off screen are never touched.
 */
package com.torvenex.android.activity.item;

import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.torvenex.android.header.UpdateHandler;
import com.torvenex.android.mediaplayer.MediaPlayerController;
import com.torvenex.rss.RssItem;
import com.torvenex.rss.RssManager;

public class ItemListUpdateHandler extends UpdateHandler {
	private ListView listView = null;
	/**
	 * Passed to populateChangeables as showProgressBar; defaults to true until setShowBusy changes
	 * it.
	 */
	private boolean showBusy = true;
	
	public ItemListUpdateHandler(ListView listView) {
	    this.listView = listView;
	}
	
	public boolean isShowBusy() {
        return showBusy;
    }
    public void setShowBusy(boolean b) {
        showBusy = b;
    }
	
	@Override
	public int getLoopMillis() {
		return 5000;
	}

	@Override
	public int getMessageId() {
		return 4;
	}

	@Override
	public void handleMessageImpl(Message msg) {
		// Only update visible rows & rows that are in the queue
		for (int i=listView.getFirstVisiblePosition(); i <= listView.getLastVisiblePosition(); i++) {
            RssItem item = (RssItem) listView.getAdapter().getItem(i);
			// The size check lets an empty queue skip the contains scan.
			if (RssManager.getDownloadQueue().size() > 0 && RssManager.getDownloadQueue().contains(item)) {
	            // getChildAt counts from the first visible row, not from the adapter start. With
	            // position 12 and first visible 10, child index 2 is used.
	            View itemView = listView.getChildAt(i - listView.getFirstVisiblePosition());
			    ItemRowPopulator.populateChangeables(itemView, item, showBusy);
			}
			// An item that is both queued and playing passes both checks and is repainted twice in
			// one pass.
			if (MediaPlayerController.instance().getState() == MediaPlayerController.PlayState.PLAYING && MediaPlayerController.instance().getCurrentItem().equals(item)) {
		        View itemView = listView.getChildAt(i - listView.getFirstVisiblePosition());
                ItemRowPopulator.populateChangeables(itemView, item, showBusy);
			}
		}
	}

}
