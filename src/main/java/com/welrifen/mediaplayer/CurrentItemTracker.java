/*
 * Keeps the current item in memory and copies it into four preferences on every set: item title,
 * item id, feed title and feed thumbnail filename. At startup, initializeCurrentItemTracker
 * restores the item, first by saved id and then by saved title. If neither lookup finds an item,
 * it clears the saved preferences. The static getters read the saved item title, feed title and
 * thumbnail without an instance, so they still work when no item is loaded.
 */
package com.welrifen.mediaplayer;

import android.content.Context;

import com.welrifen.core.RssManager;
import com.welrifen.core.item.Item;
import com.welrifen.util.LOG;
import com.welrifen.util.LogEvent;
import com.welrifen.util.PreferenceUtil;

/**
 * Utility to track the current item, 
 * allowing it to save/restore state
 * so that if the user exits the app, it
 * can start up again in the same state as
 * when it was last used.
 *
 */
public class CurrentItemTracker {
	
	private static final String PREF_MEDIA_PLAYER_LAST_ITEM_TITLE = "MEDIA_PLAYER.LAST_TITLE";
	private static final String PREF_MEDIA_PLAYER_LAST_ITEM_ID = "MEDIA_PLAYER.LAST_ID";
	
	private static final String PREF_MEDIA_PLAYER_LAST_FEED_TITLE = "MEDIA_PLAYER.LAST_FEED_TITLE";
	private static final String PREF_MEDIA_PLAYER_LAST_FEED_THUMBNAIL_FILENAME = "MEDIA_PLAYER.LAST_FEED_THUMBNAIL_FILENAME";
	
	/**
	 * Stays null until set or a successful restore. initializeCurrentItemTracker does its lookups
	 * only while this is null.
	 */
	private Item currentItem = null;
	
	Item get(){		
		return currentItem;
	}
	
	void set(Context context, Item item){ 
		currentItem = item;
		// Every set writes the preferences, so setting null also erases the saved state.
		saveCurrentItem(context, item);
	}
	
	void saveCurrentItem(Context context, Item currentItem){
		// A null item clears all four keys, so nothing stale is restored on the next start.
		if (currentItem == null){
			LOG.i(CurrentItemTracker.class, "Clearing current item - " + getItemTitle(context));
			PreferenceUtil.savePreference(context, PREF_MEDIA_PLAYER_LAST_ITEM_TITLE, null);
			PreferenceUtil.savePreference(context, PREF_MEDIA_PLAYER_LAST_ITEM_ID, null);
			PreferenceUtil.savePreference(context, PREF_MEDIA_PLAYER_LAST_FEED_TITLE, null);
			PreferenceUtil.savePreference(context, PREF_MEDIA_PLAYER_LAST_FEED_THUMBNAIL_FILENAME, null);
		} else {
			LOG.i(CurrentItemTracker.class, "Saving current item - " + currentItem.getLoggingDescription());
			PreferenceUtil.savePreference(context, PREF_MEDIA_PLAYER_LAST_ITEM_TITLE, currentItem.getTitle());
			PreferenceUtil.savePreference(context, PREF_MEDIA_PLAYER_LAST_ITEM_ID, String.valueOf(currentItem.getId()));
			PreferenceUtil.savePreference(context, PREF_MEDIA_PLAYER_LAST_FEED_TITLE, currentItem.getChannel().getTitle());
			// Reads the item's channel and that channel's image, so an item must have both for
			// saving to complete.
			PreferenceUtil.savePreference(context, PREF_MEDIA_PLAYER_LAST_FEED_THUMBNAIL_FILENAME, currentItem.getChannel().getImage().getImageFilename());
		}
	}
	
	Item initializeCurrentItemTracker(Context context){
		// The id lookup comes first. The title is tried only when no item matches the saved id.
		if (currentItem == null){
			setItemById(context);
		}
		if (currentItem == null){
			setItemByTitle(context);
		}
		// Neither lookup matched, so the saved preferences are erased and the next start will not
		// try them again.
		if (currentItem == null){
			set(context, null);
		}
		
		LogEvent le = new LogEvent(this, "Loading current item");
		if (currentItem != null){
			le.append("loaded " + currentItem.getTitle());
		} else {
			le.append("item not found");			
		}
		le.finish();			
			
		
		return currentItem;
	}
	
	void setItemByTitle(Context context){
		String lastTitle = getItemTitle(context);
		if (lastTitle != null){
			Item item = findItemByTitle(lastTitle);
			if (item != null){
				set(context, item);
			}
		}
	}
	
	Item findItemByTitle(String lastTitle){
		return RssManager.findItem(lastTitle);
	}
	
	void setItemById(Context context){
		String lastId = getItemId(context);
		if (lastId != null){
			Item item = findItemById(lastId);
			if (item != null){
				set(context, item);
			}
		}
	}
	
	Item findItemById(String lastId){
		// The saved id was written with String.valueOf. A value that is not numeric makes parseInt
		// throw, and this method does not catch it.
		return RssManager.findItem(Integer.parseInt(lastId));
	}
	
    public static String getItemTitle(Context context){
        String lastTitle = PreferenceUtil.getPreference(context, PREF_MEDIA_PLAYER_LAST_ITEM_TITLE, null); 
        return lastTitle;
    }
    
    public String getItemId(Context context){
        String lastId = PreferenceUtil.getPreference(context, PREF_MEDIA_PLAYER_LAST_ITEM_ID, null);
        return lastId;
    }
    
    public static String getFeedTitle(Context context){
        String lastTitle = PreferenceUtil.getPreference(context, PREF_MEDIA_PLAYER_LAST_FEED_TITLE, null); 
        return lastTitle;
    }
    
    public static String getFeedThumbnailFilename(Context context){
        String filename = PreferenceUtil.getPreference(context, PREF_MEDIA_PLAYER_LAST_FEED_THUMBNAIL_FILENAME, null); 
        return filename;
    }

}
