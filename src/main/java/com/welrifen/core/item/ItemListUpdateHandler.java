/*
 * Refreshes visible rows whose item is in the download queue or is the player's current item, by
 * calling notifyItemChanged on the list adapter's RecyclerView adapter. setListAdapter must be
 * called, and that adapter's item adapter set, before any message is handled.
 */
package com.welrifen.core.item;

import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.welrifen.core.downloadqueue.DownloadQueue;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.util.MathUtil;
import com.welrifen.util.UpdateHandler;

public class ItemListUpdateHandler extends UpdateHandler {
	private ItemListAdapter listAdapter;
	private RecyclerView recyclerView;

	public ItemListUpdateHandler(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
	}


	@Override
	public int getMessageId() {
		return 4;
	}

	@Override
	public void handleMessageImpl(Message msg) {
		int firstVisible = getLayoutManager().findFirstVisibleItemPosition();
		int lastVisible = getLayoutManager().findLastVisibleItemPosition();
		
		// Nothing is refreshed while the layout has no visible rows and reports NO_POSITION.
		if ( firstVisible != RecyclerView.NO_POSITION &&
			 lastVisible != RecyclerView.NO_POSITION ) {
			
			// The last visible position and the last item index go to MathUtil.ceil before the
			// loop indexes getItems(), which is in stored order.
			int last = MathUtil.ceil(lastVisible, listAdapter.getItems().size() - 1);
			
			for (int i = firstVisible; i <= last; i++) {
				boolean needsUpdate = false;
				Item item = listAdapter.getItems().get(i);
				
				if ( DownloadQueue.getInstance().contains(item) ) {
					needsUpdate = true;
				}
				
				Item currentItem = MediaPlayerController.instance().getCurrentItem();
				if ( (currentItem != null) && currentItem.equals(item) ) {
					needsUpdate = true;
				}
				
				if ( needsUpdate ) {
					listAdapter.getItemAdapter().notifyItemChanged(i);
				}
			}
		}
	}

	public LinearLayoutManager getLayoutManager() {
		return (LinearLayoutManager) recyclerView.getLayoutManager();
	}
	
	public void setListAdapter(ItemListAdapter listAdapter) {
		this.listAdapter = listAdapter;
	}
}
