/*
 * Keeps a user-built list of episodes in memory and writes it back through the database adapter
 * after changes made by add or remove. Items enter either through add, which checks type and
 * duplicates and toasts the outcome, or through addFromPersistence, which only appends.
 * calculatePlaylist prunes finished episodes before returning the list, so an episode marked done
 * leaves the playlist the next time the playlist is calculated. getItemIds renders the episode ids
 * as comma-separated text.
 */
package com.torvenex.android.activity.playlist;

import android.content.Context;
import android.widget.Toast;

import com.torvenex.android.util.LOG;
import com.torvenex.external.R;
import com.torvenex.rss.RssChannel;
import com.torvenex.rss.RssChannelList;
import com.torvenex.rss.RssManager;
import com.torvenex.rss.item.RssItem;
import com.torvenex.rss.item.RssItemList;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

/** a playlist that consists of a set of episodes whose ids are stored in the database */
public class UserPlaylist extends Playlist
{
	/**
	 * Stays -1 for a playlist built with the name-only constructor until setId is called.
	 */
	private long id = -1;
	private String name = "";
	
	
	public UserPlaylist(String name)
	{
		this.name = name;
	}
	
	public UserPlaylist(int id, String name) 
	{
		this(name);
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
	
	public Collection<RssItem> getItemsUnmodifiable() {
		return Collections.unmodifiableList(getItems());
	}
	
	
	@Override
	public RssItemList calculatePlaylist(RssChannelList channels) {

		/* if the episode is marked as done, it is removed */
		RssItemList itemsToRemove = new RssItemList();
		// Done items are gathered first and removed afterwards, since removing from the list while
		// looping over it would disturb the iteration.
		for (RssItem item : getItems()) {
			if (item.getConsumedState() == RssItem.ConsumedStates.DONE)
				itemsToRemove.add(item);
		}
		// A null context is fine here because with toast false the context is never used, and the
		// database is written only if something was actually removed.
		remove(null, itemsToRemove, false);
		
		// Callers receive the result of clone() rather than the list this playlist keeps changing.
		return (RssItemList)getItems().clone();
	}
	
	/**
	 * Skips the type check, duplicate check, toast and database write that add performs.
	 */
	public void addFromPersistence(RssItem rssItem) {
		getItems().add(rssItem);
	}

	public void add(Context context, RssItem rssItem) {
		
		if (rssItem.getType() != RssItem.ItemTypes.AUDIO)
			Toast.makeText(context, "Only episodes of type audio can be added to an audio playlist", Toast.LENGTH_SHORT).show();
		else if (getItems().contains(rssItem))
			Toast.makeText(context, "Item is already in the playlist", Toast.LENGTH_SHORT).show();
		else
		{
			// Reset from done so that the next calculatePlaylist does not drop the episode
			// straight away.
			if (rssItem.getConsumedState() == RssItem.ConsumedStates.DONE)
				RssManager.setConsumed(rssItem, RssItem.ConsumedStates.IN_PROGRESS);
			getItems().add(rssItem);
			savePlaylistToDatabase();
			Toast.makeText(context, "Added to " + getDescription(), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void remove(Context context, RssItem rssItem, boolean toast) {
    	
		Vector<RssItem> itemToRemove = new Vector<RssItem>();
		itemToRemove.add(rssItem);
		remove(context, itemToRemove, toast);
	}

	/**
	 * Items not in the playlist are skipped, so a repeated item is removed once and then ignored;
	 * the list is saved once at the end rather than per item.
	 */
	public void remove(Context context, Vector<RssItem> rssItems, boolean toast) {
    	
		int removedCount = 0;
		
		for (RssItem rssItem : rssItems)
		{
			if (!getItems().contains(rssItem)) {
	    		if (toast)
	    			Toast.makeText(context, "Item is not in the playlist", Toast.LENGTH_SHORT).show();
	    		continue;
			}
			
			String message = "Removing episode " + rssItem.getId() + " - " + rssItem.getTitleForDisplay() + 
							" from playlist " + getName();
			
			getItems().remove(rssItem);
			removedCount++;
			LOG.i(this, message);
			if (toast)
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
		
		if (removedCount > 0)
			savePlaylistToDatabase();
	}

	
	protected void savePlaylistToDatabase() {
		RssManager.getDbAdapter().updateUserPlaylist(this);
	}
	
	public String getItemIds()
	{
		String result = "";
		
		Iterator<RssItem> iterator = getItems().iterator();
		while (iterator.hasNext())
		{
			RssItem item = iterator.next();
			// For ids 5 and 7 this builds "5, 7, ", which the trim below cuts to "5, 7".
			result += "" + item.getId() + ", ";
		}
		if (getItems().size() > 1)
			result = result.substring(0, result.length() - 2);
		return result;
	}
	

	@Override
	public String getTitle() {
		return "Audio";
	}

	@Override
	public String getDescription() {
		return "User playlist - " + getName();
	}

	@Override
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Override
	public int getIconResourceId() {
		return R.drawable.media_button_user_64;
	}

	/**
	 * Each match goes through add, so each one is checked, toasted and saved on its own.
	 */
	public void addFeedItems(Context context, RssChannel channel) {
		
		for (RssItem item : channel.getItems()) {
			
			if ((item.getConsumedState() == RssItem.ConsumedStates.NEW || item.getConsumedState() == RssItem.ConsumedStates.IN_PROGRESS)
					&& item.getState() == RssItem.States.DOWNLOADED)
				add(context, item);
		}
	}
	
}
