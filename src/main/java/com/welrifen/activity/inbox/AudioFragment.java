/*
 * Inbox tab that lists the episodes of the current audio playlist, using the adapter owned by the
 * AudioList singleton. Observers are registered in onStart and removed in onStop, so playlist
 * switches and content changes only reach the fragment while it is visible. Each resume starts a
 * list refresh, then sets up and restores the scroll position. Each pause saves the first visible
 * row.
 */
package com.welrifen.activity.inbox;

import com.welrifen.activity.item.BaseItemListFragment;
import com.welrifen.activity.playlist.audio.AudioPlaylistManager;
import com.welrifen.activity.tabs.IHeaderInfo;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemAdapterScroller;
import com.welrifen.core.item.ItemListAdapter;
import com.welrifen.core.item.itemslist.RecyclerHelperItem;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.welrifen.util.Constants;

public class AudioFragment extends BaseItemListFragment implements Constants {
	/**
	 * Header details (title, status, buttons) come from this helper, which keeps a reference back
	 * to this fragment.
	 */
	private IHeaderInfo headerInfo = new AudioFragmentHeaderInfo(this);

	// Notice about the playlist being switched, and then scroll to correct episode
	Observer playlistSwitchedObserver = new Observer() {
		public void update(BaseEvent<?> observable) {
			// Only the stored position is reset here; the actual scrolling happens later, through
			// scrollToPosition in onResume.
			getItemScroller().setPosition(ItemAdapterScroller.POSITION_UNKONWN);
		}
	};

	// Notice about the contents being changed, then notify the fragment change observers
	// that this has happened.
	Observer contentsChangedObserver = new Observer() {
		public void update(BaseEvent<?> observable) {
			// Fragment change observers receive null as the event here, while NewsFragment passes
			// a SimpleEvent.
			getFragmentChangeObservers().notifyObservers(null);
		}
	};
	
	@Override
	public ItemListAdapter getListAdapter() {
		return AudioList.getInstance().getItemListAdapter();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Both observer lists belong to singletons that outlive the fragment, so every add here is
		// paired with a remove in onStop.
		AudioPlaylistManager.getInstance().getPlaylistSwitchedObservers().add(playlistSwitchedObserver);
		AudioList.getInstance().getContentsChangedObservers().add(contentsChangedObserver);
		RecyclerHelperItem.wireUp(getActivity(), getRecyclerView(), getListAdapter(), true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// refreshAdapter only queues its work on the main looper. The configure and scroll calls
		// below therefore run before the adapter gets the new items.
		AudioList.getInstance().refreshAdapter();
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
		AudioPlaylistManager.getInstance().getPlaylistSwitchedObservers().remove(playlistSwitchedObserver);
		AudioList.getInstance().getContentsChangedObservers().remove(contentsChangedObserver);
	}

	// override, so when the scroller class works out where the preferred default scroll position is,
	// it returns the currently playing audio
	@Override
	protected ItemAdapterScroller createItemScroller() {
		return new ItemAdapterScroller() {
			@Override
			public Item getDefaultItem() {
				// The default scroll target is the item the media player reports as current.
				return MediaPlayerController.instance().getCurrentItem();
			}
		};
	}

	@Override
	public IHeaderInfo getHeaderInfo() {
		return headerInfo;
	}

	@Override
	public String getNoRowsMessage() {
		return "There are no audio files in the currently selected playlist.\n\nPlaylists include episodes that are new." + "\n\nThe playlist can be changed by pressing on the header at the top of the application." + "\n\nYou can download audio files by pressing on a feed on the Feeds tab and then pressing on an episode.";
	}
}
