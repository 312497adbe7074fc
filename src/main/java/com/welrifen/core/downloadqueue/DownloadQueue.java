/*
 * Keeps the single ordered list of episodes waiting to download and exposes it to the screen
 * through one shared list adapter. Adding or removing an entry updates the list, refreshes the
 * adapter on the main thread, and sends a DownloadAdded or DownloadRemoved event through the
 * download thread's observers. A foreground notification is acquired whenever a new entry is added
 * and released once the list becomes empty. The download thread and a pauser thread are started
 * together by start and read the same queue and download conditions. Reordering is done by
 * removing an entry and inserting it again at the target index.
 */
package com.welrifen.core.downloadqueue;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.welrifen.core.DoggAdapter;
import com.welrifen.core.RssManager;
import com.welrifen.core.actions.UserActions;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.feed.ChannelList;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemList;
import com.welrifen.core.item.ItemListAdapter;
import com.welrifen.core.item.ItemRowPopulator;
import com.welrifen.core.item.actions.IItemAction;
import com.welrifen.core.item.actions.ItemActionPopup;
import com.welrifen.core.item.actions.ItemActionPopupAdapterBuilder;
import com.welrifen.core.item.itemslist.ItemViewHolder;
import com.welrifen.themes.Icons;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.LOG;
import com.welrifen.util.notification.INotificationData;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.util.Collections;
import java.util.List;

public class DownloadQueue {

	private ItemList items = new ItemList();

	/**
	 * Row rendering for the queue screen: rows use the download popup actions instead of the
	 * general item actions.
	 */
	private ItemRowPopulator itemRowPopulator = new ItemRowPopulator() {
		@Override
		public DoggAdapter<IItemAction> getPopupAdapter(Activity activity, final Item item) {
			return ItemActionPopupAdapterBuilder.buildDownloadPopupAdapter(activity, item);
		}
		
		@Override
		public void populateContextButton(View convertView, ItemViewHolder itemViewHolder, BaseAdapter adapter, Activity activity, Item item) {
			// Passes null in place of the activity to the base implementation.
			super.populateContextButton(convertView, itemViewHolder, adapter, null, item);
		}
		
		@Override
		public void populateChangeables(View convertView, Item item, Item.States itemState) {
			super.populateChangeables(convertView, item, itemState);
			ImageView imageViewDownloadState = (ImageView) convertView.findViewById(R.id.ImageViewDownloadState);
			// After the base state icons are drawn, the download-state image is replaced by the
			// menu icon.
			imageViewDownloadState.setImageResource(Icons.getEpisodeId(Icons.EpisodeIcon.MENU));
		}
		
		@Override
		public void populateView(final BaseAdapter adapter, final ItemViewHolder viewHolder, View convertView, final Item item, boolean showFeedHeader, boolean showFeedImage, boolean showDragHandle, boolean showEpisodeState, final Activity activity) {
			super.populateView(adapter, viewHolder, convertView, item, showFeedHeader, showFeedImage, showDragHandle, showEpisodeState, activity);
			// Tapping anywhere on the row opens the download popup for that item; the list is not
			// multi-select (see the constructor).
			convertView.findViewById(R.id.LayoutItemRow).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					new ItemActionPopup().showPopup(adapter, ItemActionPopupAdapterBuilder.buildDownloadPopupAdapter(activity, item), activity, item);
				}
			});
		}
	};
	
	private ItemListAdapter downloadQueueAdapter = new ItemListAdapter(itemRowPopulator) {};

	private DownloadThread downloadThread = new DownloadThread();
	
	private DownloadPauserThread downloadPauserThread = null;
	
	/**
	 * Created when the class loads, so every caller of getInstance shares this queue, its adapter
	 * and its threads.
	 */
	private static DownloadQueue downloadQueue = new DownloadQueue();

	public DownloadQueue() {
		downloadQueueAdapter.setItems(items);
		itemRowPopulator.setSupportsMultiSelect(false);
	}

	public static DownloadQueue getInstance() {
		return downloadQueue;
	}

	public void start(Context context, DownloadConditions downloadConditions) {
		// The download thread is created once with the queue; it is given this queue and the
		// conditions before it starts.
		if (downloadThread == null || !downloadThread.isAlive()) {
			downloadThread.setDownloadQueue(this);
			downloadThread.setDownloadConditions(downloadConditions);
			downloadThread.start();
		}
		// The pauser thread is replaced by a new one each time the current one is missing or has
		// finished, and watches the same download thread.
		if (downloadPauserThread == null || !downloadPauserThread.isAlive()) {
			downloadPauserThread = new DownloadPauserThread(context, this.downloadThread); 
			downloadPauserThread.start();
		}
	}

	public void stop() {
		if (downloadThread != null) { downloadThread.stopIt(); }
		if (downloadPauserThread != null) { downloadPauserThread.stopIt(); }
	}
	
	public boolean isDownloadThreadAlive() {
		return downloadThread.isAlive();
	}
	
	public boolean isDownloadThreadBusy() {
		return downloadThread.isBusy();
	}
	
	public ItemListAdapter getDownloadQueueAdapter() {
		return downloadQueueAdapter;
	}

	public DownloadThread getDownloadThread() {
		return downloadThread;
	}

	public void add(Item enclosure, boolean selectedForDownload) {
		// The manually-downloaded flag is set even when the episode is already queued; the rest
		// only runs for an episode not yet in the list.
		if (selectedForDownload && !enclosure.isManuallyDownloaded()) {
			new UserActions().setManuallyDownloaded(enclosure, true);
		}

		if (!this.items.contains(enclosure)) {
			LOG.i(this, "Adding enclosure to download queue: " + enclosure.getTitleForDisplay());
			// The foreground notification is taken before the list grows, so it is held while the
			// queue is not empty.
			acquireForegroundNotification();
			this.items.add(enclosure);
			AndroidUtil.notifyAdapterOnMainThread(downloadQueueAdapter);

			// A newly queued episode starts with no recorded errors and no last log entry.
			enclosure.resetNumErrors();
			enclosure.setLastLogEntry(null);
			downloadThread.getObservers().notifyObserversWithHandler(new DownloadEvent(downloadThread, enclosure, DownloadEvent.EventType.DownloadAdded));
		}
	}

	// Add all failed and partially downloaded episodes from all RSS feeds.
	public static void addFailedAndPartialToQueue(ChannelList channels, boolean selectedForDownload) {
		for (Channel channel : channels) {
			new DownloadAdderSpecial().addSpecialEpisodesToQueue(getInstance(), channel.getItems(), selectedForDownload);
		}
	}

	public void removeAll() {
		// Each pass removes the current head with the manually-downloaded flag cleared; the last
		// removal releases the notification.
		while (items.size() > 0) {
			remove(items.getFirst(), true);
		}
	}

	public void remove(Item enclosure, boolean clearSelectedForDownload) {
		// The public path always turns off forced download; the reordering methods call the
		// three-argument form with false so it survives a move.
		remove(enclosure, true, clearSelectedForDownload);
	}

	protected void remove(Item enclosure, boolean disableForcedDownload, boolean clearSelectedForDownload) {
		try {
			if (clearSelectedForDownload && enclosure.isManuallyDownloaded()) {
				new UserActions().setManuallyDownloaded(enclosure, false);
			}
			// A download in progress for this episode is cancelled before the episode leaves the
			// list.
			if (isDownloading(enclosure)) {
				downloadThread.cancelDownload();
			}
			this.items.remove(enclosure);
			AndroidUtil.notifyAdapterOnMainThread(downloadQueueAdapter);
			
			if (disableForcedDownload) {
				enclosure.disableForceDownload();
			}
			downloadThread.getObservers().notifyObserversWithHandler(new DownloadEvent(downloadThread, enclosure, DownloadEvent.EventType.DownloadRemoved));
		} finally { 
			// Runs in finally so the notification is released on an empty queue even if an earlier
			// step throws.
			if (items.size() == 0) {
				RssManager.getService().releaseForegroundNotification(getNotificationData());
			}
		}
	}

	boolean isDownloading(Item enclosure) {
		Item currentlyDownloading = downloadThread.getItem();
		
		// Matches by equals against the download thread's current item; false when nothing is
		// downloading.
		return currentlyDownloading != null && currentlyDownloading.equals(enclosure);
	}

	protected void acquireForegroundNotification() {
		RssManager.getService().acquireForegroundNotification(getNotificationData());
	}

	public void moveToTop(Item enclosure) {
		// Example with [A, B, C] and C: remove C gives [A, B], insert at 0 gives [C, A, B], remove
		// A gives [C, B], insert at 1 gives [C, A, B].
		Item top = items.getFirst();
		if (!top.equals(enclosure)) {
			remove(enclosure, false, false);
			add(0, enclosure);
			remove(top, false, false);
			add(1, top);
		}
	}

	public void moveUp(Item enclosure) {
		// Example with [A, B, C] and C: i is 1, removing C gives [A, B], inserting at 1 gives [A,
		// C, B]. For the head, i is -1 and nothing moves.
		int i = items.indexOf(enclosure)-1;
		if (i < 0) { return; }
		remove(enclosure, false, false);
		add(i, enclosure);
	}

	public void moveDown(Item enclosure) {
		// Example with [A, B, C] and A: i is 1, removing A gives [B, C], inserting at 1 gives [B,
		// A, C]. For the last entry, i equals the size and nothing moves.
		int i = items.indexOf(enclosure)+1;
		if (i >= items.size()) { return; }
		remove(enclosure, false, false);
		add(i, enclosure);
	}
	
	public Item getFirstItem() {
		// Returns null for an empty queue rather than reading index 0.
		return items.size() == 0 ? null : items.get(0);
	}

	public int size() {
		return items.size();
	}

	public Item elementAt(int i) {
		return items.get(i);
	}

	public boolean contains(Item enclosure) {
		return items.contains(enclosure);
	}

	public int indexOf(Item enclosure) {
		return items.indexOf(enclosure);
	}
	
	/**
	 * Only inserts into the list; it sends no event and takes no notification, leaving adapter
	 * refreshes to the surrounding remove calls.
	 */
	private void add(int i, Item enclosure) {
		items.add(i, enclosure);
	}

	protected ItemList getItems() {
		return this.items;
	}
	
	public List<Item> getItemsUnmodifiable() {
		// A read-only view over the live list, so later queue changes show through it.
		return Collections.unmodifiableList(this.items);
	}
	
	public INotificationData getNotificationData() {
		return notificationData;
	}
	
	INotificationData notificationData = new INotificationData() {
		@Override
		public int getIconResourceId() {
			return R.drawable.notification_foreground;
		}
		@Override
		public void updateNotification(NotificationCompat.Builder builder) {}
		
		@Override
		public String getTitle() {
			return "Episodes in download queue";
		}
		@Override
		public String getDescription() {
			// Shows the first failing download condition from the download thread's conditions, or
			// the ready text when none fails.
			String description = downloadThread.getDownloadConditions().getFailingDownloadCondition(true);
			if (description == null) { description = "Ready to download"; }
			return description;
		}
		
		public PendingIntent getPendingIntent(Context context) {
			// Tapping the notification opens the queue screen.
			return PendingIntent.getActivity(context, 0, new Intent(context, DownloadQueueActivity.class), 0);
		}
		@Override
		public RemoteViews getContentViews() {
			return null;
		}
		@Override
		public RemoteViews getContentViewsBig() {
			return null;
		}
	};
}
