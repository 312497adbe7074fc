/*
 * Maps the four main pager positions to four fragment instances created with the adapter, and
 * tells each fragment when it becomes or stops being the primary page. The position constants,
 * getItem and the titles from Tabs.getTabTitles must stay in the same order. setPrimaryItem walks
 * every fragment through IStatefulFragment, so all four must implement it.
 */
package com.welrifen.activity.tabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.welrifen.activity.inbox.AudioFragment;
import com.welrifen.activity.inbox.NewsFragment;
import com.welrifen.activity.inbox.VideoFragment;
import com.welrifen.activity.podcast.ChannelListFragment;
import com.welrifen.util.LOG;

/**
 * Provides a mechanism to link fragments to their respective tab position. 
 * Linked fragments will be populated into the view pager on the main activity.
 */
public class TabAdapter extends FragmentPagerAdapter {
	public static final int TAB_FEEDS = 0;
	public static final int TAB_AUDIO = 1;
	public static final int TAB_VIDEO = 2;
	public static final int TAB_NEWS = 3;
	public static final int NUM_ITEMS = 4;
	/**
	 * Each fragment is created once per adapter, so getItem returns the same instance for a
	 * position every time instead of building a new one.
	 */
	private ChannelListFragment channelListFragment = new ChannelListFragment();
	private AudioFragment audioFragment = new AudioFragment();
	private VideoFragment videoFragment = new VideoFragment();
	private NewsFragment newsFragment = new NewsFragment();

	static {
		LOG.i(TabAdapter.class, "Instantiating tab adapter");
	}
	
	public TabAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() { return NUM_ITEMS; }

	@Override
	public Fragment getItem(int position) {
		Fragment f = null;
		switch (position) {
		case TAB_FEEDS: f = channelListFragment; break;
		case TAB_AUDIO: f = audioFragment; break;
		case TAB_VIDEO: f = videoFragment; break;
		case TAB_NEWS: f = newsFragment; break;
		// Positions outside 0 to 3 have no fragment, and this throws rather than handing null to
		// the pager.
		default: throw new RuntimeException("Fragment does not exist: " + position);
		}
		return f;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object fragment) {
		super.setPrimaryItem(container, position, fragment);
		for (int i = 0; i < getCount(); i++) {
			// This cast throws ClassCastException unless every fragment from getItem implements
			// IStatefulFragment.
			IStatefulFragment f = (IStatefulFragment) getItem(i);
			boolean selectedOldValue = f.isSelected();
			boolean selectedNewValue = fragment.equals(f);
			// Callbacks fire only on a change, since the pager calls setPrimaryItem repeatedly.
			// Example: moving from position 0 to 2 calls onDeselected on the feeds fragment and
			// onSelected on the video fragment, and leaves 1 and 3 untouched.
			if (selectedNewValue != selectedOldValue) {
				// Update the fragment
				if (selectedNewValue) {
					f.onSelected();
				} else {
					f.onDeselected();
				}
				// This is set after the callback, so inside onSelected or onDeselected isSelected
				// still reports the old value.
				f.setSelected(selectedNewValue);
			}
		}
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// Throws ArrayIndexOutOfBoundsException for a position beyond the title array.
		return Tabs.getTabTitles()[position];
	}
}
