/*
 * Stores the download queue in one application preference as a comma-separated list of item ids,
 * and rebuilds it as Item objects that carry only an id. load keeps the context that save later
 * writes through, so load must run before save.
 */
package com.welrifen.core.downloadqueue;

import android.content.Context;

import com.welrifen.core.item.Item;
import com.welrifen.util.LOG;
import com.welrifen.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DownloadQueuePersistor 
{
	public static final String PREFERENCE_KEY = "download_queue";
	private Context context;

	List<Item> load(final Context context) 
	{
		this.context = context;
	    String keys = PreferenceUtil.getApplicationPreference(context, PREFERENCE_KEY, "");
	    // StringUtils.split drops empty tokens, so a missing or empty preference gives an empty
	    // list, and "3,17" gives two items with ids 3 and 17.
	    ArrayList<String> keyList = new ArrayList<>(Arrays.asList(StringUtils.split(keys, ',')));
	    LOG.i(this,  "Loading: " + keyList);
	    
	    List<Item> itemList = new ArrayList<>();
	    for (String key : keyList) 
	    {
	    	Item item = new Item();
	    	// A non-numeric token throws NumberFormatException and aborts the whole load.
	    	item.setId(Integer.parseInt(key));
	    	itemList.add(item);
	    }
	    return itemList;
	}

	void save(final List<Item> items)
	{
		ArrayList<Long> keyList = new ArrayList<Long>();
	    for (Item item : items)
	    	keyList.add(Long.valueOf(item.getId()));
	    LOG.i(this,  "Saving: " + keyList);
	    
	    // Produces the same comma format that load reads back, and an empty queue saves "".
	    String keys = StringUtils.join(keyList, ",");
	    PreferenceUtil.saveApplicationPreference(context, PREFERENCE_KEY, keys);
	}
}
