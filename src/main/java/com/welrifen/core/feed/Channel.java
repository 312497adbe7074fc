/*
 * Channel holds one feed's metadata, its item list, categories, per-feed settings,
 * conditional-fetch markers and an observer list for content changes. Four per-feed settings start
 * at GLOBAL_SETTING, and their getters swap that sentinel for the matching GlobalFeedOptions
 * value, while the NoMapping getters return the stored value unchanged. Item lookups, counts and
 * GUID checks all scan the item list linearly in list order. deleteItem ties the pieces together:
 * it removes the enclosure, drops the item, saves the channel through RssManager's database
 * adapter and then notifies the observers.
 */
package com.welrifen.core.feed;

import android.content.Context;
import android.os.AsyncTask;

import com.welrifen.activity.category.Category;
import com.welrifen.activity.configuration.GlobalFeedOptions;
import com.welrifen.activity.feed.diagnostics.ChannelDiagnostics;
import com.welrifen.activity.podcast.ChannelSummary;
import com.welrifen.core.RssDateable;
import com.welrifen.core.RssManager;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.Item.ConsumedStates;
import com.welrifen.core.item.Item.ErrorStates;
import com.welrifen.core.item.Item.ItemTypes;
import com.welrifen.core.item.ItemComparator;
import com.welrifen.core.item.ItemList;
import com.welrifen.core.item.ItemVirtualComparator;
import com.welrifen.core.item.PinnedItemDeleter;
import com.welrifen.core.updater.ChannelJustCreatedPostProcessor;
import com.welrifen.core.updater.ChannelUpdatePostProcessors;
import com.welrifen.core.updater.ChannelUpdateStatus;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observers;
import com.welrifen.observers.SimpleEvent;
import com.welrifen.util.StringUtil;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.math.RandomUtils;

public class Channel extends RssDateable {
	
	/**
	 * Post-processors attached to this channel; setJustCreated queues a
	 * ChannelJustCreatedPostProcessor here.
	 */
	private ChannelUpdatePostProcessors updatePostProcessors = new ChannelUpdatePostProcessors();
	private ItemList items = new ItemList();
	private Vector<Category> categories = new Vector<Category>();
	
	public static enum RssType {
		UNKNOWN,	
		RSS_10,	
		RSS_20,	
		ATOM	
	}
	
	/**
	 * onUpdate acts only on QUEUED: virtual channels go straight to OK, and the others are handed
	 * to ChannelDiagnostics.
	 */
	public static enum DiagnosisState {
		OK,
		QUEUED,		
		FAILED
	}
	
	public static final int ITEM_LIMIT = 1000;
	
	/**
	 * Values stored in autoDeletePolicy and returned by getAutoDeletePolicy.
	 */
	public static final int AUTO_DELETE_OFF = 0;
	public static final int AUTO_DELETE_DONE_AS_NEEDED = 1;
	public static final int AUTO_DELETE_DONE_ON_UPDATE = 2;
	public static final int AUTO_DELETE_KEEP_LATEST = 3;
	
	public static final int ITEM_SORT_NONE = 0;
	public static final int ITEM_SORT_DATE_DESCENDING = 1;
	public static final int ITEM_SORT_DATE_ASCENDING = 2;

	/**
	 * Sentinel -1 meaning "use the global option"; it is the initial value of
	 * maxEnclosuresToDownload, maxItemsToFetch, autoDeletePolicy and itemSortOrder.
	 */
	public static final int GLOBAL_SETTING = -1;
	public static final int AUTO_DELETE_POLICY_DEFAULT = AUTO_DELETE_OFF;
	public static final int ITEM_SORT_ORDER_DEFAULT = ITEM_SORT_NONE;
	public static final int MAX_ITEMS_DEFAULT = 10;
	public static final int MAX_ENCLOSURES_TO_DOWNLOAD_DEFAULT = 0;
	
	/**
	 * Choices for itemIdentifier, which defaults to ITEM_IDENTIFIER_GUID; each one pairs with a
	 * findItemBy method below.
	 */
	public static final int ITEM_IDENTIFIER_TITLE = 0;
	public static final int ITEM_IDENTIFIER_LINK = 1;
	public static final int ITEM_IDENTIFIER_FILENAME = 2;
	public static final int ITEM_IDENTIFIER_GUID = 3;
	
	/**
	 * Stays -1 until setId is called, which also copies the id to the image.
	 */
	private long id = -1;	
	private String url = ""; 
	private String title = ""; 
	private String link = ""; 
	private String description = ""; 
	private ChannelImage image;
	
	private int maxEnclosuresToDownload = GLOBAL_SETTING;
	private int maxItemsToFetch = GLOBAL_SETTING;
	private int autoDeletePolicy = GLOBAL_SETTING;
	private int itemSortOrder = GLOBAL_SETTING;
	
	private String username = "";
	private String password = "";

	private boolean showFeedWarnings = true;	 
	private long sortPosition = -1;
	private int itemIdentifier = ITEM_IDENTIFIER_GUID;
	private boolean keepPinned = false;
	private boolean makeFilenamesUnique = false;
	private boolean fullFetch = true;
	private boolean virtual = false;
	private String nickname = "";
	private String lastUpdated = "";
	private DiagnosisState diagnosisState = DiagnosisState.OK;
	private RssType rssType = RssType.UNKNOWN;
	private ChannelUpdateLogEntryList logEntryList = new ChannelUpdateLogEntryList();
	private ChannelUpdateStatus updateStatus = new ChannelUpdateStatus();
	/**
	 * Built during field initialisation, so ChannelColor receives this channel before any
	 * constructor body has run.
	 */
	private ChannelColor channelColor = new ChannelColor(this);	
	private Observers<BaseEvent<?>> contentsChangedObservers = new Observers<BaseEvent<?>>("ChannelContentsChangedObservers");
	
	/**
	 * Cleared together to null and 0 by resetLastModified.
	 */
	private String lastETag = null;
	private long lastModified = 0;
	
	private String ownerName = "";
	
	private ItemTypes serverFeedType = ItemTypes.UNKNOWN;
	/**
	 * Cleared by sortItemsOneTimeDescending after it sorts.
	 */
	private boolean oneTimeSortNeeded = false;
			
	public Observers<BaseEvent<?>> getContentsChangedObservers() {
		return this.contentsChangedObservers;
	}
		
	public ChannelColor getColor() { return this.channelColor; }
	public ChannelImage getImage() { return this.image; }
	
	/**
	 * Only this constructor and the String one, which chains here, create the image; setId and
	 * getDiskUsage both use it.
	 */
	public Channel() {
		image = new ChannelImage(this);
	}

	/**
	 * Does not create the image, and the Integer argument is not read.
	 */
	public Channel(Integer integer) {
	}

	public Channel(String url) {
		this();
		this.url = url;
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {	
		this.id = id;
		this.image.setId(id);
	}
	
	public boolean isShowFeedWarnings() {
		return showFeedWarnings;
	}

	public void setShowFeedWarnings(boolean showFeedWarnings) {
		this.showFeedWarnings = showFeedWarnings;
	}
	
	public ChannelUpdateStatus getUpdateStatus() {
		return updateStatus;
	}
	
	public void setUpdateStatus(ChannelUpdateStatus updateStatus) {
		this.updateStatus = updateStatus;
	}

	public ChannelUpdateLogEntryList getLogEntryList() {
		return logEntryList;
	}

	public String getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
	}
			
	public RssType getRssType() {
		return rssType;
	}
	
	public void setRssType(RssType rssType) {
		this.rssType = rssType;
	}

	public void setDiagnosisState(DiagnosisState diagnosisState) {
		this.diagnosisState = diagnosisState;
	}

	public DiagnosisState getDiagnosisState() {
		return diagnosisState;
	}
	
	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public boolean isVirtual() {
		return virtual;
	}
	
	public void setVirtual(boolean virtual) {		
		this.virtual = virtual;
		if (this.virtual && !isNumeric(getUrl())) {
			setUrl(String.valueOf(RandomUtils.nextInt()));
		}
	}
	
	/**
	 * True only when Integer.parseInt accepts the whole string: "-5" passes, but " 5", "" and
	 * "99999999999" (past int range) do not. A null also fails, because parseInt throws
	 * NumberFormatException for it.
	 */
	public static boolean isNumeric(String str) {  
		boolean result = false;
		try {  
			Integer.parseInt(str);  
			result = true;
		} catch(NumberFormatException e) {  
			result = false;
		}  
		return result;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}
	
	public boolean isFullFetch() {
		return fullFetch;
	}

	public void setFullFetch(boolean fullFetch) {
		this.fullFetch = fullFetch;
	}

	public boolean isMakeFilenamesUnique() {
		return makeFilenamesUnique;
	}

	public void setMakeFilenamesUnique(boolean makeFilenamesUnique) {
		this.makeFilenamesUnique = makeFilenamesUnique;
	}
	
	public int getItemIdentifier() {
		return itemIdentifier;
	}

	public void setItemIdentifier(int itemIdentifier) {
		this.itemIdentifier = itemIdentifier;
	}
	
	public void setJustCreated() {
		updatePostProcessors.addPostProcessor(new ChannelJustCreatedPostProcessor());
	}
		
	public boolean isKeepPinned() {
		return keepPinned;
	}

	/**
	 * Setter for keepPinned, the value that isKeepPinned returns.
	 */
	public void setRetainExpired(boolean keepPinned) {
		this.keepPinned = keepPinned;
	}

	public long getSortPosition() {
		return sortPosition;
	}

	public void setSortPosition(long sortPosition) {
		this.sortPosition = sortPosition;
	}
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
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
		lastETag = null;
		lastModified = 0;
	}
	
	public boolean isOneTimeSortNeeded() {
		return this.oneTimeSortNeeded;
	}
	
	public void setOneTimeSortNeeded(boolean oneTimeSortNeeded) {
		this.oneTimeSortNeeded = oneTimeSortNeeded;
	}
	
	/**
	 * For example, a stored -1 returns the global option's value, while a stored 3 returns 3. The
	 * three getters below map their fields in the same way.
	 */
	public int getMaxEnclosuresToDownload() {
		return ((maxEnclosuresToDownload == GLOBAL_SETTING) ? GlobalFeedOptions.getInstance().getMaxEnclosuresToDownload() : maxEnclosuresToDownload);				
	}

	public int getMaxEnclosuresToDownloadNoMapping() {
		return maxEnclosuresToDownload;		
	}

	public void setMaxEnclosuresToDownload(int newValue) {
		this.maxEnclosuresToDownload = newValue;		
	}

	public int getMaxItemsToFetch() {
		return ((maxItemsToFetch == GLOBAL_SETTING) ? GlobalFeedOptions.getInstance().getMaxItemsToFetch() : maxItemsToFetch);				
	}
	
	public int getMaxItemsToFetchNoMapping() {
		return maxItemsToFetch;		
	}

	public void setMaxItemsToFetch(int newValue) {
		this.maxItemsToFetch = newValue;		
	}

	public int getAutoDeletePolicy() {
		return ((autoDeletePolicy == GLOBAL_SETTING) ? GlobalFeedOptions.getInstance().getAutoDeletePolicy() : autoDeletePolicy);				
	}

	public int getAutoDeletePolicyNoMapping() {
		return autoDeletePolicy;		
	}

	public void setAutoDeletePolicy(int newValue) {
		this.autoDeletePolicy = newValue;
	}

	public int getItemSortOrder() {
		return ((itemSortOrder == GLOBAL_SETTING) ? GlobalFeedOptions.getInstance().getItemSortOrder() : itemSortOrder);				
	}
	
	public int getItemSortOrderNoMapping() {
		return itemSortOrder;		
	}

	public void setItemSortOrder(int itemSortOrder) {
		this.itemSortOrder = itemSortOrder;
	}

	public String getLastETag() {
		return lastETag;
	}

	public long getLastModified() {
		return lastModified;
	}
		
	public void setLastETag(String lastETag) {
		this.lastETag = lastETag;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	/**
	 * Starts from the audio icon, which is what any type other than VIDEO or NEWS receives,
	 * UNKNOWN included.
	 */
	public int getGuessedResourceId() {
		int resourceId = R.drawable.ic_action_audio_dark;
		ItemTypes itemType = guessMediaType();
		if (itemType != ItemTypes.AUDIO) {
			if (itemType == ItemTypes.VIDEO) {
				resourceId = R.drawable.ic_action_video_dark;				
			} else if (itemType == ItemTypes.NEWS) {
				resourceId = R.drawable.ic_action_news_dark;
			}
		}
		return resourceId;
	}
	
	
	public int getCount(Item.States state) {
		int count = 0;
		for (Item item : items) {
			if (item.getState() == state) 
				count++;
		}
		return count;
	}
	
	/**
	 * Items in any state other than NO_FILE count as on disk; for example, 10 items with 3 in
	 * NO_FILE give 7.
	 */
	public int getCountOnDisk() {
		return (getItems().size() - getCount(Item.States.NO_FILE));
	}
		
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	
	public ItemList getItems() {
		return items;
	}
	
	public void setItems(ItemList items) {
		this.items = items;
	}
	

	/**
	 * A non-empty nickname wins; otherwise getTitle supplies the fallback, and either result
	 * passes through StringUtil.makePretty.
	 */
	public String getTitleOrNickname() {
		String theTitle;
		if (nickname.length() > 0) {
			theTitle = nickname;
		} else {
			theTitle = getTitle();
		}
		return StringUtil.makePretty(theTitle);
	}

	/**
	 * When the title is empty and the URL is not, the result is "New: " plus at most the first 40
	 * characters of the URL. A 55-character URL is cut to 40, while a 20-character one appears
	 * whole. The title field itself is not changed, and if both are empty the result is "".
	 */
	public String getTitle() {		
		int MAX_LENGTH = 40;
		String result;
		if (title.length() == 0  &&  (url != null) && (url.length() > 0)) {
			int endChar = url.length();
			if (endChar > MAX_LENGTH)
				endChar = MAX_LENGTH;
			result = "New: " + url.substring(0, endChar);
		} else {
			result = this.title;
		}
		return result;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getLink() {
		return link;
	}
	
	public void setLink(String link) {
		this.link = link;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Always sorts by date descending, whatever the configured order is, and then clears the
	 * one-time flag.
	 */
	public void sortItemsOneTimeDescending() {
		ItemComparator comparator = new ItemComparator(ITEM_SORT_DATE_DESCENDING);
		ChannelSorter.sort(getItems(), comparator);
		setOneTimeSortNeeded(false);
	}
	
	public void sortItems() {
		// Uses ItemComparator with the mapped sort order even for virtual channels; getComparator
		// is where ItemVirtualComparator gets chosen.
		ChannelSorter.sort(getItems(), new ItemComparator(getItemSortOrder()));
	}
	
	@Override
	public String toString() {
		// Each item's toString follows on its own line, after a "\n\r" separator.
		String result = "[Title: " + title + "][link: " + link + "][description: " + description + "]";
		for (int i=0; i < getItems().size(); i++) {
			result += "\n\r" + getItems().get(i).toString();
		}
		return result;
	}

	public void deleteEnclosures() {
		String enclosureDirectory = null;
		// Only the last item's directory is remembered, so the cleanup below assumes every item
		// shares one enclosure directory. The items remain in the list.
		for (Item item : getItems()) {			
			item.deleteEnclosure("Deleting feed");
			enclosureDirectory = item.getEnclosureDirectory();
		}
		// Skipped for an empty item list. File.delete removes a directory only when it is empty
		// and otherwise just returns false.
		if (enclosureDirectory != null) {
			File directory = new File (enclosureDirectory);
			directory.delete();
		}
	}

	/*
	 * Finds the first item of this channel with a matching title, or null
	 */
	public Item findItemByTitle(String title) {
		// The argument must be non-null because equals is called on it. Resetting item to null
		// after each miss is what makes the method return null when nothing matches. The four
		// finders below share this pattern.
		Item item = null;
		for (Iterator<Item> iter = this.getItems().iterator(); iter.hasNext();) {				
			item = iter.next();
			if (title.equals(item.getTitle())) {					
				break; // found, no need to continue
			}
			item = null;
		}								
		return item;
	}

	public Item findItemByLink(String link) {
		Item item = null;
		for (Iterator<Item> iter = this.getItems().iterator(); iter.hasNext();) {				
			item = iter.next();
			if (link.equals(item.getLink())) {					
				break; // found, no need to continue
			}
			item = null;
		}								
		return item;
	}

	/**
	 * Compares against each item's enclosure URL, so the argument has to match that URL as stored.
	 */
	public Item findItemByFilename(String filename) {
		Item item = null;
		for (Iterator<Item> iter = this.getItems().iterator(); iter.hasNext();) {				
			item = iter.next();
			if (filename.equals(item.getEnclosureUrl())) {					
				break; // found, no need to continue
			}
			item = null;
		}								
		return item;
	}

	public Item findItemByGuid(String guid) {
		Item item = null;
		for (Iterator<Item> iter = this.getItems().iterator(); iter.hasNext();) {				
			item = iter.next();
			if (guid.equals(item.getGuid())) {					
				break; // found, no need to continue
			}
			item = null;
		}								
		return item;
	}

	/**
	 * Returns the first item in list order whose id equals itemId, or null if none does.
	 */
	public Item findItemById(long itemId) {
		Item item = null;
		for (Iterator<Item> iter = this.getItems().iterator(); iter.hasNext();) {				
			item = iter.next();
			if (itemId == item.getId()) {					
				break; // found, no need to continue
			}
			item = null;
		}								
		return item;
	}

	/**
	 * Any exception, such as a missing publish date on either channel, gives false instead of
	 * propagating.
	 */
	public boolean isPublishedBefore(Channel channelOther) {
		boolean before = false;
		try {
			before = this.getPubDate().before(channelOther.getPubDate());
		} catch (Exception e) {
		}
		
		return before;
	}

	/**
	 * Authentication is used when either field is non-empty, so a password without a username
	 * still counts.
	 */
	public boolean useAuthentication() {
		return getUsername().length() > 0 || this.getPassword().length() > 0;
	}

	public ItemTypes guessMediaType() {		
		return new ChannelMediaTypeGuesser().guessMediaType(this);
	}
	
	/**
	 * Every NEW item adds to neww, and NEW items in FAILED or PARTIAL error state also add to
	 * failed. IN_PROGRESS items add to inProgress, and other states are ignored. For example, 3
	 * NEW (1 FAILED) and 2 IN_PROGRESS give 3, 1 and 2.
	 */
	public ChannelSummary getSummary() {			
		ChannelSummary summary = new ChannelSummary();
		for (Item item : items.getClone()) {
			ConsumedStates consumedState = item.getConsumedState();								
			if (consumedState == ConsumedStates.NEW) {
				summary.neww++;
				ErrorStates errorState = item.getErrorState();								
				if (errorState == ErrorStates.FAILED || errorState == ErrorStates.PARTIAL) {
					summary.failed++;
				}					
			} else if (consumedState == ConsumedStates.IN_PROGRESS) {
				summary.inProgress++;
			}			
		}
		return summary;
	}
	
	public Vector<Item> getConsumedItems(ConsumedStates consumedStatus) {
		Vector<Item> results = new Vector<Item>();
		for (Item item : getItems()) {
			if (item.getConsumedState() == consumedStatus) {
				results.add(item);
			}
		}
		return results;
	}

	/**
	 * Points every item back at this channel, for example after setItems swaps in a new list.
	 */
	public void assignItemsToChannel() {
		for (Item item : getItems()) {
			item.setChannel(this); // assign channel to children
		}		
	}

	/**
	 * Measures the image's enclosure directory. The leading " / " lets the result be appended to
	 * other text, and a missing directory gives "".
	 */
	public String getDiskUsage() {
		String usage;
		if (new File(getImage().getEnclosureDirectory()).exists()) {
			long dirSize = FileUtils.sizeOfDirectory(new File(getImage().getEnclosureDirectory()));
			usage = " / " +	FileUtils.byteCountToDisplaySize(dirSize);
		} else {
			usage = "";
		}
		return usage;
	}

	public void resetNumErrors() {
		for (Item item : getItems()) {
			item.resetNumErrors();
		}					
	}

	/**
	 * Compares the mapped order, so a channel left at GLOBAL_SETTING also counts as custom when
	 * the global order is not ITEM_SORT_NONE.
	 */
	public boolean hasCustomItemSortOrder() {		
		return getItemSortOrder() != Channel.ITEM_SORT_ORDER_DEFAULT;
	}

	/**
	 * A diagnosis state other than QUEUED is left as it is.
	 */
	public void onUpdate() {	
		if (this.diagnosisState == DiagnosisState.QUEUED) {
			if (isVirtual()) {
				setDiagnosisState(DiagnosisState.OK);
			} else {
				ChannelDiagnostics.startDiagnosis(this);				
			}
		}
	
		// Runs on every update so that later guessMediaType calls do not reuse a stale result.
		ChannelMediaTypeGuesser.invalidateCache();
	}

	/**
	 * With 0 or 1 items the result is true. Otherwise more than half of the items need a GUID: 10
	 * items with 5 GUIDs give false, and 6 give true.
	 */
	public boolean hasGuids() {
		boolean result = true;
		if (items.size() > 1) {
			int guidCount = getGuidCount(); 
			if (guidCount <= items.size()/2) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * True only for a mix of items with and without GUIDs; an empty list, all GUIDs or no GUIDs
	 * give false.
	 */
	public boolean hasSomeGuids() {
		int guidCount = getGuidCount();
		return guidCount > 0 &&  guidCount < items.size();
	}

	/**
	 * Only GUIDs longer than 2 characters count, so very short values are treated as absent.
	 * getGuid must not return null, since length() is called on it.
	 */
	private int getGuidCount() {
		int guidCount = 0;
		for (Item item : items) {
			if (item.getGuid().length() > 2) {
				guidCount++;
			}
		}
		return guidCount;
	}

	/**
	 * Virtual channels get ItemVirtualComparator, and all others get ItemComparator, for the same
	 * sort order.
	 */
	public ItemComparator getComparator(int sortOrder) {
		return isVirtual() ? new ItemVirtualComparator(sortOrder) : new ItemComparator(sortOrder);
	}

	public ChannelUpdatePostProcessors getUpdatePostProcessors() {
		return updatePostProcessors;
	}

	public ItemTypes getServerFeedType() {
		return serverFeedType;
	}

	public void setServerFeedType(ItemTypes serverFeedType) {
		this.serverFeedType = serverFeedType;
	}

	/**
	 * UNKNOWN, like any other unmatched type, falls back to the audio action icon.
	 */
	public int getServerFeedTypeImageResource() {
		int icon;
		if (serverFeedType == ItemTypes.AUDIO) {
			icon = R.drawable.media_audio;
		} else if (serverFeedType== ItemTypes.VIDEO) {
			icon = R.drawable.media_video;
		} else if (serverFeedType== ItemTypes.NEWS) {
			icon = R.drawable.media_news;				
		} else {
			icon = R.drawable.ic_action_audio_dark;
		}
		return icon;
	}
	
	/**
	 * Passes the whole item list, with null as the third argument, to PinnedItemDeleter and
	 * returns its task so the caller can follow or wait on it.
	 */
	public AsyncTask<Void, Void, List<Item>> deletePinned(Context context) {
		PinnedItemDeleter pinnedItemDeleter = new PinnedItemDeleter();
		return pinnedItemDeleter.delete(context, getItems(), null);
	}

	/**
	 * The order matters: the enclosure goes first, the item is then removed so the database update
	 * saves the reduced list, and observers are notified last so they see the saved state.
	 */
	public void deleteItem(final Item rssItem, String enclosureDeletedMessage) {
		rssItem.deleteEnclosure(enclosureDeletedMessage);
		getItems().remove(rssItem);
		RssManager.getDbAdapter().updateChannel(this, true);
		contentsChangedObservers.notifyObservers(new SimpleEvent());
	}
}
