/*
 * Shared base for the inbox lists: it owns one adapter, an observer list for content changes and
 * an observer that reloads the list on any event.
 */
package com.welrifen.activity.inbox;

import com.welrifen.core.item.ItemListAdapter;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.welrifen.observers.Observers;
import com.welrifen.observers.SimpleEvent;
import com.welrifen.util.AndroidUtil;

public abstract class BaseInboxList {
	private ItemListAdapter itemListAdapter = new ItemListAdapter();
	/**
	 * The name uses the runtime subclass, for example "AudioList contents changed".
	 */
	protected Observers<SimpleEvent> contentsChangedObservers = new Observers<SimpleEvent>(getClass().getSimpleName() + " contents changed");

	private Observer updateObserver = new Observer() {
		// Ignores the event it is given and always does a full refreshAdapter.
		public void update(BaseEvent<?> observable) {
			refreshAdapter();
		}
	};

	abstract void refreshAdapter();

	public void notifyAdapter() {
		AndroidUtil.notifyAdapterOnMainThread(getItemListAdapter());
	}

	public ItemListAdapter getItemListAdapter() {
		return itemListAdapter;
	}

	public Observers<SimpleEvent> getContentsChangedObservers() {
		return contentsChangedObservers;
	}

	public Observer getUpdateObserver() {
		return updateObserver;
	}
}
