/*
 * Holds one feed's settings, its item list and per-feed state such as diagnosis, HTTP caching
 * values and update post-processors. Several numeric settings start at GLOBAL_SETTING (-1). Their
 * plain getters then return the GlobalFeedOptions value, while the NoMapping getters return the
 * stored value for editing or saving. Item lookups, counts and the media-type guess each scan the
 * item list from start to end. The guessed type picks the default thumbnail that ChannelDrawable
 * falls back on when the feed has no custom or site image.
 */
package com.welrifen.rss;

import com.welrifen.rss.Item.ConsumedStates;
import com.welrifen.rss.Item.ErrorStates;
import com.welrifen.rss.Item.ItemTypes;
import com.welrifen.rss.Item.PlayMode;
import com.welrifen.rss.Item.States;
import com.welrifen.rss.updater.ChannelUpdateStatus;
import com.torvenex.android.activity.applicationlog.ApplicationLogAdapter;
import com.torvenex.android.activity.applicationlog.LogEntryList;
import com.torvenex.android.activity.category.Category;
import com.torvenex.android.activity.downloadqueue.DownloadQueue;
import com.torvenex.android.activity.podcast.ChannelSummary;
import com.torvenex.android.applications.welrifen.v1_0.R;
import com.torvenex.android.welrifen.configuration.GlobalFeedOptions;
import com.torvenex.android.welrifen.themes.ThemedIcons;
import com.torvenex.android.welrifen.themes.Themes;
import com.torvenex.android.util.LOG;
import com.torvenex.rss.RssDateable;
import com.torvenex.rss.diagnostics.ChannelDiagnostics;
import com.torvenex.rss.updater.FeedJustCreatedPostProcessor;
import com.torvenex.rss.updater.UpdatePostProcessors;
import com.torvenex.util.StringUtil;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.math.RandomUtils;

public class Channel extends RssDateable {
	private UpdatePostProcessors updatePostProcessors = new UpdatePostProcessors();
	private ItemList items = new ItemList();
	private Vector<Category> categories = new Vector<Category>();
	/**
	 * Both drawables keep a reference to this channel and lock on it while building a thumbnail.
	 * Their constructor only stores the reference, so passing this during field initialisation
	 * hands over nothing half-built that they read.
	 */
	private ChannelDrawable drawableLarge= new ChannelDrawable(this, THUMBNAIL_SIZE_LARGE);
	private ChannelDrawable drawableSmall = new ChannelDrawable(this, THUMBNAIL_SIZE_SMALL);
	private ChannelImage image = new ChannelImage();

	
	/**
	 * Stays -1 until setId assigns a real id, which is also copied into the image.
	 */
	private long id = -1;
	private String url = "";
	private String title = ""; 
	private String link = "";
	private String description = "";
	/**
	 * GLOBAL_SETTING in any of these four fields means the getter defers to GlobalFeedOptions on
	 * every call, so changing the global option also changes these feeds.
	 */
	private int maxEnclosuresToDownload = GLOBAL_SETTING; // Use global setting unless otherwise set
	private int maxItemsToFetch = GLOBAL_SETTING;
	private int autoDeletePolicy = GLOBAL_SETTING;
	private int itemSortOrder = GLOBAL_SETTING;
	private String username = "";
	private String password = "";
	private boolean showFeedWarnings = true;
	private long sortPosition = -1;
	/**
	 * Holds one of the ITEM_IDENTIFIER_* constants. Each constant matches one of the
	 * findItemByTitle, Link, Filename and Guid lookups.
	 */
	private int itemIdentifier = ITEM_IDENTIFIER_GUID;
	private boolean keepPinned = false;
	private boolean makeFilenamesUnique = false;
	private boolean fullFetch = true;
	private boolean virtual = false;
	private String nickname = "";
	private String lastUpdated = "";
	private DiagnosisState diagnosisState = DiagnosisState.OK;
	private RssType rssType = RssType.UNKNOWN;
	private LogEntryList logEntryList = new LogEntryList(); 
	private ChannelUpdateStatus updateStatus = new ChannelUpdateStatus();
	/**
	 * A null ETag and a zero lastModified mean nothing is stored. resetLastModified returns both
	 * to these values.
	 */
	private String lastETag = null;
	private long lastModified = 0;
	private String ownerName = "";
	private ItemTypes serverFeedType = ItemTypes.UNKNOWN;
	
	/**
	 * Cleared by sortItemsOneTimeDescending once that sort has run.
	 */
	private boolean oneTimeSortNeeded = false;
	
	private final static int THUMBNAIL_SIZE_LARGE = 128;
	private final static int THUMBNAIL_SIZE_SMALL = 96;
	
	public final static int MAX_ENCLOSURES_TO_DOWNLOAD_DEFAULT = 0;
	public final static int MAX_ITEMS_DEFAULT = 10;
	public final static int ITEM_LIMIT = 1000; 
	public final static int GLOBAL_SETTING = -1; 
	public static final int AUTO_DELETE_POLICY_DEFAULT = 0;
	public final static int ITEM_IDENTIFIER_TITLE = 0;
	public final static int ITEM_IDENTIFIER_LINK = 1;
	public final static int ITEM_IDENTIFIER_FILENAME = 2;
	public final static int ITEM_IDENTIFIER_GUID = 3;
	
	public final static int AUTO_DELETE_OFF=0;
	public final static int AUTO_DELETE_DONE_AS_NEEDED=1;
	public final static int AUTO_DELETE_DONE_ON_UPDATE=2;
	public final static int AUTO_DELETE_KEEP_LATEST=3;

	/**
	 * The default order and ITEM_SORT_NONE are both 0, so a feed on the default order counts as
	 * unsorted in hasCustomItemSortOrder.
	 */
	public final static int ITEM_SORT_ORDER_DEFAULT=0;
	public final static int ITEM_SORT_NONE=0;
	public final static int ITEM_SORT_DATE_DESCENDING=1;
	public final static int ITEM_SORT_DATE_ASCENDING=2;
	
	
	public Channel () {
		
	}
	
	public Channel (String url) {
		this.url = url;
	}
	
	public ChannelImage getImage() { return this.image; }
	
	
	public long getId() { return this.id; }
	/**
	 * Keeps the image's id in step with the channel id. Setting the field directly would leave the
	 * image on the old id.
	 */
	public void setId(long id) { 
		this.id = id;
		this.image.setId(id);
	}
	
	public boolean isShowFeedWarnings() { return this.showFeedWarnings; }
	public void setShowFeedWarnings(boolean showFeedWarnings) { this.showFeedWarnings = showFeedWarnings; }
	
	public ChannelUpdateStatus getUpdateStatus() { return this.updateStatus; }
	public void setUpdateStatus(ChannelUpdateStatus updateStatus) { this.updateStatus = updateStatus; }
	
	public LogEntryList getLogEntryList() { return this.logEntryList; }
	public String getLastUpdated() { return this.lastUpdated; }
	public void setLastUpdated(String lastUpdated) { this.lastUpdated = lastUpdated; }
	
	public RssType getRssType() { return this.rssType; }
	public void setRssType(RssType rssType) { this.rssType = rssType; }

	public void setDiagnosisState(DiagnosisState diagnosisState) { this.diagnosisState = diagnosisState; }
	public DiagnosisState getDiagnosisState() { return this.diagnosisState; }
	
	public String getNickname() { return this.nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public boolean isVirtual() { return virtual; }
	
	public void setVirtual(boolean v) {
		virtual = v;
		if (virtual) {
			if (!isNumeric(getUrl())) {
				setUrl(String.valueOf(RandomUtils.nextInt()));  
			}
		}
	}
	
	/**
	 * Returns false for any text Integer.parseInt rejects: null, empty text, non-digits, or
	 * numbers outside the int range such as "3000000000".
	 */
	public static boolean isNumeric(String url) {
		boolean numeric = false;
		try {
			Integer.parseInt(url);
			numeric = true;
		} catch (NumberFormatException nfe) { 
		}
		
		return numeric;
	}

	
	public String getOwnerName() { return this.ownerName; }
	public void setOwnerName(String ownerName) { this.ownerName = ownerName; }
	
	public boolean isFullFetch() { return this.fullFetch; }
	public void setFullFetch(boolean fullFetch) { this.fullFetch = fullFetch; }
	
	public boolean isMakeFilenamesUnique() { return this.makeFilenamesUnique; }
	public void setMakeFilenamesUnique(boolean makeFilenamesUnique) { this.makeFilenamesUnique = makeFilenamesUnique; }
	
	public int getItemIdentifier() { return this.itemIdentifier; }
	public void setItemIdentifier(int ii) { this.itemIdentifier = ii; }
	
	/**
	 * Each call adds one more FeedJustCreatedPostProcessor, so calling it twice queues two of
	 * them.
	 */
	public void setJustCreated() {
		this.updatePostProcessors.addPostProcessor(new FeedJustCreatedPostProcessor());
	}
	
	public boolean isKeepPinned() { return this.keepPinned; }
	/**
	 * Writes keepPinned, the same flag that isKeepPinned reads.
	 */
	public void setRetainExpired(boolean re) { this.keepPinned = re; }
	
	public long getSortPosition() { return this.sortPosition; }
	public void setSortPosition(long sp) { this.sortPosition = sp; }
	
	public String getUsername() { return this.username; } 
	public void setUsername(String username) { this.username = username; }

	public String getPassword() { return this.password; } 
	public void setPassword(String password) { this.password = password; }
	
	public void setCategories(Vector<Category> cs) { categories = cs; }
	public Vector<Category> getCategories() { return categories; }
	public void resetLastModified() {
		this.lastETag = null;
		this.lastModified = 0;
	}
	public boolean isOneTimeSortNeeded() { return this.oneTimeSortNeeded; }
	public void setOneTimeSortNeeded(boolean a) { this.oneTimeSortNeeded = a; }
	
	/**
	 * Example: a stored -1 returns the global maximum, while a stored 0 returns 0 even if the
	 * global value is higher.
	 */
	public int getMaxEnclosuresToDownload() {
		return ( maxEnclosuresToDownload == GLOBAL_SETTING ? GlobalFeedOptions.getInstance().getMaxEnclosuresToDownload() : maxEnclosuresToDownload);
	}
	
	/**
	 * May return GLOBAL_SETTING (-1). The other NoMapping getters behave the same way.
	 */
	public int getMaxEnclosuresToDownloadNoMapping() {
		return maxEnclosuresToDownload;
	}

	public void setMaxEnclosuresToDownload(int newValue) {
		this.maxEnclosuresToDownload=newValue;		
	}
	
	public int getMaxItemsToFetch() {
		return ( maxItemsToFetch == GLOBAL_SETTING ? GlobalFeedOptions.getInstance().getMaxItemsToFetch() : maxItemsToFetch);
	}
	
	public int getMaxItemsToFetchNoMapping() {
		return maxItemsToFetch;
	}
	
	public void setMaxItemsToFetch(int newValue) {
		this.maxItemsToFetch = newValue;		
	}
	
	public int getAutoDeletePolicy() {
		return ( autoDeletePolicy == GLOBAL_SETTING ? GlobalFeedOptions.getInstance().getAutoDeletePolicy() : autoDeletePolicy);
	}
	
	public int getAutoDeletePolicyNoMapping() {
		return autoDeletePolicy;
	}

	public void setAutoDeletePolicy(int newValue) {
		this.autoDeletePolicy = newValue;		
	}

	public int getItemSortOrder() {
		return ( itemSortOrder == GLOBAL_SETTING ? GlobalFeedOptions.getInstance().getItemSortOrder() : itemSortOrder);
	}	
	
	public int getItemSortOrderNoMapping() {
		return itemSortOrder;
	}

	public void setItemSortOrder(int itemSortOrder) {
		this.itemSortOrder = itemSortOrder;
	}

	public String getLastETag() { return lastETag; }
	public long getLastModified() { return lastModified; }
	
	public void setLastETag(String lastETag) { this.lastETag = lastETag; }
	public void setLastModified(long lastModified) { this.lastModified = lastModified; }
	
	public ChannelDrawable getDrawableLarge() { return this.drawableLarge; }
	public ChannelDrawable getDrawableSmall() { return this.drawableSmall; }
	public void resetDrawables() {
		this.drawableLarge.resetDrawable();
		this.drawableSmall.resetDrawable();
	}
	
	
	/**
	 * Guess media type from feed items and pick a matching default thumbnail for the current theme.
	 */
	public int getGuessedResourceId() {
		// guessMediaType settles ties in favour of audio, then video. An empty item list therefore
		// also yields the audio thumbnail.
		ItemTypes itemType = guessMediaType();
		
		if (itemType == ItemTypes.AUDIO) {
			return Themes.isDark() ? R.drawable.feed_thumbnail_default_audio_dark : R.drawable.feed_thumbnail_default_audio_light;
		} else if (itemType == ItemTypes.VIDEO) {
			return Themes.isDark() ? R.drawable.feed_thumbnail_default_video_dark : R.drawable.feed_thumbnail_default_video_light;
		} else if (itemType == ItemTypes.NEWS) {
			return Themes.isDark() ? R.drawable.feed_thumbnail_default_news_dark : R.drawable.feed_thumbnail_default_news_light;
		} else {
			return ThemedIcons.getId(ThemedIcons.Icon.Unknown);
		}
	}
	
	
	/**
	 * Compares each item's state by identity and returns 0 for an empty list. Unlike getSummary,
	 * it does not lock the item list.
	 */
	public int getCount(Item.States state) {
		int count = 0;
		for (Iterator<Item> it = this.items.iterator(); it.hasNext(); ) {
			Item item = it.next();
			if (item.getState() == state) {
				count ++;
			}
		}
		return count;
	}
	
    /**
     * Example: 10 items, 3 of them in NO_FILE, give 7.
     */
    public int getCountOnDisk() {
    	return getItems().size() - getCount(Item.States.NO_FILE);
	}
    
	public String getUrl() { return this.url; }
	public void setUrl(String url) { this.url = url; }
	
	public ItemList getItems() { return this.items; }
	public void setItems(ItemList items) { this.items = items; }
	
	/**
	 * A non-empty nickname wins over the title. Either one then goes through
	 * StringUtil.makePretty.
	 */
	public String getTitleOrNickname() {
		String theTitle = null;
		
		if (nickname.length() > 0) {
			theTitle = nickname;
		} else {
			theTitle = getTitle();
		}
		
		return StringUtil.makePretty(theTitle);
	}
	
	/**
	 * With no title and a non-empty URL, returns a placeholder built from at most 40 URL
	 * characters. For example, a 60-character URL gives "New: " plus its first 40 characters.
	 * Otherwise the stored title is returned unchanged, even if empty.
	 */
	public String getTitle() { 
		String s = null;
		final int MAX_LENGTH = 40;
		
		if (title.length() == 0 && url != null && url.length() > 0) {
			int endChar = url.length();
			if (endChar > MAX_LENGTH) {
				endChar = MAX_LENGTH;
			}
			s = "New: " + url.substring(0, endChar);
		} else {
			s = title;
		}
				
		return s;
	}
	public void setTitle(String a) { this.title = a; }

	public String getLink() { return this.link; }
	public void setLink(String a) { this.link = a; }
	
	public String getDescription() { return this.description; }
	public void setDescription(String a) { this.description = a; }

	/**
	 * Always sorts newest first, whatever itemSortOrder is, and then clears the one-time flag.
	 */
	public void sortItemsOneTimeDescending() {
		ItemComparator comparator = new ItemComparator(Channel.ITEM_SORT_DATE_DESCENDING);
		ChannelSorter.sort(getItems(), comparator);
		this.setOneTimeSortNeeded(false);			
	}
	
	/**
	 * Uses the effective order, with the global fallback applied, and always a plain
	 * ItemComparator, even for virtual feeds.
	 */
	public void sortItems() {
		ChannelSorter.sort(getItems(), new ItemComparator( getItemSortOrder()));
	}
	
	@Override
	public String toString() {
		String retVal = "";
		
		retVal += "[Title: " + title + "]";
		retVal += "[link: " + link + "]";
		retVal += "[description: " + description + "]";
		
		for (int i = 0; i < getItems().size(); i++) {
			retVal += "\n\r";
			retVal += getItems().get(i).toString();
		}		
		
		return retVal;
	}
	
	/**
	 * Deletes each item's enclosure, keeping only the last item's directory. File.delete removes a
	 * directory only when it is empty, so leftover files keep it. With no items, no directory is
	 * touched.
	 */
	public void deleteEnclosures() {
		String enclosureDir = null;
		for (Iterator<Item> it = this.getItems().iterator(); it.hasNext();) {
			Item item = it.next();
			item.deleteEnclosure("Deleting feed");
			enclosureDir = item.getEnclosureDirectory();
		}
		
		if (enclosureDir != null) {
			new File(enclosureDir).delete();
		}
	}


	/**
	 * This and the other findItemBy methods return the first match in list order, or null. They
	 * call equals on the argument, so a null argument throws NullPointerException.
	 */
	public Item findItemByTitle(String itemTitle) {
		Item item = null;
		for (Iterator<Item> it = this.getItems().iterator(); it.hasNext(); ) {
			item = it.next();
			if (itemTitle.equals(item.getTitle())) {
				return item;
			}
		}
		item = null;
		return item;
	}

	public Item findItemByLink(String itemLink) {
		Item item = null;
		for (Iterator<Item> it = this.getItems().iterator(); it.hasNext(); ) {
			item = it.next();
			if (itemLink.equals(item.getLink())) {
				return item;
			}
		}
		item = null;
		return item;
	}



	/**
	 * Matches the argument against each item's enclosure URL, not a local filename.
	 */
	public Item findItemByFilename(String itemFilename) {
		Item item = null;
		for (Iterator<Item> it = this.getItems().iterator(); it.hasNext(); ) {
			item = it.next();
			if (itemFilename.equals(item.getEnclosureUrl())) {
				return item;
			}
		}
		item = null;
		return item;
	}
	
	public Item findItemByGuid(String itemGuid) {
		Item item = null;
		for (Iterator<Item> it = this.getItems().iterator(); it.hasNext(); ) {
			item = it.next();
			if (itemGuid.equals(item.getGuid())) {
				return item;
			}
		}
		item = null;
		return item;
	}
	
	/**
	 * Matches by primitive comparison, so -1 finds any item whose id is still -1.
	 */
	public Item findItemById(long itemId) {
		Item item = null;
		for (Iterator<Item> it = this.getItems().iterator(); it.hasNext(); ) {
			item = it.next();
			if (itemId == item.getId()) {
				return item;
			}
		}
		item = null;
		return item;
	}


	
	/**
	 * Any exception from the comparison, for example a null channel2 or a null date, is swallowed
	 * and gives false.
	 */
	public boolean isPublishedBefore(Channel channel2) {
		boolean isBefore = false;
		try {
			isBefore = this.getPubDate().before(channel2.getPubDate());
		} catch (Exception ex) {
			
		}
		
		return isBefore;
	}
	
	/**
	 * One non-empty credential is enough to turn on authentication.
	 */
	public boolean useAuthentication() {		
		return ( (getUsername().length() > 0) || (getPassword().length() > 0));
	}
	
	
	/**
	 * Counts each item type and returns the largest count, settling ties in favour of audio, then
	 * video. Example: 3 audio, 3 video and 1 news give AUDIO; 0 audio, 2 video and 2 news give
	 * VIDEO.
	 */
	public ItemTypes guessMediaType() {
		int audio = 0; 
		int video = 0;
		int news = 0;
		for (Item item : items) {
			if (item.getType() == ItemTypes.AUDIO) audio ++;
			if (item.getType() == ItemTypes.VIDEO) video ++;
			if (item.getType() == ItemTypes.NEWS) news ++;
		}

		if (audio >= video && audio >= news) return ItemTypes.AUDIO;
		if (video >= audio && video >= news) return ItemTypes.VIDEO;
		if (news >= audio && news >= video) return ItemTypes.NEWS;
		return ItemTypes.UNKNOWN;
	}
	
	/**
	 * Locks the item list for the whole scan. Failed counts only NEW items whose error state is
	 * FAILED or PARTIAL, so a failed item in progress is not counted. States other than NEW and
	 * IN_PROGRESS add nothing.
	 */
	public ChannelSummary getSummary() {
		ChannelSummary summary = new ChannelSummary();
		
		synchronized (items) {		
			for (Item item : items) {

				ConsumedStates consumedState = item.getConsumedState();
				
				if (consumedState == ConsumedStates.NEW) {
					summary.neww ++;
					
					// If it failed, inc the failed count.
					ErrorStates es = item.getErrorState();
					if (es == ErrorStates.FAILED || es == ErrorStates.PARTIAL) {
						summary.failed ++;
					}
				} else if (consumedState == ConsumedStates.IN_PROGRESS) {
					summary.inProgress ++;					
				}
			}
		}
		
		return summary;
	}
	
	
	/**
	 * Returns a new Vector on each call, so changing it does not change the channel's items.
	 */
	public Vector<Item> getConsumedItems(ConsumedStates consumedState) {
		Vector<Item> consuledItems = new Vector<Item>();
		
		for (Item item : getItems()) {
			if (item.getConsumedState() == consumedState) {
				consuledItems.add(item);
			}
		}
		
		return consuledItems;
	}
	
	/**
	 * Sets each item's back-reference. isMissingAndInProgress reads the limit through
	 * item.getChannel(), so this must run before addSpecialEpisodesToQueue.
	 */
	public void assignItemsToChannel() {
		for (Item item : getItems()) {
			item.setChannel(this);
		}
	}
	
	/**
	 * Returns " / " plus a readable size, ready to append to other text, or an empty string when
	 * the image's enclosure directory does not exist.
	 */
	public String getDiskUsage() {
		String size = "";
		if (new File(this.getImage().getEnclosureDirectory()).exists()) {			
			long dirSize = FileUtils.sizeOfDirectory(new File(this.getImage().getEnclosureDirectory()));
			size = " / " + FileUtils.byteCountToDisplaySize(dirSize);
		} 
		
		return size;
	}

	public void resetNumErrors() {
		for (Item item : getItems()) {
			item.resetNumErrors();
		}
	}

	/**
	 * True for any effective order other than 0, including one that comes only from the global
	 * option.
	 */
	public boolean hasCustomItemSortOrder() { 
		return (getItemSortOrder() != ITEM_SORT_NONE);
	}
	
	/**
	 * Starts a queued diagnosis; virtual feeds are simply marked OK.
	 */
	public void onUpdate() {
		
		if (this.diagnosisState == DiagnosisState.QUEUED) {

			if (this.isVirtual()) {
				setDiagnosisState(DiagnosisState.OK);
			} else { 
				ChannelDiagnostics.startDiagnosis(this);
			}
		}
	}

	
	/**
	 * Do more than half of its items have guids set? Feeds with at most one item count as having guids.
	 */
	public boolean hasGuids() {
		// Needs strictly more than half. Example: 5 items with 3 guids gives 3 > 2, so true; 4
		// items with 2 guids gives 2 > 2, so false. An empty or one-item feed returns true without
		// counting.
		boolean result = true;
		
		if (this.items.size() > 1) {
			int gc = getGuidCount();
			
			if (gc > this.items.size() / 2) {
				result = true;
			} else {
				result = false;
			}
			
		}
		
		return result;
	}
	
	/**
	 * Do some, but not all, of the feed's items have guids?
	 */
	public boolean hasSomeGuids() {
		// False for an empty feed, and for a feed where every item or no item has a guid.
		int gc = getGuidCount();
		return ((gc > 0) && (gc < this.items.size()));
		
	}

	/**
	 * A guid counts only when it is longer than two characters; shorter values count as absent.
	 */
	private int getGuidCount() {
		int guidCount = 0;
		for (Item item : this.items) {
			if (item.getGuid().length() > 2) {
				guidCount ++;
			}
		}
		
		return guidCount;
	}
	
	/**
	 * Queues every item that matches any of the three checks and logs each one to the application
	 * log and LOG. forceDownload is passed through unchanged to the queue.
	 */
	public void addSpecialEpisodesToQueue(DownloadQueue downloadQueue, boolean forceDownload) {
		States state;
		
		
		for (Item item : getItems()) {
			

			state = item.getState();
			if (isPartialOrFailedAndNewOrInProgress(item, state) || isMissingAndManual(item, state) || isMissingAndInProgress(item, state)) {
				String msg = "Adding failed/partial/manual download to queue (manual: " + forceDownload + ")(item manual: "+ item.isManuallyDownloaded() +")(state: " + state + ")): " + item.getTitle();
				ApplicationLogAdapter.addEntry(msg,"","Started");				
				LOG.i(this, msg);
 				downloadQueue.add(item, forceDownload);
			}
		}
	}

	/**
	 * Needs both a PARTIAL or FAILED file state and a consumed state of NEW or IN_PROGRESS.
	 */
	private boolean isPartialOrFailedAndNewOrInProgress(Item item, States state) {
		return (state == States.PARTIAL || state == States.FAILED) && (item.getConsumedState() == ConsumedStates.NEW || item.getConsumedState() == ConsumedStates.IN_PROGRESS);
	}

	private boolean isMissingAndManual(Item item, States state) {
		return state == States.NO_FILE && item.isManuallyDownloaded();
	}

	/**
	 * Reads the effective enclosure limit through the item's own channel. A limit of 0 turns this
	 * case off, and the item must be in local play mode.
	 */
	boolean isMissingAndInProgress(Item item, States state) {
		return ( ( (item.getChannel().getMaxEnclosuresToDownload() > 0) && (state == States.NO_FILE ) && (item.getConsumedState() == ConsumedStates.IN_PROGRESS) && (item.getPlayMode() == PlayMode.LOCAL)));
	}

	/**
	 * Virtual feeds get ItemVirtualComparator; all others get ItemComparator with the same order.
	 */
	public ItemComparator getComparator( int sortOrder ) {
		if(isVirtual())
			return new ItemVirtualComparator( sortOrder );
		else
			return new ItemComparator(sortOrder);
	}

	public UpdatePostProcessors getUpdatePostProcessors() { return this.updatePostProcessors; }

	public ItemTypes getServerFeedType() { return this.serverFeedType; }
	public void setServerFeedType(ItemTypes serverFeedType) { this.serverFeedType = serverFeedType; }

	public int getServerFeedTypeImageResource() { 
		if (serverFeedType == ItemTypes.AUDIO) {
			return R.drawable.media_audio;
		} else if (serverFeedType == ItemTypes.VIDEO) {
			return R.drawable.media_video;
		} else if (serverFeedType == ItemTypes.NEWS) {
			return R.drawable.media_news;
		} else {
			return R.drawable.dialog_unknown_dark;
		}
	}
	
	public enum RssType {
		UNKNOWN,
		RSS_10,
		RSS_20,
		ATOM,
	}
	
	/**
	 * QUEUED is the only state that makes onUpdate act.
	 */
	public enum DiagnosisState {
		OK,
		QUEUED,
		FAILED,
	}
}
