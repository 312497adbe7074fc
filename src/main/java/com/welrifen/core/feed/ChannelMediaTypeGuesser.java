/*
 * Guesses a channel's main media type by counting the types of its items. The answer is cached per
 * channel in a shared cache of up to 100 entries with no expiry, and invalidateCache clears it for
 * all channels.
 */
package com.welrifen.core.feed;

import com.welrifen.core.item.Item;
import com.welrifen.util.LOG;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.ExecutionException;

public class ChannelMediaTypeGuesser {

	private static LoadingCache<Channel, Item.ItemTypes> mediaTypeCache = CacheBuilder.newBuilder().maximumSize(100) 
		     .build(new CacheLoader<Channel, Item.ItemTypes>() {
		                 public Item.ItemTypes load(Channel channel) throws Exception {
		                	 
		                	 int audio = 0;
		                	 int video = 0;
		                	 int newsAndGossip = 0;
		                	 for (Item item : channel.getItems().getClone()) {
		                		 Item.ItemTypes itemType = item.getType();
		                		 if (itemType == Item.ItemTypes.AUDIO) {
		                			 audio++;
		                		 }
		                		 if (itemType == Item.ItemTypes.VIDEO) {
		                			 video++;
		                		 }
		                		 if (itemType == Item.ItemTypes.NEWS) {
		                			 newsAndGossip++;
		                		 }
		                	 }
		                	 
		                	 Item.ItemTypes type = Item.ItemTypes.UNKNOWN;
		                	 // Ties resolve in the order audio, video, news: e.g. 3 audio, 3
		                	 // video, 1 news gives AUDIO, and 1 audio, 2 video, 2 news gives
		                	 // VIDEO. A channel with no items counts 0/0/0 and is classed AUDIO;
		                	 // items of other types are not counted.
		                	 if ((audio >= video) && (audio >= newsAndGossip)) {
		                		 type = Item.ItemTypes.AUDIO;
		                	 } else if ((video >= audio) && (video >= newsAndGossip)) {
		                		 type = Item.ItemTypes.VIDEO;
		                	 } else if ((newsAndGossip >= audio) && (newsAndGossip >= video)) {
		                		 type = Item.ItemTypes.NEWS;	                		 
		                	 }
		                	 return type;
		                 }		                 
		             });
	
	public Item.ItemTypes guessMediaType(Channel channel) {
		Item.ItemTypes type = Item.ItemTypes.UNKNOWN;
		try {
			type = mediaTypeCache.get(channel);
		} catch (ExecutionException e) {
			LOG.w(this, "Unable to guess media type");
		}
		return type;
	}

	static void invalidateCache() {
		mediaTypeCache.invalidateAll();
	}
}
