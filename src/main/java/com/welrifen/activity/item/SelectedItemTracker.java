/*
 * Remembers which pager position was on screen last. When enabled, it marks that position's item
 * DONE and saves it through RssManager. The activity calls flagLastSelectedAsDone before storing
 * each new position, and again on pause.
 */
package com.welrifen.activity.item;

import com.welrifen.core.RssManager;
import com.welrifen.core.item.Item;

public class SelectedItemTracker {
	private boolean flagViewedAsDone = false;
	private int lastViewedPosition = 0;
	
	public SelectedItemTracker(boolean flagViewedAsDone) {
		this.flagViewedAsDone = flagViewedAsDone;
	}
	
	void setFlagViewedAsDone(boolean flagViewedAsDone) {
		this.flagViewedAsDone = flagViewedAsDone;
	}
	
	public int getLastViewedPosition() {
		return lastViewedPosition;
	}

	public void setLastViewedPosition(int lastViewedPosition) {
		this.lastViewedPosition = lastViewedPosition;
	}
		
	void flagLastSelectedAsDone(ItemViewAdapter adapter) {
		int positionOfLastSelected = getLastViewedPosition();
		if (flagViewedAsDone) {
			// Goes through the adapter's cache, so a fragment is created for the position if none
			// exists yet.
			ItemViewFragment ivf = (ItemViewFragment) adapter.getItem(positionOfLastSelected);
			Item item = ivf.getItem();
			item.setConsumedState(Item.ConsumedStates.DONE);
			RssManager.setConsumed(item, item.getConsumedState(), true);
		}
    }
}
