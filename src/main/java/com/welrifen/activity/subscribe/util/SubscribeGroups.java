/*
 * Builds a fixed list of sixteen categories once, when the class loads. Each entry pairs a display
 * title with a URL from ITunes.buildUrlFromGenre and an empty third value. getSubscribeCategories
 * gives that same list to every caller.
 */
package com.welrifen.activity.subscribe.util;

import com.welrifen.activity.subscribe.engines.itunes.ITunes;

import java.util.ArrayList;
import java.util.List;

public class SubscribeGroups {
	/**
	 * The static block fills this list once. The getter returns this instance, not a copy, so any
	 * change a caller makes is seen by every later caller.
	 */
	private static List<SubscribeGroup> subscribeCategories = new ArrayList<SubscribeGroup>();
	
	static {
		// Entries are added in the order the list returns them, so moving a line here changes
		// their position for every caller.
		subscribeCategories.add(new SubscribeGroup("Arts", ITunes.buildUrlFromGenre("1301"), ""));
		subscribeCategories.add(new SubscribeGroup("Business", ITunes.buildUrlFromGenre("1321"), ""));
		subscribeCategories.add(new SubscribeGroup("Comedy", ITunes.buildUrlFromGenre("1303"), ""));
		subscribeCategories.add(new SubscribeGroup("Education", ITunes.buildUrlFromGenre("1304"), ""));
		subscribeCategories.add(new SubscribeGroup("Games & Hobbies", ITunes.buildUrlFromGenre("1323"), ""));
		subscribeCategories.add(new SubscribeGroup("Government & Organizations", ITunes.buildUrlFromGenre("1325"), ""));
		subscribeCategories.add(new SubscribeGroup("Health", ITunes.buildUrlFromGenre("1307"), ""));
		subscribeCategories.add(new SubscribeGroup("Kids & Family", ITunes.buildUrlFromGenre("1305"), ""));
		subscribeCategories.add(new SubscribeGroup("Music", ITunes.buildUrlFromGenre("1310"), ""));
		subscribeCategories.add(new SubscribeGroup("News & Politics", ITunes.buildUrlFromGenre("1311"), ""));
		subscribeCategories.add(new SubscribeGroup("Religion & Spirituality", ITunes.buildUrlFromGenre("1314"), ""));
		subscribeCategories.add(new SubscribeGroup("Science & Medicine", ITunes.buildUrlFromGenre("1315"), ""));
		subscribeCategories.add(new SubscribeGroup("Society & Culture", ITunes.buildUrlFromGenre("1324"), ""));
		subscribeCategories.add(new SubscribeGroup("Sports & Recreation", ITunes.buildUrlFromGenre("1316"), ""));
		subscribeCategories.add(new SubscribeGroup("Technology", ITunes.buildUrlFromGenre("1318"), ""));
		subscribeCategories.add(new SubscribeGroup("TV & Film", ITunes.buildUrlFromGenre("1309"), ""));
	}
	
	public static List<SubscribeGroup> getSubscribeCategories() {
		return subscribeCategories;
	}

}
