/*
 * Shows the shared video list in a list fragment. While started, it forwards VideoList content
 * changes to its own fragment-change observers. On each resume it asks VideoList to rebuild and
 * scrolls back to the saved position. On pause it records the first visible row. The header text
 * and buttons come from VideoFragmentHeaderInfo.
 */
package com.welrifen.activity.inbox;

import com.welrifen.activity.item.BaseItemListFragment;
import com.welrifen.activity.tabs.IHeaderInfo;
import com.welrifen.core.item.ItemAdapterScroller;
import com.welrifen.core.item.ItemListAdapter;
import com.welrifen.core.item.itemslist.RecyclerHelperItem;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.welrifen.util.Constants;

public class VideoFragment extends BaseItemListFragment implements Constants {
	private IHeaderInfo headerInfo = new VideoFragmentHeaderInfo(this);

	@Override
	public ItemListAdapter getListAdapter() {
		return VideoList.getInstance().getItemListAdapter();
	}
		
	/**
	 * Passes null as the event, so fragment-change observers must not rely on its payload.
	 */
	Observer contentsChangedObserver = new Observer() {
		public void update(BaseEvent<?> o) {
			getFragmentChangeObservers().notifyObservers(null);
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the removal in onStop, so the singleton list stops notifying this fragment
		// once it is stopped.
		VideoList.getInstance().getContentsChangedObservers().add(contentsChangedObserver);
		RecyclerHelperItem.wireUp(getActivity(), getRecyclerView(), getListAdapter(), false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The rebuild is posted to the main looper and runs after onResume returns, not during
		// this call.
		VideoList.getInstance().refreshAdapter();
		getItemScroller().configure(getListAdapter(), getRecyclerView());
		getItemScroller().scrollToPosition();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Saves the first visible row so the next onResume can scroll back to it.
		getItemScroller().setPositionToFirstVisible();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		VideoList.getInstance().getContentsChangedObservers().remove(contentsChangedObserver);
	}
	
	@Override
	protected ItemAdapterScroller createItemScroller() {
		return new ItemAdapterScroller();
	}

	@Override
	public IHeaderInfo getHeaderInfo() {
		return headerInfo;
	}
	
	@Override
	public String getNoRowsMessage() {
		return "This list displays all downloaded video files that are new.\n\n" +
				"There are currently no video files that meet this criteria.\n\n" +
				"You can download video files by pressing on a feed on the Feeds tab and then pressing on an episode.";
	}
}
