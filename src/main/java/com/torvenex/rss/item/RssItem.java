package com.torvenex.rss.item;

import android.content.Context;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.torvenex.android.activity.applicationlog.ApplicationLogAdapter;
import com.torvenex.android.activity.applicationlog.ApplicationLogEntry;
import com.torvenex.android.activity.downloadqueue.DownloadQueue;
import com.torvenex.android.util.LOG;
import com.torvenex.android.util.MimeUtil;
import com.torvenex.android.view.Dialogs;
import com.torvenex.rss.RssChannel;
import com.torvenex.rss.RssDateable;
import com.torvenex.rss.RssManager;
import com.torvenex.util.HTTPFileGetterListener;
import com.torvenex.util.LogEvent;
import com.torvenex.util.StringUtil;
import com.torvenex.util.ZipUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringEscapeUtils;

/**
 * RssItem(s) are created by parsing an RSS XML documents <item> entry. Each
 * item object contains the relevant information for each item element.<br>
 * <br>
 * YouTube items are special in that they are not actually RSS items. They
 * are recognized by their link being a youtube address, and the link is then
 * used as the enclosure URL.
 * 
 */
public class RssItem extends RssDateable implements HTTPFileGetterListener {

	private static final String FORCE_DOWNLOAD_TIP_PREFERENCE = "FORCE_DOWNLOAD_TIP";
	private static final String FORCE_DOWNLOAD_TIP = "Forcing a download will "
		+ "cause this media file to be downloaded disregarding any 'only on' wifi/power restrictions.";

	public static final int MAX_ERRORS = 5;
	
	public static final String YOUTUBE_URL_START = "http://www.youtube.com/";
	
	public enum ConsumedStates {
		NEW(0), IN_PROGRESS(1), DONE(2);

		int id;

		private ConsumedStates(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

		/**
		 * Returns null for an id with no matching state, so callers reading stored ids must handle
		 * null.
		 */
		public static ConsumedStates getState(int id) {
			for (ConsumedStates state : ConsumedStates.values()) {
				if (state.getId() == id) {
					return state;
				}
			}
			return null;
		}
	}

	public enum States {
		NO_FILE, // set when no file has ever been downloaded
		QUEUED, // set when item is in queue but not yet downloading
		DOWNLOADING, // set when item is downloading
		PARTIAL, // set when a partial file has been downloaded
		DOWNLOADED, // set when a complete file has been downloaded
		FAILED // download has failed
	};
	
	private static final String PARTIAL_SUFFIX = ".PART";
	
	/**
	 * Leaves room for the ".PART" suffix so the partial file name still fits a 255-character name
	 * limit, giving 250 characters for the final name.
	 */
	private static final int MAX_FILENAME_LENGTH = 255 - PARTIAL_SUFFIX.length();
	
	// for tracking errors
	public enum ErrorStates {
		NO_ERROR, FAILED, PARTIAL
	}

	public enum ItemTypes {
		UNKNOWN(0, "Unknown"), 
		AUDIO(1, "Episode"), 
		VIDEO(2, "Episode"), 
		NEWS(3, "Article"), 
		YOUTUBE(4, "YouTube");

		String description;
		int id;

		ItemTypes(int id, String description) {
			this.id = id;
			this.description = description;
		}

		public int getId() {
			return id;
		}

		/**
		 * Returns null for an unknown id; AUDIO and VIDEO share the description "Episode", so the
		 * description cannot identify a type.
		 */
		public static ItemTypes getItemType(int id) {
			for (ItemTypes state : values()) {
				if (state.getId() == id) {
					return state;
				}
			}
			return null;
		}
		
		public String getDescription() {
			return description;
		}
	}

	private long id = -1;
	private String title = "";
	private String link = "";
	private byte[] description = new byte[0];
	private String duration = "";
	private String enclosureUrl = "";
	private String length = ""; // should be in bytes
	private String source = "";
	private int playPosition = 0;
	private ConsumedStates consumedState = ConsumedStates.NEW;
	private int playMaxPosition = 0;
	private String guid = "";
	private int numErrors = 0;
	private String downloadProgress = "0";
	private RssChannel channel = null; // convenience link to the channel that this item belongs to
	private boolean manuallyDownloaded; // allows for checking if an item has been queued up as a download by the user
	private boolean expired = false; // indicates the space has been reclaimed
	private String imageUrl = ""; // for each item               
	private ApplicationLogEntry lastLogEntry = null;
	private ErrorStates errorState = ErrorStates.NO_ERROR;
	private boolean forceDownload = false;
	private String recommendationItemType = "";
	
	public RssChannel getChannel() {
		return channel;
	}
	public void setChannel(RssChannel channel) {
		this.channel = channel;
	}
	/**
	 * This method sets the error state of the item to either 
	 * failed or partial if the state is in that state. If
	 * the state is not a failure or a partial, then the error
	 * state is set to no error.
	 */
	public void updateErrorState() {
		States state = getState();
		if ( state == States.FAILED ) {
			errorState = ErrorStates.FAILED;
		}
		else if ( state == States.PARTIAL ) {
			errorState = ErrorStates.PARTIAL;
		}
		else {
			errorState = ErrorStates.NO_ERROR;
		}
	}
	public ErrorStates getErrorState() {
		return errorState;
	}
	/**
	 * Sets the last log entry that is related to this item.  This should be
	 * used by the UI once and then cleared.
	 */
	public void setLastLogEntry(ApplicationLogEntry lastApplicationLogEntry) {
		this.lastLogEntry = lastApplicationLogEntry;
	}
	public ApplicationLogEntry getLastLogEntry() {
		return lastLogEntry;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public String getGuid() {
		return guid;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getRecommendationItemType() {
		return this.recommendationItemType;
	}
	public void setRecommendationItemType(String recommendationItemType) {
		this.recommendationItemType = recommendationItemType;
	}
	public int getPlayMaxPosition() {
		return playMaxPosition;
	}
	public void setPlayMaxPosition(int playMaxPosition) {
		this.playMaxPosition = playMaxPosition;
	}
	public boolean isExpired() {
		return expired;
	}
	public void setExpired(boolean expired) {
		this.expired = expired;
	}
	public int getPlayPosition() {
		return playPosition;
	}
	public void setPlayPosition(int playPosition) {
		this.playPosition = playPosition;
	}
	public String getDownloadProgress() {
		return downloadProgress;
	}
	public void setDownloadProgress(String downloadProgress) {
		this.downloadProgress = downloadProgress;
	}
	public void resetNumErrors() {
		this.numErrors = 0;
	}
	public int getNumErrors() {
		return numErrors;
	}
	public void incrementNumErrors() {
		this.numErrors++;
	}
	public boolean isManuallyDownloaded() {
		return manuallyDownloaded;
	}
	public void setManuallyDownloaded(boolean manuallyDownloaded) {
		this.manuallyDownloaded = manuallyDownloaded;
	}
	public void setConsumedState(ConsumedStates state) {
		this.consumedState = state;
	}
	public ConsumedStates getConsumedState() {
		return consumedState;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	/**
	 * For YouTube items (because they are not true RssItems) the enclosure URL
	 * is really the link value.  This is done so that the back end code can 
	 * be compatible with both real RssItems and YouTube items.
	 */
	public String getEnclosureUrl() {
		String result;
		// YouTube items use the link as their enclosure, so the stored enclosureUrl is ignored
		// while the link starts with YOUTUBE_URL_START.
		if ( isYouTube() ){
			result = getLink();
		}
		else {
			result = enclosureUrl;
		}
		return result;
	}
	public void setEnclosureUrl(String enclosureUrl) {
		this.enclosureUrl = enclosureUrl;
	}
	public String getLength() {
		return length;
	}
	public void setLength(String length) {
		this.length = length;
	}
	/**
	 * The state is derived on each call from disk and the download queue, never stored. Queue
	 * membership wins over files on disk, and FAILED is reported only when neither the full nor
	 * the partial file exists and the error count has reached MAX_ERRORS.
	 */
	public States getState() {
		States state;
		boolean onDisk = isOnDisk(false);
		boolean onDiskPartial = isOnDisk(true);
		DownloadQueue dq = DownloadQueue.instance();
		// A queued item with a partial file counts as downloading, since the partial file appears
		// only once bytes arrive.
		if ( dq.contains(this) ) {
			if ( !onDiskPartial ) {
				state = States.QUEUED;
			}
			else {
				state = States.DOWNLOADING;
			}
		}
		else if ( onDisk ) {
			state = States.DOWNLOADED;
		}
		else if ( onDiskPartial ) {
			state = States.PARTIAL;
		}		
		// if we get this far and neither the file nor the partial file exist and
		// the error count is out of bounds, then assume there is an error
		else if ( getNumErrors() >= MAX_ERRORS ) {
			state = States.FAILED;			
		} 
		else {
			state = States.NO_FILE;
		}
		return state;
	}
	public boolean isOnDisk(){
		return isOnDisk(false);
	}
	/**
	 * Each call builds the filename through getFilename, which needs a channel with an image; a
	 * NEWS item skips this and is never on disk.
	 */
	private boolean isOnDisk(boolean partial) {
		boolean onDisk = false;
		// news items will never have files (except youtube which is special)
		if ( getType() == ItemTypes.NEWS ) {
			onDisk = false;
		}
		else {
			String filenameString = partial ? this.getFilenamePartial() : this.getFilename();
			File filename = new File(filenameString);
			onDisk = filename.exists();
		}
		return onDisk;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getTitleForDisplay() {
		String returnValue;
		returnValue = StringEscapeUtils.unescapeHtml(title);
		// can mess stuff up so scrub no matter what
		returnValue = returnValue.replaceAll("\n", " ");
		returnValue = returnValue.replaceAll("\r", " ");
		return returnValue;
	}
	public static String getTitleSafely(RssItem item) {
		return (item == null) ? "null" : item.getTitle();
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = StringUtil.unescapeXML(title);
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	/**
	 * The stored bytes may or may not be compressed, so the check keeps older uncompressed values
	 * readable. Both branches decode with the platform default charset, the same one
	 * setDescription encodes with.
	 */
	public String getDescription() {
		String desc;
		if ( ZipUtil.isCompressed(description) ) {
			desc = new String(ZipUtil.decompress(description));
		}
		else {
			desc = new String(description);
		}
		return desc;
	}
	public void setDescription(String description) {
		// Throws NullPointerException on a null description; every value is stored compressed.
		this.description = ZipUtil.compress(description.getBytes());
	}
	public String getEnclosureDirectory() {
		return this.getChannel().getImage().getEnclosureDirectory();
	}

	/**
	 * The result is built from the channel image's enclosure directory, an optional title-and-date
	 * hash prefix, and the URL's last path segment. Changing any of these moves where existing
	 * downloads are looked up.
	 */
	public String getFilename() {
		File enclosureUrlFile = new File(getEnclosureUrl());
		String filename = getEnclosureDirectory();
		
		if ( this.getChannel().isMakeFilenamesUnique() ) {
			// make the filename part unique 
			String guid = StringUtil.hashIt(getTitle() + getPubDateFormatted());
			int maxGuidLength = 16;
			if ( maxGuidLength > guid.length() ) {
				maxGuidLength = guid.length();
			}
			// Takes at most 15 characters of the hash, not 16, because the end index is exclusive
			// and reduced by one. Changing this renames every file in channels with unique
			// filenames.
			guid = guid.substring(0, maxGuidLength - 1);
			filename += guid + "-";
		}
		
		// add the title of the file onto the end of the directory
		if ( getChannel().isVirtual() && staysWithinDirectory(getEnclosureUrl()) ) {
			filename += getEnclosureUrl();
		}
		else {
			filename += enclosureUrlFile.getName();
		}
		
		// and some character replacements from the filename that 
		// some devices won't support
		filename = scrubFilename(filename);
		return(filename);
	}

	/**
	 * Indicates if the relative path does not climb above the directory
	 * it is appended to.
	 */
	private static boolean staysWithinDirectory(String relativePath) {
		// FilenameUtils.normalize returns null when ".." would go above the root, for example
		// "../x".
		return FilenameUtils.normalize(relativePath) != null;
	}

	public boolean hasFilename() {
		String result = getFilename();
		// an empty filename leaves just the directory, which ends
		// with a separator
		return(!result.endsWith(File.separator));
	}
	
	public String getFilenamePartial() {
		return getFilename() + PARTIAL_SUFFIX;
	}
	
	/**
	 * This method will scrub/clean up invalid characters and trim too long 
	 * filenames.  This method does not delete files, it just returns a string
	 * whats right.
	 */
	protected String scrubFilename(String filename) {
		String returnValue = filename;
		
		// if there's query args, we will take care of them separately
		int queryIndex = filename.indexOf('?');
		// The query string is moved ahead of the extension so the file type is still found from
		// the suffix. For example "a.mp3?id=7" becomes "a.QUERYARGS.id=7.mp3".
		if ( queryIndex != -1 ) {	
			String queryArgs = filename.substring(queryIndex + 1, filename.length());
			String query = returnValue.substring(0, queryIndex);
			
			// if there is no period, then there is not file extension so we will 
			// just munge it all together (excluding the '?')
			int periodIndex = query.indexOf(".", FilenameUtils.indexOfLastSeparator(query) + 1);
			if ( periodIndex != -1 ){
				String substring = query.substring(0, periodIndex);
				String suffix = query.substring(periodIndex + 1, query.length());
				returnValue = substring + ".QUERYARGS." + queryArgs + "." + suffix;
			}
			else {
				// replace the question marks with underscores
				returnValue = returnValue.replace("?", "_");
			}
		}

		// apply filesystem specific transformations
		returnValue = returnValue.replace("%", "_")
			.replace(":", "_")
			.replace("|", "_")
			.replace("?", "_")
			.trim();

		return trimExcessChars(returnValue, MAX_FILENAME_LENGTH);
	}
	/**
	 * Only the last path segment is shortened; the directory is kept. For example, with maxChars
	 * 250 and extension "mp3", the base name is cut to 246 characters, plus "." and "mp3".
	 */
	protected static String trimExcessChars(String fullFilename, int maxChars){
		String filenameOnly = "[not set]";
		if ( FilenameUtils.getName(fullFilename).length() > maxChars ) {

			String returnValue;

			// we need to trim the filename portion of the title only
			// where the filenameOnly starts at the beginning of the
			// filename and goes until the extension.  GO!

			if ( FilenameUtils.getExtension(fullFilename).length() > 0 ) {

				// remove one character to allow for the period
				int desiredCharsForFilenameOnly = maxChars - 1;

				// remove the extension after calculating
				desiredCharsForFilenameOnly -= FilenameUtils.getExtension(fullFilename).length();

				// When the extension alone is longer than the limit allows, the name is returned
				// unchanged.
				if ( desiredCharsForFilenameOnly >= 0 ) {
					// Throws StringIndexOutOfBoundsException if the base name is already shorter
					// than the target length, which can happen when the name contains extra
					// periods.
					filenameOnly = FilenameUtils.getBaseName(fullFilename).substring(0, desiredCharsForFilenameOnly);
					filenameOnly += ("." + FilenameUtils.getExtension(fullFilename));

					// create the full path again with the new filename
					returnValue = FilenameUtils.getFullPath(fullFilename) + filenameOnly;

					// and use the trimmed name as the filename we actually download to
					fullFilename = returnValue;
				}
			} else {
				returnValue = FilenameUtils.getName(fullFilename).substring(0, maxChars);
				// create the full path again with the new filename
				fullFilename = FilenameUtils.getFullPath(fullFilename) + returnValue;
			}
		}

		return fullFilename;
	}
	
	/**
	 * This method will look up the filename for the partial file on disk
	 * and return the size in bytes. If there is no partial file, then
	 * it will return 0.
	 * 
	 * @return size in bytes of the partial file.
	 */
	public long getPartialFileSize() {
		File partialFile = new File(getFilenamePartial());
		// File.length returns 0 when the file does not exist, so a missing partial file gives 0.
		long result = partialFile.length();
		return result;
	}

	public String toString() {
		String returnValue = "[Title: " + title 
		+ "][link: " + link 
		+ "][enclosureUrl: " + enclosureUrl
		+ "][length: " + length 
		+ "][pubDate: " + getPubDateFormatted() + "]";
		return returnValue;
	}
	
	/**
	 * This method will delete the enclosure file and the partial file, update
	 * the error state and add an application log entry on success.
	 * @return true if a file was deleted, otherwise false.
	 */
	public boolean deleteEnclosure(String reason) {
		boolean success = deleteEnclosure(getFilename(), reason);
		// Both deletes always run, and the result is true if either the full or the partial file
		// was removed.
		if ( !deleteEnclosure(getFilenamePartial(), reason) && !success ) {
			success = false;
		}
		else {
			success = true;
		}
		updateErrorState();
		if ( success ) {
			ApplicationLogAdapter.addEntry("Episode file deleted", "Success", this.getTitle() + " (" + reason + ")");
		}
		// Clears the last log entry even when nothing was deleted.
		setLastLogEntry(null);
		return success;
	}
	
	private boolean deleteEnclosure(String enclosureFilename, String reason) {
		boolean success = false;
		
		File enclosureToDelete = new File(enclosureFilename);
		LogEvent le = new LogEvent(this, "Deleting episode file (" + reason + "): " + enclosureToDelete.getAbsolutePath());
			// Only regular files are deleted; a missing path or a directory leaves the result
			// false without finishing the log event.
			if ( enclosureToDelete.isFile() ) {
				success = enclosureToDelete.delete();
				le.finish("success: " + success);
			}
		return success;
	}
	
	/**
	 * This method will update an existing RssItem with information found in 
	 * an "updated" version of that item.
	 * 
	 * Copy any fields that are safe to copy from the passed in item to 
	 * this item.  Some fields need to remain intact even if the feed has
	 * changed (like filenames and downloaded values).
	 */
	public void updateWith(RssItem onlineRssItem) {
		setLink(onlineRssItem.getLink());
		setDescription(onlineRssItem.getDescription());
		setDuration(onlineRssItem.getDuration());
		setLength(onlineRssItem.getLength());
		// Check enclosure url.  Obviously if they even change by 
		// one digit in the enclosure then we need to first delete
		// the local file and before reassigning to the new url,
		if ( !this.getEnclosureUrl().equals(onlineRssItem.getEnclosureUrl()) ) {
			// if the guids don't exist in either feed then there is really no way to 
			// know what did what, we must delete regardless
			if ( this.getGuid().equals("") && onlineRssItem.getGuid().equals("") ) {
				deleteEnclosure("Filename changed - guids don't exist");
			} else if ( !this.getGuid().equals(onlineRssItem.getGuid()) ) {
				deleteEnclosure("Filename changed - guids are different");
			} else {
				// logically, in order to only rename the file if we have a match for the guid
				// then we need to do this before calling setEnclosureUrl
				//Get the old filename
				String oldEnclosureFileName = getFilename();
				// Set the new URL and filename so the updating can called to get new file name info
				setEnclosureUrl(onlineRssItem.getEnclosureUrl());
				setPubDate(onlineRssItem.getPubDate());
				// Get the new filename
				String newEnclosureFileName = getFilename();
				// move the old file to the new file/path
				renameEnclosure(oldEnclosureFileName, newEnclosureFileName);
			}	
		}
		// now save the guid/url of the online item
		this.setGuid(onlineRssItem.getGuid());
		setPubDate(onlineRssItem.getPubDate());
		// Stored whether the file was deleted, renamed or left alone.
		this.setEnclosureUrl(onlineRssItem.getEnclosureUrl());
	}
	private void renameEnclosure(String oldEnclosureFileName, String newEnclosureFileName) {
		try {
			File originalFile = new File(oldEnclosureFileName);
			// moveFile fails if the source is missing or the target exists; that is only logged,
			// leaving the download under the old name, which then no longer matches getFilename.
			FileUtils.moveFile(originalFile, new File(newEnclosureFileName));
		}
		catch ( IOException e ){
			LOG.e(this, "Failure renaming enclosure " + oldEnclosureFileName + " -> " + newEnclosureFileName);
		}
	}
	/**
	 * The type is taken from the MIME type guessed from the local filename, so it needs a channel
	 * even for items that are not on disk.
	 */
	public ItemTypes getType() {
		ItemTypes returnValue;
		if ( isYouTube() ) {
			returnValue = ItemTypes.YOUTUBE;
		}
		else if ( getEnclosureUrl().equals("") ) {
			returnValue = ItemTypes.NEWS;
		} else {
			String filename = getFilename();
			String mimeType = MimeUtil.getMimeType(filename);
			if ( mimeType == null ) {
				returnValue = ItemTypes.UNKNOWN;
			}
			else if ( mimeType.startsWith("audio/") || mimeType.startsWith("application/ogg") ) {
				// odd thing here is application/ogg seems to be used a lot for oggs as audio only
				returnValue = ItemTypes.AUDIO;
			}
			else if ( mimeType.startsWith("video/") ) {
				returnValue = ItemTypes.VIDEO;
			}
			else {
				returnValue = ItemTypes.UNKNOWN;
			}
		}
		return returnValue;
	}
	public boolean isYouTube(){
		return getLink().startsWith(YOUTUBE_URL_START);
	}
	/**
	 * This method will periodically call the RssManager updateItem method.
	 * @param messageCount
	 * @param interval
	 */
	public void savePositionToDatabaseOccasionally(long messageCount, int interval) {
		// Throws ArithmeticException when interval is zero. The item is saved only on every
		// interval-th message, for example counts 0, 10 and 20 when interval is 10.
		if ( messageCount % interval == 0 )	{
			RssManager.getDbAdapter().updateItem(this);
		}
	}
	/**
	 * Indicates if this RssItem represents a collection of RssItem(s).  Technically, a
	 * collection of RssItem(s) is stored in an RssChannel.  In the odd case of a YouTube
	 * tag suggestion, we are created an RssItem but it really represents a collection of
	 * items (the search query in this instance).
	 */
	public boolean isContainer() {
		// Only an empty link marks a container, so a YouTube item, which has a link, is never one.
		return(getLink().length() == 0);
	}
	
	/**
	 * Indicates that this RssItem should be downloaded regardless of
	 * the wifi/power restrictions.
	 */
	public void enableForceDownload(Context context) {
		// The tip is shown at most once, controlled by the preference key; the download is forced
		// either way.
		Dialogs.showDialogOnceWithPreference(context, FORCE_DOWNLOAD_TIP_PREFERENCE,
				"Force download", FORCE_DOWNLOAD_TIP, false, false, null);
		forceDownload = true;
	}
	public void disableForceDownload() {
		forceDownload = false;
	}
	/**
	 * Does nothing with its arguments; use enableForceDownload or disableForceDownload to change
	 * the flag.
	 */
	public void setForceDownload(boolean forceDownload, Context context) {
	}
	public boolean isForceDownload() {
		return forceDownload;
	}
	
	public static RssItem getItemFromAdapter(Context context, ListAdapter listAdapter, int position) {
		RssItem item;
		try {
			// The cast fails with ClassCastException if the adapter holds other objects; only a
			// vanished position is caught, shown as a toast and returned as null.
			item = (RssItem) listAdapter.getItem(position);
		} catch ( ArrayIndexOutOfBoundsException e ) {
			String message = "Cannot perform action, episode no longer exists at position " + position
			+ " on adapter " + listAdapter;
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			item = null;
			LOG.e("RssItem", message);
		}
		return item;
	}
	public String getMediaType() {
		return this.getChannel().guessMediaType().getDescription();
	}
	
	/**
	 * This method will reset the play position to zero if the current play
	 * position is at the end (or beyond) of the max play position. Also,
	 * if there is less than 5% of the file left, then it will just reset
	 * to the beginning so we are not invoking a media player to play one
	 * five millisecond clip and exiting.
	 */
	public boolean resetPlayPosition() {
		boolean actuallyReset = false;
		LogEvent le = new LogEvent(this, "Resetting play position");
		
		// if current = duration, then reset to zero, otherwise, resume
		if ( playPosition >= playMaxPosition ) {
			actuallyReset = true;
			le.append("play position is equal to or greater than the duration");
		} 
		else {
			// if there is less than 5% of the file to play, then just start over
			int bytesRemaining = playMaxPosition - playPosition;
			// For example, max 1000 and position 960 leave 40, giving 0.04, so playback restarts
			// from zero.
			float variance = (float)bytesRemaining / (float)playMaxPosition;
			if ( variance <= 0.05f ) {
				actuallyReset = true;
			}
			else {
				actuallyReset = false;
			}
			le.append("play position variance is " + variance);				
		}
		if ( actuallyReset ) {
			this.setPlayPosition(0);
		}
		le.finish("resetting: " + actuallyReset);
		
		return actuallyReset;
	}
}
