/*
 * Reads and writes four app-wide feed options in the default shared preferences: the most items to
 * fetch, the most enclosures to download, the auto-delete policy and the item sort order. Getters
 * read string values and parse them with Integer.parseInt, so a non-numeric stored value throws
 * NumberFormatException. A static instance is made by createInstance and returned by getInstance.
 * setAll copies all four values from a GlobalFeedOptionsSerializer.
 */
package com.welrifen.activity.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welrifen.sync.GlobalFeedOptionsSerializer;
import com.welrifen.util.PreferenceUtil;

public class GlobalFeedOptions
{
	/**
	 * Null until createInstance runs, and each call to it replaces the instance.
	 */
	private static GlobalFeedOptions globalFeedOptions;
	/**
	 * Used when the key is absent, so a fresh install fetches at most 10 items.
	 */
	private static final String PREFERENCE_GLOBAL_FEED_OPTION_MAX_ITEMS_DEFAULT = String.valueOf(10);
	public static final String PREFERENCE_GLOBAL_FEED_OPTION_MAX_ITEMS_KEY = "global_feed_option_max_items_key";
	private static final String PREFERENCE_GLOBAL_FEED_OPTION_MAX_ENCLOSURES_DEFAULT = String.valueOf(0);
	/**
	 * The key constants are public because GlobalFeedOptionChangedRefreshFeedsTrigger uses them to
	 * attach change validators.
	 */
	public static final String PREFERENCE_GLOBAL_FEED_OPTION_MAX_ENCLOSURES_KEY = "global_feed_option_max_enclosures_to_download_key";
	private static final String PREFERENCE_GLOBAL_FEED_OPTION_AUTO_DELETE_POLICY_DEFAULT = String.valueOf(0);
	public static final String PREFERENCE_GLOBAL_FEED_OPTION_AUTO_DELETE_POLICY_KEY = "global_feed_option_auto_delete_policy_key";
	private static final String PREFERENCE_GLOBAL_FEED_OPTION_ITEM_SORT_ORDER_DEFAULT = String.valueOf(0);
	public static final String PREFERENCE_GLOBAL_FEED_OPTION_ITEM_SORT_ORDER_KEY = "global_feed_option_item_sort_order_key";
	/**
	 * Every read and write goes through this context.
	 */
	private Context context;
	
	public GlobalFeedOptions(Context context)
	{
		this.context = context;
	}
	
	public static GlobalFeedOptions createInstance(Context context)
	{
		globalFeedOptions = new GlobalFeedOptions(context);
		return globalFeedOptions;
	}

	public static GlobalFeedOptions getInstance()
	{
		return globalFeedOptions;
	}
	
	public int getMaxEnclosuresToDownload()
	{
		// A stored "25" gives 25, and a missing key falls back to "0", which gives 0.
		return Integer.parseInt(getPreferences().getString(PREFERENCE_GLOBAL_FEED_OPTION_MAX_ENCLOSURES_KEY, PREFERENCE_GLOBAL_FEED_OPTION_MAX_ENCLOSURES_DEFAULT));
	}

	public void setMaxEnclosuresToDownload(int maxDownloads)
	{
		// Writing is delegated to PreferenceUtil under the same key that the getter reads.
		PreferenceUtil.saveApplicationPreference(context, PREFERENCE_GLOBAL_FEED_OPTION_MAX_ENCLOSURES_KEY, maxDownloads);
	}

	public int getMaxItemsToFetch()
	{
		return Integer.parseInt(getPreferences().getString(PREFERENCE_GLOBAL_FEED_OPTION_MAX_ITEMS_KEY, PREFERENCE_GLOBAL_FEED_OPTION_MAX_ITEMS_DEFAULT));
	}
	
	public void setMaxItemsToFetch(int maxItems)
	{
		PreferenceUtil.saveApplicationPreference(context, PREFERENCE_GLOBAL_FEED_OPTION_MAX_ITEMS_KEY, maxItems);
	}

	public int getAutoDeletePolicy()
	{
		return Integer.parseInt(getPreferences().getString(PREFERENCE_GLOBAL_FEED_OPTION_AUTO_DELETE_POLICY_KEY, PREFERENCE_GLOBAL_FEED_OPTION_AUTO_DELETE_POLICY_DEFAULT));
	}

	public void setAutoDeletePolicy(int autoDeletePolicy)
	{
		PreferenceUtil.saveApplicationPreference(context, PREFERENCE_GLOBAL_FEED_OPTION_AUTO_DELETE_POLICY_KEY, autoDeletePolicy);
	}

	public int getItemSortOrder()
	{
		return Integer.parseInt(getPreferences().getString(PREFERENCE_GLOBAL_FEED_OPTION_ITEM_SORT_ORDER_KEY, PREFERENCE_GLOBAL_FEED_OPTION_ITEM_SORT_ORDER_DEFAULT));
	}

	public void setItemSortOrder(int itemSortOrder)
	{
		PreferenceUtil.saveApplicationPreference(context, PREFERENCE_GLOBAL_FEED_OPTION_ITEM_SORT_ORDER_KEY, itemSortOrder);
	}

	public void setAll(GlobalFeedOptionsSerializer observable)
	{
		// Each setter saves its own value, so the four options are written as four separate
		// preference saves, one after another.
		setMaxEnclosuresToDownload(observable.getMaxEnclosuresToDownload());
		setMaxItemsToFetch(observable.getMaxItemsToFetch());
		setAutoDeletePolicy(observable.getAutoDeletePolicy());
		setItemSortOrder(observable.getItemSortOrder());
	}

	private SharedPreferences getPreferences()
	{
		// Looked up on every call rather than cached, so each read sees the latest saved values.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}		
	
	}
