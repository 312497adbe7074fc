package com.welrifen.sync;

import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * List of Feed objects together with the global feed options.
 */
public class FeedConfiguration  {

	/**
	 * Matches the output of Date.toString(), so dates written that way can be parsed back by
	 * parseDate.
	 */
	private final static String JAVA_DATE_TOSTRING_PATTERN = "EEE MMM dd HH:mm:ss zzz yyyy";
	
	private List<Feed> feeds;
	private Date serverDateTime;
	
	private GlobalFeedOptionsSerializer globalFeedOptions;
	
	// flag used during the update process to indicate if a new key should be created
	private boolean createKey;
	
	/**
	 * This is the key used to identify this configuration on the server.
	 */
	long syncId;
	
	public FeedConfiguration() {
		feeds = new ArrayList<Feed>();
	}
	
	public FeedConfiguration(Feed feed) {
		this();
		feeds.add(feed);
	}
	
	/**
	 * Keeps the caller's list without copying it, so later adds and sorts here change that list
	 * too.
	 */
	public FeedConfiguration(List<Feed> feeds) {
		this.feeds = feeds;
	}
	
	/**
	 * Gson cannot fill "this", so a temporary instance is parsed and its fields copied; syncId is
	 * not copied and stays 0.
	 */
	public FeedConfiguration(String json) {
		FeedConfiguration feedConfiguration = GsonHelper.getBuilder().fromJson(json, FeedConfiguration.class);
		feeds = feedConfiguration.feeds;
		serverDateTime = feedConfiguration.serverDateTime;
		globalFeedOptions = feedConfiguration.globalFeedOptions;
		createKey = feedConfiguration.createKey;
	}
	
	/**
	 * Convenience method to create a FeedConfiguration from a list of Channels
	 */
	static FeedConfiguration newInstance(List<Channel> channels) {
		
		List<Feed> feeds = new ArrayList<Feed>();
		for(Channel eachChannel:channels) {
			Feed feedNew = new Feed(eachChannel);
			feeds.add(feedNew);
		}
		
		return new FeedConfiguration(feeds);
	}
	
	/**
	 * Convenience method to create a FeedConfiguration from a single item 
	 */
	static FeedConfiguration newInstance(Item item) {

		List<Feed> feeds = new ArrayList<Feed>();
		Feed feed = new Feed(item);
		feeds.add(feed);

		return new FeedConfiguration(feeds);
	}
	
	boolean isCreateKey() {
		return createKey;
	}

	void setCreateKey(boolean createKey) {
		this.createKey = createKey;
	}
	
	void setGlobalFeedOptionsSerializer(GlobalFeedOptionsSerializer globalFeedOptionsSerializer) {
		this.globalFeedOptions = globalFeedOptionsSerializer;
	}
	
	GlobalFeedOptionsSerializer getGlobalFeedOptionsSerializer() {
		return globalFeedOptions;
	}

	public Date getServerDateTime() {
		return serverDateTime;
	}
	
	public void setServerDateTime(Date date) {
		this.serverDateTime = date;
	}
	
	public List<Feed> getFeeds() {
		// Read-only view; callers add feeds through addFeed so every change goes through this
		// class.
		return Collections.unmodifiableList(feeds);
	}
	
	public void addFeed(Feed feed) {
		feeds.add(feed);
	}

	public String toJson() {
		
		// feeds are sorted before serializing
		sort();
		
		return GsonHelper.getBuilder().toJson(this);
	}
	
	private void sort() {
		// sort by sort-position
		Comparator<Feed> comparator = new Comparator<Feed>() {
			@Override
			public int compare(Feed feed1, Feed feed2) {
				return Long.valueOf(feed1.sortPosition).compareTo(feed2.sortPosition);
			}
		};
		// Stable sort, so feeds with equal sortPosition keep their relative order.
		Collections.sort(feeds, comparator);
		
		// move deleted feeds to the bottom of the list (persist sort-position but visually order at the end of list for user convenience)
		moveDeletedFeedsToBottom(feeds);
	}
	
	/**
	 * Moves all deleted feeds to the bottom of the list while retaining their original sort position.
	 * Assumes the list is passed in pre-sorted by sort position.
	 */
	void moveDeletedFeedsToBottom(List<Feed> feeds) {
		List<Feed> feedsToMoveDown = new ArrayList<Feed>();
		for(Feed feed:feeds) {
			if (feed.deleted) {
				feedsToMoveDown.add(feed);
			}
		}
		// Removing and re-appending keeps deleted feeds in their sorted order at the end, with
		// sortPosition untouched.
		for(Feed feedToMoveDown:feedsToMoveDown) {
			feeds.remove(feedToMoveDown);
			feeds.add(feeds.size(), feedToMoveDown);
		}
	}
	
	/**
	 * Sets the update date-time of every feed.
	 */
	public void updateDateTimes() {
		
		for(Feed feed:feeds) {
			feed.setUpdateDateTime();
		}
	}
	
	/**
	 * Update this feed configuration WITH the provided updated feeds. The updateDateTime of each
	 * updated or added feed is set.
	 */
	void update(FeedConfiguration updates) {
	
		// update feeds
		for(Feed toUpdateWith:updates.getFeeds()) {
			// Matching is by url alone; a null url in the updates matches nothing and is appended
			// as a new feed.
			Feed existing = findFeed(toUpdateWith.url);
			if (existing == null) {
				toUpdateWith.setUpdateDateTime();
				addFeed(toUpdateWith);
			} else {
				existing.setUpdateDateTime();
				
				// A feed becoming deleted takes the new fields but has its episodes cleared rather
				// than merged.
				if (isFeedBecomingDeleted(existing, toUpdateWith)) {
					existing.updateFields(toUpdateWith);
					existing.clearEpisodes();
				} else {
					existing.updateFields(toUpdateWith);
					
					List<Episode> updateEpisodes = toUpdateWith.getEpisodes();
					existing.updateEpisodes(updateEpisodes);
				}
			}
		}
		// A null options object in the updates leaves the current global options as they are.
		if (updates.getGlobalFeedOptionsSerializer() != null) {
			setGlobalFeedOptionsSerializer(updates.getGlobalFeedOptionsSerializer());
		}
	}
	
	boolean isFeedBecomingDeleted(Feed existing, Feed toUpdateWith) {
		return !existing.deleted && toUpdateWith.deleted;
	}
	
	Feed findFeed(String url) {
		for(Feed eachFeed:feeds) {
			if (eachFeed.url.equals(url)) {
				return eachFeed;
			}
		}
		return null;
	}
	
	/**
	 * Removes all Feeds prior to the provided date, and return
	 * the number that were removed
	 */
	int removeFeedsBefore(Date date) {
		
		List<Feed> toRemove = new ArrayList<Feed>();
		for(Feed eachFeed:feeds) {
			// Inclusive cutoff: a feed updated exactly at the given date is also removed. A feed
			// with a null updateDateTime throws.
			if (eachFeed.updateDateTime.equals(date) || eachFeed.updateDateTime.before(date)) {
				toRemove.add(eachFeed);
			}
		}
		feeds.removeAll(toRemove);
		
		return toRemove.size();
	}
	
	//	parses the format of the default java Date 'toString()':
	//	Thu Jan 01 00:00:00 GMT 1970
	static Date parseDate(String dateString) throws ParseException {
		
		// A new formatter on each call, since SimpleDateFormat is not thread-safe; parsing uses
		// English day and month names, as Date.toString() writes them.
		SimpleDateFormat ds = new SimpleDateFormat(JAVA_DATE_TOSTRING_PATTERN, Locale.US);
		
		return ds.parse(dateString); 
	}

	void resolveGaps() {
		
		// Sorting first puts deleted feeds last, so they get the highest positions; e.g. positions
		// 3,7,9 with 7 deleted become 0,2,1.
		sort();
		
		int sortPosition = 0;
		for(Feed feed:feeds) {
	 		feed.sortPosition = sortPosition;
	 		sortPosition++;
		}
	}
	
	/**
	 * Removes obviously invalid data - empty url, etc
	 */
	void ensureValid() {
		
		List<Feed> remove = new ArrayList<Feed>();
		for(Feed eachFeed:feeds) {
			if (eachFeed.url == null || eachFeed.url.length() == 0) {
				remove.add(eachFeed);
			} else if (eachFeed.virtual && !Channel.isNumeric(eachFeed.url)) {
				remove.add(eachFeed);
			}
		}
		feeds.removeAll(remove);
	}
	
	public void prune() {
		new FeedPruner().prune(feeds, globalFeedOptions);
	}

}
