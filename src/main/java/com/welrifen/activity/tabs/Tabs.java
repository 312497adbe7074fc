/*
 * Connects the main ViewPager to a TabAdapter and a PagerSlidingTabStrip, and applies the shared
 * item display order to the item tabs. It saves the selected tab index in application preferences
 * so the tab can be restored later. initializeTabs must run before activateRememberedTab or
 * getTabContentDisplayOrder can be used, since the pager and the display order object are created
 * there. On each page selection the listener receives the fragment and its header info.
 */
package com.welrifen.activity.tabs;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.welrifen.themes.Themes;
import com.welrifen.util.LOG;
import com.welrifen.util.LogEvent;
import com.welrifen.util.PreferenceUtil;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class Tabs {
	private static final String PREFERENCE_CURRENT_TAB_INDEX = "CURRENT_TAB_INDEX";
	private Activity context;
	private FragmentPagerAdapter tabAdapter;
	private TabContentDisplayOrder tabContentDisplayOrder;
	private ViewPager viewPager;

	static {
		LOG.i(Tabs.class, "Instantiating tabs");
	}
	
	public ViewPager getViewPager() {
		return viewPager;
	}

	public FragmentPagerAdapter getTabAdapter() {
		return tabAdapter;
	}

	public void initializeTabs(final Activity context, View view, FragmentManager fragmentManager, final ITabChangedListener tabChangedListener) {
		LogEvent le = new LogEvent(this, "initializeTabs");
		this.context = context;
		// Only the first call builds the pager. Later calls keep the existing adapter but still
		// replace the stored activity, which rememberCurrentTab then uses.
		if (tabAdapter == null) {
			// Create tab adapter
			le.append("Creating new TabAdapter");
			tabAdapter = createTabAdapter(fragmentManager);
			viewPager = ((ViewPager) view.findViewById(R.id.pager));
			// Keeps one page on each side of the current one alive offscreen.
			viewPager.setOffscreenPageLimit(1);
			viewPager.setAdapter(tabAdapter);
			
			le.finishDebug();
			// Built after the adapter is set on the pager, so configureAdaptersDisplayOrder can
			// fetch the item fragments from it.
			tabContentDisplayOrder = new TabContentDisplayOrder(getTabAdapter());
			tabContentDisplayOrder.configureAdaptersDisplayOrder();
			
			PagerSlidingTabStrip pagerSlidingTabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
			pagerSlidingTabs.setViewPager(getViewPager());
			
			pagerSlidingTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
	            public void onPageScrollStateChanged(int state) { }

				@Override public void onPageSelected(int position) {
					Fragment fragment = getTabAdapter().getItem(position);
					// Every fragment the adapter returns must implement IHeader or this cast
					// fails.
					tabChangedListener.onTabChanged(getTabAdapter().getItem(position), ((IHeader)fragment).getHeaderInfo());
					rememberCurrentTab(Tabs.this.context);
				}
	        });
			Themes.Tabs.apply(pagerSlidingTabs);
			
		} else {
			le.finish("Reusing existing TabAdapter");
		}

	}
	
	public TabContentDisplayOrder getTabContentDisplayOrder() {
		return tabContentDisplayOrder;
	}

	public void activateRememberedTab(Context context) {
		// Falls back to tab 0 when nothing is stored. Stored values come from String.valueOf of an
		// int, so parseInt always receives digits.
		int currentTabIndex = Integer.parseInt(PreferenceUtil.getApplicationPreference(context, PREFERENCE_CURRENT_TAB_INDEX, "0"));
		getViewPager().setCurrentItem(currentTabIndex);
	}

	private void rememberCurrentTab(Context context) {
		LOG.d(this, "Remember tab index: " + getViewPager().getCurrentItem());
		PreferenceUtil.saveApplicationPreference(context, PREFERENCE_CURRENT_TAB_INDEX, String.valueOf(getViewPager().getCurrentItem()));
	}

	/**
	 * Public, so a subclass can override it and supply a different adapter. getTabTitles and the
	 * TabAdapter constants still assume the four default tabs.
	 */
	public FragmentPagerAdapter createTabAdapter(FragmentManager fragmentManager) {
		return new TabAdapter(fragmentManager);
	}
	
	public static String[] getTabTitles() {
		// Index order must match TabAdapter's TAB_ constants. A new array is returned on each
		// call.
		return new String[] {"FEEDS", "AUDIO", "VIDEO", "NEWS"};
	}

	public interface ITabChangedListener {
		void onTabChanged(Fragment fragment, IHeaderInfo headerInfo);
	}
}
