/*
 * Pager adapter that creates a fragment for a list position on first request and caches it by
 * index. Later requests for the same position return the same fragment instance. The page count
 * follows the size of the list it was given.
 */
package com.welrifen.activity.item;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welrifen.core.item.ItemList;
import com.welrifen.util.LOG;

import java.util.HashMap;
import java.util.Map;

public class ItemViewAdapter extends FragmentPagerAdapter {

	private ItemList itemList;   
    private Map<Integer, Fragment> fragments = null;

    
    public ItemViewAdapter(FragmentManager fm, ItemList itemList) {
        super(fm);
        this.itemList = itemList;
        this.fragments = new HashMap<Integer, Fragment>();
    }

	@Override
	public Fragment getItem(int index) {
		// Negative indexes log a warning and return null, and nothing is cached for them; other
		// indexes build and cache one fragment holding the list item at that position.
		if (fragments.get(index) == null) {
			ItemViewFragment fragment = new ItemViewFragment();
			
			if (index >=0) {
				fragment.setItem(this.itemList.get(index));
			}
			else {
				LOG.w(this, "Attempt to get adapter item with illegal index: " + index);
				return null;
			}
			fragments.put(index, fragment);
		}
		
		return fragments.get(index);
	}

	@Override
	public int getCount() {
		return this.itemList.size();
	}
}
