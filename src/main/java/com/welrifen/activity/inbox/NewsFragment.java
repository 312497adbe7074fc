/*
 * Inbox tab that lists new news articles, using the adapter owned by the NewsList singleton. It
 * follows the same lifecycle pattern as the audio tab, but it has no playlist observer and it uses
 * a plain scroller.
 */
package com.welrifen.activity.inbox;

import com.welrifen.activity.item.BaseItemListFragment;
import com.welrifen.activity.tabs.IHeaderInfo;
import com.welrifen.core.item.ItemAdapterScroller;
import com.welrifen.core.item.ItemListAdapter;
import com.welrifen.core.item.itemslist.RecyclerHelperItem;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.welrifen.observers.SimpleEvent;
import com.welrifen.util.Constants;

public class NewsFragment extends BaseItemListFragment implements Constants {
	private IHeaderInfo headerInfo = new NewsFragmentHeaderInfo(this);

	// Notice about the contents being changed, then notify the fragment change observers
	// that this has happened.
	Observer contentsChangedObserver = new Observer() {
		public void update(BaseEvent<?> observable) {
			// Passes a SimpleEvent, not null.
			getFragmentChangeObservers().notifyObservers(new SimpleEvent());
		}
	};
	
	@Override
	public ItemListAdapter getListAdapter() {
		return NewsList.getInstance().getItemListAdapter();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Removed again in onStop, because the singleton's observer list would otherwise keep this
		// fragment referenced.
		NewsList.getInstance().getContentsChangedObservers().add(contentsChangedObserver);
		RecyclerHelperItem.wireUp(getActivity(), getRecyclerView(), getListAdapter(), false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Queues the refresh. The configure and scroll calls below run first.
		NewsList.getInstance().refreshAdapter();
		getItemScroller().configure(getListAdapter(), getRecyclerView());
		getItemScroller().scrollToPosition();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves the first visible row for the next onResume.
		getItemScroller().setPositionToFirstVisible();
	}

	@Override
	public void onStop() {
		super.onStop();
		NewsList.getInstance().getContentsChangedObservers().remove(contentsChangedObserver);
	}

	@Override
	protected ItemAdapterScroller createItemScroller() {
		// A plain scroller, without the audio tab's override that picks the currently playing
		// item.
		return new ItemAdapterScroller();
	}

	@Override
	public IHeaderInfo getHeaderInfo() {
		return headerInfo;
	}

	@Override
	public String getNoRowsMessage() {
		return "This list displays all the news articles that are new." + "\n\nThere are currently no news articles that meet this criteria.";
	}
}
