package com.welrifen.core;

import com.welrifen.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds a feed publication date as raw text and parses it lazily on first access.
 */
public class RssDateable  {

	/**
	 * Shared by all instances, so every format call must synchronize on it.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US); // month name must be in English, so use Locale.US

	private String preLoadedPubDateString = "";  // Stored as a String, only converted to a date when needed
	private Date pubDate = null;
	private boolean pubDateLoaded = false;


	public Date getPubDate() {
		loadDateIfNecessary();
		return pubDate;
	}

	public String getPubDateRelative() {
		loadDateIfNecessary();
		return DateUtil.getRelativeTime(pubDate, new Date());
	}

	public String getPubDateFormatted() {
		loadDateIfNecessary();
		String s;
		if (pubDate == null) { s = ""; }
		else {
			// SimpleDateFormat is not thread-safe, so access to the shared instance is synchronized
			synchronized (sdf) {
				s = sdf.format(pubDate);
			}
		}
		return s;
	}

	/**
	 * The loaded flag is set before parsing, so a string that fails to parse is never retried. A
	 * date already set directly takes priority over the stored string.
	 */
	private void loadDateIfNecessary() {
		if (!pubDateLoaded) {
			pubDateLoaded = true;
			if (pubDate == null) {
				if (preLoadedPubDateString.length() > 0) {
					setPubDate(preLoadedPubDateString);
				}
			}
		}
	}

	public void setPubDateString(String string) { preLoadedPubDateString = string; }
	public void setPubDate(String pubDate) { this.pubDate = DateUtil.parseDate(pubDate); }
	/**
	 * Stores a copy so later changes to the caller's Date cannot alter this item.
	 */
	public void setPubDate(Date pubDate) {
		if (pubDate == null) { this.pubDate = null; }
		else { this.pubDate = (Date) pubDate.clone(); }
	}


}
