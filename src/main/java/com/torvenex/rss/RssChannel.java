/*
 * Holds one feed's items together with its per-feed settings, fetch bookkeeping and display state.
 * Four settings (max enclosures, max items, auto-delete policy and item sort order) hold
 * GLOBAL_SETTING until set, and their plain getters then read GlobalFeedOptions, while the
 * NoMapping getters return the raw field. Counting, lookup, sorting and summary methods all walk
 * the same RssItemList, but only getSummary locks it. setId passes the id on to the channel image,
 * whose directories are built from it. onUpdate starts a diagnosis only when the state was set to
 * QUEUED beforehand.
 */
package com.torvenex.rss;

import com.torvenex.android.activity.applicationlog.ApplicationLogAdapter;
import com.torvenex.android.activity.applicationlog.ApplicationLogEntry;
import com.torvenex.android.activity.applicationlog.LogEntryList;
import com.torvenex.android.activity.category.Category;
import com.torvenex.android.activity.downloadqueue.DownloadQueue;
import com.torvenex.android.activity.podcast.ChannelSummary;
import com.torvenex.android.welrifen.configuration.GlobalFeedOptions;
import com.torvenex.android.welrifen.themes.ThemedIcons;
import com.torvenex.android.welrifen.themes.ThemedIcons.Icon;
import com.torvenex.android.util.LOG;
import com.torvenex.external.R;
import com.torvenex.rss.item.RssItem;
import com.torvenex.rss.item.RssItem.ConsumedStates;
import com.torvenex.rss.item.RssItem.ErrorStates;
import com.torvenex.rss.item.RssItem.ItemTypes;
import com.torvenex.rss.item.RssItem.States;
import com.torvenex.rss.item.RssItemComparator;
import com.torvenex.rss.item.RssItemList;

import java.io.File;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.math.RandomUtils;

public class RssChannel extends RssDateable {
	//
	// Constants
	//
	public static final int GLOBAL_SETTING = -1;

	// Sort order
	public static final int ITEM_SORT_NONE = 0;
	/**
	 * These values are handed to RssItemComparator; sortItemsOneTimeDescending always uses
	 * DATE_DESCENDING, whatever the configured order.
	 */
	public static final int ITEM_SORT_DATE_DESCENDING = 1;
	public static final int ITEM_SORT_DATE_ASCENDING = 2;
	public static final int ITEM_SORT_ORDER_DEFAULT = ITEM_SORT_NONE;

	// Max items
	public static final int ITEM_LIMIT = 1000;
	public static final int MAX_ITEMS_DEFAULT = 10;

	// Auto delete policy
	public static final int AUTO_DELETE_OFF = 0;
	public static final int AUTO_DELETE_DONE_AS_NEEDED = 1;
	public static final int AUTO_DELETE_DONE_ON_UPDATE = 2;
	public static final int AUTO_DELETE_KEEP_LATEST = 3;
	public static final int AUTO_DELETE_POLICY_DEFAULT = AUTO_DELETE_OFF;

	// Max downloads
	public static final int MAX_ENCLOSURES_TO_DOWNLOAD_DEFAULT = 0;

	// Thumbnails
	private static final int THUMBNAIL_SIZE_LARGE = 128;
	private static final int THUMBNAIL_SIZE_SMALL = 96;

	// Identifying items
	public static final int ITEM_IDENTIFIER_TITLE = 0;
	public static final int ITEM_IDENTIFIER_LINK = 1;
	public static final int ITEM_IDENTIFIER_FILENAME = 2;
	public static final int ITEM_IDENTIFIER_GUID = 3;

	public enum RssType {
		UNKNOWN,
		RSS_10,
		RSS_20,
		ATOM,
	}

	public enum DiagnosisState {
		OK,
		QUEUED,
		FAILED,
	}

	//
	// Basic data for channel
	//
	private RssItemList items = new RssItemList();
	private Vector<Category> categories = new Vector<Category>();
	/**
	 * The large and small thumbnails are decoded at 128 and 96 pixels; each drawable keeps this
	 * channel to read its image and its guessed media type.
	 */
	private RssChannelDrawable drawableLarge = new RssChannelDrawable(this, THUMBNAIL_SIZE_LARGE);
	private RssChannelDrawable drawableSmall = new RssChannelDrawable(this, THUMBNAIL_SIZE_SMALL);
	private RssChannelImage image = new RssChannelImage();
	/**
	 * Stays -1 until setId is called, so image paths built before that end in a "-1" subdirectory.
	 */
	private long id = -1;
	private String url = "";
	private String title = "";
	private String link = "";
	private String description = "";
	/**
	 * All four start at GLOBAL_SETTING, so the mapped getters follow the global options until a
	 * per-channel value is stored.
	 */
	private int maxEnclosuresToDownload = GLOBAL_SETTING;
	private int maxItemsToFetch = GLOBAL_SETTING;
	private int autoDeletePolicy = GLOBAL_SETTING;
	private int itemSortOrder = GLOBAL_SETTING;
	private String username = "";
	private String password = "";
	private long sortPosition = -1;
	/**
	 * New channels identify items by GUID; this class only stores the code and does not read it
	 * itself.
	 */
	private int itemIdentifier = ITEM_IDENTIFIER_GUID;
	private boolean retainExpired = false;
	private boolean makeFilenamesUnique = false;
	private boolean fullFetch = true;
	private boolean virtual = false;

	/**
	 * A non-empty nickname takes precedence over the title in getTitleOrNickname.
	 */
	private String nickname = "";
	private String lastUpdated = "";
	private ApplicationLogEntry lastUpdateStatus = null;
	private DiagnosisState diagnosisState = DiagnosisState.OK;
	private RssType rssType = RssType.UNKNOWN;
	private LogEntryList logEntryList = new LogEntryList();
	/**
	 * resetLastModified clears this and lastModified together, back to null and 0.
	 */
	private String lastETag = null;
	private long lastModified = 0;
	private ChannelUpdateStatus statusDescription = new ChannelUpdateStatus();

	private String ownerName = "";

	private boolean justCreated = false;
	/**
	 * Set by RssChannelMaxItemIncreaseSortTrigger and cleared again by sortItemsOneTimeDescending.
	 */
	private boolean oneTimeSortNeeded = false;

	public RssChannel() {

	}

	public RssChannel(String feedUrl) {
		this.url = feedUrl;
	}

	public RssChannelImage getImage() {
		return this.image;
	}

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
		// Keeps the image's id in step, so its enclosure and image directories follow this
		// channel's id.
		this.image.setId(id);
	}

	public LogEntryList getLogEntryList() {
		return this.logEntryList;
	}

	public String getLastUpdated() {
		return this.lastUpdated;
	}

	public void setLastUpdated(String newDate) {
		this.lastUpdated = newDate;
	}

	public RssType getRssType() {
		return this.rssType;
	}

	public void setRssType(RssType rssType) {
		this.rssType = rssType;
	}

	public void setDiagnosisState(DiagnosisState diagnosisState) {
		this.diagnosisState = diagnosisState;
	}

	public DiagnosisState getDiagnosisState() {
		return this.diagnosisState;
	}

	public void setLastUpdateStatus(ApplicationLogEntry lastApplicationLogEntry) {
		this.lastUpdateStatus = lastApplicationLogEntry;
	}

	public ApplicationLogEntry getLastUpdateStatus() {
		return this.lastUpdateStatus;
	}

	public String getNickname() {
		return this.nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public boolean isVirtual() {
		return this.virtual;
	}

	public void setVirtual(boolean virtual) {
		this.virtual = virtual;
		// The url is replaced only when it is not already numeric, so re-marking a channel as
		// virtual keeps its placeholder: "" or an http url fails the check and gets a random
		// non-negative int, while "12345" stays as it is.
		if (this.virtual && !isNumeric(this.getUrl())) {
			// Virtual feeds get a random numeric placeholder url
			this.setUrl(String.valueOf(RandomUtils.nextInt()));
		}
	}

	/**
	 * Numeric means Integer.parseInt accepts the string, so "-5" passes, while null or a value
	 * beyond int range such as "99999999999" fails.
	 */
	public static boolean isNumeric(String str) {
		boolean isNumeric = false;
		try {
			Integer.parseInt(str);
			isNumeric = true;
		} catch (NumberFormatException nfe) {
		}
		return isNumeric;
	}

	public String getOwnerName() {
		return this.ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public boolean isFullFetch() {
		return this.fullFetch;
	}

	public void setFullFetch(boolean fullFetch) {
		this.fullFetch = fullFetch;
	}

	public boolean isMakeFilenamesUnique() {
		return this.makeFilenamesUnique;
	}

	public void setMakeFilenamesUnique(boolean makeFilenamesUnique) {
		this.makeFilenamesUnique = makeFilenamesUnique;
	}

	public int getItemIdentifier() {
		return this.itemIdentifier;
	}

	public void setItemIdentifier(int itemIdentifier) {
		this.itemIdentifier = itemIdentifier;
	}

	public boolean isJustCreated() {
		return this.justCreated;
	}

	public void setJustCreated(boolean justCreated) {
		this.justCreated = justCreated;
	}

	public boolean isRetainExpired() {
		return this.retainExpired;
	}

	public void setRetainExpired(boolean retainExpired) {
		this.retainExpired = retainExpired;
	}

	public long getSortPosition() {
		return this.sortPosition;
	}

	public void setSortPosition(long sortPosition) {
		this.sortPosition = sortPosition;
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCategories(Vector<Category> categories) {
		this.categories = categories;
	}

	public Vector<Category> getCategories() {
		return this.categories;
	}

	public void resetLastModified() {
		this.lastETag = null;
		this.lastModified = 0;
	}

	public boolean isOneTimeSortNeeded() {
		return this.oneTimeSortNeeded;
	}

	public void setOneTimeSortNeeded(boolean oneTimeSortNeeded) {
		this.oneTimeSortNeeded = oneTimeSortNeeded;
	}

	/**
	 * Returns the global value while the field holds GLOBAL_SETTING (-1); any stored value, 0
	 * included, is returned unchanged.
	 */
	public int getMaxEnclosuresToDownload() {
		return (this.maxEnclosuresToDownload == GLOBAL_SETTING) ? GlobalFeedOptions.getInstance()
				.getMaxEnclosuresToDownload() : this.maxEnclosuresToDownload;
	}

	/**
	 * The raw field, which may still be GLOBAL_SETTING (-1).
	 */
	public int getMaxEnclosuresToDownloadNoMapping() {
		return this.maxEnclosuresToDownload;
	}

	public void setMaxEnclosuresToDownload(int newValue) {
		this.maxEnclosuresToDownload = newValue;
	}

	public int getMaxItemsToFetch() {
		return (this.maxItemsToFetch == GLOBAL_SETTING) ? GlobalFeedOptions.getInstance().getMaxItemsToFetch()
				: this.maxItemsToFetch;
	}

	public int getMaxItemsToFetchNoMapping() {
		return this.maxItemsToFetch;
	}

	public void setMaxItemsToFetch(int newValue) {
		this.maxItemsToFetch = newValue;
	}

	public int getAutoDeletePolicy() {
		return (this.autoDeletePolicy == GLOBAL_SETTING) ? GlobalFeedOptions.getInstance().getAutoDeletePolicy()
				: this.autoDeletePolicy;
	}

	public int getAutoDeletePolicyNoMapping() {
		return this.autoDeletePolicy;
	}

	public void setAutoDeletePolicy(int newValue) {
		this.autoDeletePolicy = newValue;
	}

	public int getItemSortOrder() {
		return (this.itemSortOrder == GLOBAL_SETTING) ? GlobalFeedOptions.getInstance().getItemSortOrder()
				: this.itemSortOrder;
	}

	public int getItemSortOrderNoMapping() {
		return this.itemSortOrder;
	}

	public void setItemSortOrder(int eitemSortOrder) {
		this.itemSortOrder = eitemSortOrder;
	}

	public ChannelUpdateStatus getStatusDescription() {
		return this.statusDescription;
	}

	public void setStatusDescription(String statusDescription) {
		// Replaces the status object instead of changing it, so references obtained earlier from
		// getStatusDescription keep the old status.
		this.statusDescription = new ChannelUpdateStatus(statusDescription);
	}

	public String getLastETag() {
		return this.lastETag;
	}

	public long getLastModified() {
		return this.lastModified;
	}

	public void setLastETag(String lastETag) {
		this.lastETag = lastETag;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public RssChannelDrawable getDrawableLarge() {
		return this.drawableLarge;
	}

	public RssChannelDrawable getDrawableSmall() {
		return this.drawableSmall;
	}

	/**
	 * Drops both cached thumbnails, so the next cached getDrawable call rebuilds them from the
	 * current image files.
	 */
	public void resetDrawables() {
		this.drawableLarge.resetDrawable();
		this.drawableSmall.resetDrawable();
	}

	/**
	 * The default thumbnail follows the majority media type among the items, as chosen by
	 * guessMediaType.
	 */
	public int getGuessedResourceId() {
		ItemTypes itemType = this.guessMediaType();
		int resourceId;
		if (itemType == ItemTypes.AUDIO) {
			resourceId = R.drawable.feed_thumbnail_default_audio;
		} else if (itemType == ItemTypes.VIDEO) {
			resourceId = R.drawable.feed_thumbnail_default_video;
		} else if (itemType == ItemTypes.NEWS) {
			resourceId = R.drawable.feed_thumbnail_default_news;
		} else {
			resourceId = ThemedIcons.getId(Icon.Unknown);
		}
		return resourceId;
	}

	public int getCount(States state) {
		int count = 0;
		for (RssItem item : this.items) {
			if (item.getState() == state) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Every item not in NO_FILE counts as on disk: 10 items with 3 in NO_FILE give 7.
	 */
	public int getCountOnDisk() {
		return this.getItems().size() - this.getCount(States.NO_FILE);
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public RssItemList getItems() {
		return this.items;
	}

	public void setItems(RssItemList items) {
		this.items = items;
	}

	public String getTitleOrNickname() {
		String theTitle;
		if (this.nickname.length() > 0) {
			theTitle = this.nickname;
		} else {
			theTitle = this.getTitle();
		}
		return theTitle;
	}

	/**
	 * With an empty title, a 60-character url yields "New: " plus its first 40 characters, and a
	 * 20-character url is used whole; an empty or null url returns the empty title.
	 */
	public String getTitle() {
		final int MAX_LENGTH = 40;
		String s;
		if ((this.title.length() == 0) && (this.url != null) && (this.url.length() > 0)) {
			int endChar = this.url.length();
			if (endChar > MAX_LENGTH) {
				endChar = MAX_LENGTH;
			}
			s = "New: " + this.url.substring(0, endChar);
		} else {
			s = this.title;
		}
		return s;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return this.link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Sorts newest first whatever the configured order, then clears the flag that the max-item
	 * trigger sets.
	 */
	public void sortItemsOneTimeDescending() {
		RssItemComparator comparator = new RssItemComparator(RssChannel.ITEM_SORT_DATE_DESCENDING);
		RssChannelSorter.sort(this.getItems(), comparator);
		// No longer need sort
		this.setOneTimeSortNeeded(false);
	}

	/**
	 * Uses the mapped order, so a channel left at GLOBAL_SETTING sorts by the global order.
	 */
	public void sortItems() {
		RssChannelSorter.sort(this.getItems(), new RssItemComparator(this.getItemSortOrder()));
	}

	@Override
	public String toString() {
		String result = "[Title: " + this.title + "][link: " + this.link + "][description: " + this.description + "]";
		for (int i = 0; i < this.getItems().size(); i++) {
			result += "\n\r" + this.getItems().elementAt(i).toString();
		}
		return result;
	}

	/**
	 * Each item deletes its own enclosure first; the directory reported by the last item is then
	 * removed, which File.delete only does once it is empty. With no items, no directory is
	 * touched.
	 */
	public void deleteEnclosures() {
		String enclosureDirectory = null;
		for (RssItem item : this.getItems()) {
			item.deleteEnclosure("Deleting feed");
			enclosureDirectory = item.getEnclosureDirectory();
		}
		// Lastly, just delete the base directory
		if (enclosureDirectory != null) {
			new File(enclosureDirectory).delete();
		}
	}

	/**
	 * Like the other findItemBy methods, this is a linear scan returning the first match or null;
	 * the argument must not be null because equals is called on it, while null item fields simply
	 * fail to match.
	 */
	public RssItem findItemByTitle(String title) {
		for (RssItem item : this.getItems()) {
			if (title.equals(item.getTitle())) {
				return item;
			}
		}
		return null;
	}

	public RssItem findItemByLink(String link) {
		for (RssItem item : this.getItems()) {
			if (link.equals(item.getLink())) {
				return item;
			}
		}
		return null;
	}

	public RssItem findItemByFilename(String filename) {
		for (RssItem item : this.getItems()) {
			if (filename.equals(item.getEnclosureUrl())) {
				return item;
			}
		}
		return null;
	}

	public RssItem findItemByGuid(String guid) {
		for (RssItem item : this.getItems()) {
			if (guid.equals(item.getGuid())) {
				return item;
			}
		}
		return null;
	}

	public RssItem findItemById(long itemId) {
		for (RssItem item : this.getItems()) {
			if (itemId == item.getId()) {
				return item;
			}
		}
		return null;
	}

	// Returns whether or not this channel was published before another channel;
	// false if either pub date is unusable
	public boolean isPublishedBefore(RssChannel channelOther) {
		boolean before = false;
		try {
			before = this.getPubDate().before(channelOther.getPubDate());
		} catch (Exception e) {
		}
		return before;
	}

	/**
	 * A username alone or a password alone is enough to turn authentication on.
	 */
	public boolean useAuthentication() {
		return (this.getUsername().length() > 0) || (this.getPassword().length() > 0);
	}

	/**
	 * Ties go to audio, then video: audio 2, video 2, news 1 gives AUDIO, and an empty list (0, 0,
	 * 0) also gives AUDIO.
	 */
	public ItemTypes guessMediaType() {
		int audio = 0;
		int video = 0;
		int news = 0;
		for (RssItem item : this.items) {
			if (item.getType() == ItemTypes.AUDIO) {
				audio++;
			}
			if (item.getType() == ItemTypes.VIDEO) {
				video++;
			}
			if (item.getType() == ItemTypes.NEWS) {
				news++;
			}
		}

		ItemTypes result;
		if ((audio >= video) && (audio >= news)) {
			result = ItemTypes.AUDIO;
		} else if ((video >= audio) && (video >= news)) {
			result = ItemTypes.VIDEO;
		} else if ((news >= audio) && (news >= video)) {
			result = ItemTypes.NEWS;
		} else {
			result = ItemTypes.UNKNOWN;
		}
		return result;
	}

	public ChannelSummary getSummary() {
		ChannelSummary summary = new ChannelSummary();
		// Counts under the item list's lock. Failures are counted only among NEW items: a NEW item
		// with error FAILED adds to both neww and failed, but an IN_PROGRESS item that failed adds
		// only to inProgress.
		synchronized (this.items) {
			for (RssItem item : this.items) {
				ConsumedStates consumedState = item.getConsumedState();
				if (consumedState == ConsumedStates.NEW) {
					summary.neww++;
					ErrorStates errorState = item.getErrorState();
					if ((errorState == ErrorStates.FAILED) || (errorState == ErrorStates.PARTIAL)) {
						summary.failed++;
					}
				} else if (consumedState == ConsumedStates.IN_PROGRESS) {
					summary.inProgress++;
				}
			}
			return summary;
		}
	}

	public Vector<RssItem> getConsumedItems(ConsumedStates consumedState) {
		Vector<RssItem> results = new Vector<RssItem>();
		for (RssItem item : this.getItems()) {
			if (item.getConsumedState() == consumedState) {
				results.add(item);
			}
		}
		return results;
	}

	/**
	 * Points every item's channel reference back at this instance.
	 */
	public void assignItemsToChannel() {
		for (RssItem item : this.getItems()) {
			item.setChannel(this);
		}
	}

	/**
	 * Measures the image's enclosure directory, custom or default, and returns " / " plus a
	 * rounded-down readable size (12.9 MB shows " / 12 MB"), or "" when the directory does not
	 * exist.
	 */
	public String getDiskUsage() {
		String s;
		if (new File(this.getImage().getEnclosureDirectory()).exists()) {
			long dirSize = FileUtils.sizeOfDirectory(new File(this.getImage().getEnclosureDirectory()));
			s = " / " + FileUtils.byteCountToDisplaySize(dirSize);
		} else {
			s = "";
		}
		return s;
	}

	public void resetNumErrors() {
		for (RssItem item : this.getItems()) {
			item.resetNumErrors();
		}
	}

	/**
	 * Compares the mapped order, so a channel left at GLOBAL_SETTING counts as custom whenever the
	 * global order is not NONE.
	 */
	public boolean hasCustomItemSortOrder() {
		return this.getItemSortOrder() != ITEM_SORT_ORDER_DEFAULT;
	}

	/**
	 * Acts only on a queued diagnosis: virtual channels go straight back to OK, and the rest are
	 * handed to ChannelDiagnosis.
	 */
	public void onUpdate() {
		if (this.diagnosisState == DiagnosisState.QUEUED) {
			if (this.isVirtual()) {
				this.setDiagnosisState(DiagnosisState.OK);
			} else {
				ChannelDiagnosis.startChannelDiagnosis(this);
			}
		}
	}

	/**
	 * A GUID counts only when longer than 2 characters, and strictly more than half of the items
	 * must have one: 4 items with 2 GUIDs gives false, with 3 gives true. Lists of 0 or 1 items
	 * return true.
	 */
	public boolean hasGuids() {
		boolean guids = true;
		if (this.items.size() > 1) {
			int count = 0;
			for (RssItem item : this.items) {
				if (item.getGuid().length() > 2) {
					count++;
				}
			}
			if (count <= this.items.size() / 2) {
				guids = false;
			}
		}
		return guids;
	}

	/**
	 * Queues PARTIAL and FAILED items, and NO_FILE items that were downloaded manually; the
	 * manuallyDownloaded argument goes to the queue as given, apart from the item's own flag, and
	 * each added item is logged to both logs.
	 */
	public void addFailedPartialManualToQueue(DownloadQueue downloadQueue, boolean manuallyDownloaded) {
		for (RssItem item : this.getItems()) {
			States state = item.getState();
			if ((state == States.PARTIAL)
					|| (state == States.FAILED)
					|| ((state == States.NO_FILE) && item.isManuallyDownloaded())) {
				String message = "Adding failed/partial/manual download to queue (manual: " + manuallyDownloaded
						+ ")(item manual: " + item.isManuallyDownloaded() + ")(state: " + state + ")): "
						+ item.getTitle();
				ApplicationLogAdapter.addEntry(message, "", "Started");
				LOG.i(this, message);
				downloadQueue.add(item, manuallyDownloaded);
			}
		}
	}


}
