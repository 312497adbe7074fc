/*
 * Backs the subscribe pager with a fixed list of six tab fragments created in the constructor, in
 * the order of the TAB_ constants. Tab titles come from each fragment's getTitle, and swapFragment
 * replaces the fragment in one slot.
 */
package com.welrifen.activity.subscribe;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.welrifen.activity.subscribe.categories.SubscribeFragmentCategories;
import com.welrifen.activity.subscribe.networks.SubscribeFragmentNetworks;
import com.welrifen.activity.subscribe.recommendations.SubscribeFragmentRecommendations;
import com.welrifen.activity.subscribe.search.SubscribeFragmentSearch;
import com.welrifen.activity.subscribe.top.SubscribeFragmentTop;

import java.util.ArrayList;
import java.util.List;

public class SubscribeFragmentAdapter extends FragmentStatePagerAdapter
{
	public static final int TAB_TOP = 0;	
	public static final int TAB_NETWORKS = 1;
	public static final int TAB_CATEGORIES = 2;
	public static final int TAB_SEARCH = 3;
	public static final int TAB_RECOMMENDATIONS = 4;
	public static final int TAB_ADVANCED = 5;
	
	/**
	 * A fragment's index in this list is its tab position. Every element must implement
	 * ILoadableFragment, because getPageTitle casts to it.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	public SubscribeFragmentAdapter(FragmentManager fm)
	{
		super(fm);
		
		fragments.add(new SubscribeFragmentTop());
		fragments.add(new SubscribeFragmentNetworks());
		fragments.add(new SubscribeFragmentCategories());
		fragments.add(new SubscribeFragmentSearch());
		fragments.add(new SubscribeFragmentRecommendations());
		fragments.add(new SubscribeFragmentAdvanced());
	}

    @Override
    public CharSequence getPageTitle(int position) 
    {
    	ILoadableFragment frag = (ILoadableFragment)fragments.get(position);
    	String tabTitle = frag.getTitle();
    	return tabTitle;
    }

    /**
     * Returning POSITION_NONE makes notifyDataSetChanged drop and rebuild the pages, which is how
     * a swapped fragment becomes visible.
     */
    @Override
    public int getItemPosition(Object object)
    {
        // Always tell the pager to rebuild the item
        return POSITION_NONE;
    }
    
    @Override
    public int getCount()
    {
    	return fragments.size();
    }
    
	@Override
	public Fragment getItem(int position) 
	{
		return fragments.get(position);
	}
	
	public void swapFragment(int index, Fragment frag)
	{
		// The list size never changes, so index must be an existing tab position; otherwise set
		// throws IndexOutOfBoundsException.
		fragments.set(index, frag);
		
		// Force pager to recognize change
		notifyDataSetChanged();
	}
}
