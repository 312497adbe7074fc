/*
 * Models one feed entry and its media file: feed metadata, playback position, consumed state, and
 * the file path built from the channel's enclosure directory and the enclosure URL. The download
 * state is not stored; it is worked out on each call from RssManager's download queue, whether the
 * full and ".PART" files exist, and the error count, and updateErrorState caches a coarse copy of
 * it. calculateFilename is the shared step behind isOnDisk, getType, deleteEnclosure and the
 * rename in updateWith, so the channel must be set before any of them runs. As an
 * HTTPFileGetterListener the item receives progress text, which the status description shows.
 */
package com.torvenex.rss;

import android.content.Context;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.torvenex.android.activity.applicationlog.ApplicationLogAdapter;
import com.torvenex.android.activity.applicationlog.ApplicationLogEntry;
import com.torvenex.android.util.LOG;
import com.torvenex.android.util.MimeUtil;
import com.torvenex.android.view.Dialogs;
import com.torvenex.util.HTTPFileGetterListener;
import com.torvenex.util.LogEvent;
import com.torvenex.util.StringUtil;
import com.torvenex.util.ZipUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class RssItem extends RssDateable implements HTTPFileGetterListener {
	/**
	 * Retry cap: once numErrors reaches this, an item that is neither queued nor on disk reports
	 * FAILED.
	 */
	public static final int MAX_ERRORS = 5;
	public static final String YOUTUBE_URL_START = "http://www.youtube.com/";

    private static final String PARTIAL_SUFFIX = ".PART";
	/**
	 * Leaves room for the ".PART" suffix, so 250 characters plus 5 stays within a 255-character
	 * name.
	 */
	private static final int MAX_FILENAME_LENGTH = 255 - PARTIAL_SUFFIX.length();
	private static final String FORCE_DOWNLOAD_TIP = "Forcing a download will cause " +
    		"this media file to be downloaded disregarding any 'only on' wifi/power restrictions.";
    /**
     * Preference key that lets the force-download tip dialog be shown only once.
     */
    private static final String FORCE_DOWNLOAD_TIP_PREFERENCE = "FORCE_DOWNLOAD_TIP";

	public static enum ItemTypes {
		UNKNOWN (0),
		AUDIO (1),
		VIDEO (2),
		NEWS (3),
		YOUTUBE (4);
		
		int id;
		ItemTypes(int id) {this.id = id;}
		public int getId() {return id;}
		/**
		 * Linear scan over the ids; an id with no matching constant returns null, so callers must
		 * check.
		 */
		public static ItemTypes getItemType(int intValue) {   
	        for (ItemTypes type : ItemTypes.values()) {    
	            if (type.getId() == intValue) {            
	            	return type;      
	            }   
	        }     
	        return null; 
	    } 
	}
   
	public static enum ConsumedStates {
	   NEW (0),
	   IN_PROGRESS (1),
	   DONE (2);
			
	   int id;
	   ConsumedStates(int id) {this.id = id;}
	   public int getId() {return id;}
	   /**
	    * Same lookup as for item types; an unknown id gives null.
	    */
	   public static ConsumedStates getState(int intValue) {   
           for (ConsumedStates state : ConsumedStates.values()) {    
               if (state.getId() == intValue) {            
            	   return state;      
               }   
           }     
           return null; 
       } 
	}
	
	public static enum States {
		NO_FILE, QUEUED, DOWNLOADING, PARTIAL, DOWNLOADED, FAILED       
	}
	
	/**
	 * A cached summary of States, refreshed only by updateErrorState.
	 */
	public static enum ErrorStates {
		NO_ERROR,
		FAILED,
		PARTIAL
	}
	
	private long id = -1;
	private String title = "";
	private String link = "";
	/**
	 * Holds the compressed bytes written by setDescription, not plain text.
	 */
	private byte[] description = new byte[0];
	private String duration = "";
	private String enclosureUrl = "";
	private String length = "";
	private String source = "";
	private int playPosition = 0;
	private ConsumedStates consumedState = ConsumedStates.NEW;
	private int playMaxPosition = 0;
	private String guid = "";
	private int numErrors = 0;
	private String downloadStatus = "";
	private RssChannel channel = null;
	private boolean expired = false;
	private String imageUrl = "";
	private ApplicationLogEntry lastLogEntry = null;
	/**
	 * Not kept current by itself; it changes only when updateErrorState runs, for example after
	 * deleteEnclosure.
	 */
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
	 * Recomputes getState, which touches the queue and the file system, and keeps only FAILED,
	 * PARTIAL or neither.
	 */
	public void updateErrorState() {
		States state = getState(); 
		if (state == States.FAILED) {
			errorState = ErrorStates.FAILED;
		} else if (state == States.PARTIAL) {
			errorState = ErrorStates.PARTIAL;
		} else {
			errorState = ErrorStates.NO_ERROR;
		}
	}
	
	public ErrorStates getErrorState() {
		return errorState;
	}
				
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
		return recommendationItemType;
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

	public String getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(String downloadStatus) {
		this.downloadStatus = downloadStatus;
	}
		
	public void resetNumErrors() {
		numErrors = 0;
	}

	public int getNumErrors() {
		return numErrors;
	}

	public void incrementNumErrors() {
		this.numErrors++;
	}

	public void setConsumedState(ConsumedStates state) {
		consumedState = state;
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
	 * For a YouTube link the page link stands in for the enclosure, so the file name and the item
	 * type come from the link.
	 */
	public String getEnclosureUrl() {	
		return isYouTube() ? getLink() : enclosureUrl;
	}
	public void setEnclosureUrl(String url) {
		this.enclosureUrl = url;
	}
	public String getLength() {
		return length;
	}
	public void setLength(String length) {
		this.length = length;
	}
	/**
	 * Returns a user-displayable status description
	 * @param state
	 */
	public String getStatusDescription(States state) {
		String description;
		
		switch (state) {
			case NO_FILE:
				description = "Not downloaded";
				break;
			case DOWNLOADING:
				// The status text comes from setCompletion, e.g. "45" with numErrors 2 gives "45%
				// DL (Retry 3 of 5)".
				description = getDownloadStatus() + "% DL";
				if (numErrors > 0) {
					description = description + " (Retry " + (numErrors + 1) + " of " + MAX_ERRORS +")";
				}
				break;
			case PARTIAL:
				description = "Partial" + " (" + FileUtils.byteCountToDisplaySize(getPartialFileSize()) + ")";
				break;
			case DOWNLOADED:
				description = "Ready";
				break;
			case QUEUED:
				// Shows the 1-based queue position; an item not in the queue gets indexOf -1 and
				// so shows "Queued (0)".
				description = "Queued (" + (RssManager.getDownloadQueue().indexOf(this) + 1) + ")";
				break;
			case FAILED:
				description = "Failed"; 
				break;
			default:
			    description = "Unknown"; 
		}
		return description;
	}
	
	public String getStatusDescription() {
		States state = getState();
		return getStatusDescription(state);
	}
	
	/**
	 * Both file checks run on every call. Examples: queued with a .PART file gives DOWNLOADING,
	 * queued without one gives QUEUED, not queued with the full file gives DOWNLOADED, only a
	 * .PART file gives PARTIAL, and no file with 5 errors gives FAILED.
	 */
	public States getState() {
		boolean isOnDisk = isOnDisk(false);
		boolean isOnDiskPartial = isOnDisk(true);
		
		return RssManager.getDownloadQueue().contains(this) 
			? ( ! isOnDiskPartial ? States.QUEUED : States.DOWNLOADING ) 
			: isOnDisk 	? States.DOWNLOADED 
				: isOnDiskPartial ? States.PARTIAL
					: getNumErrors() >= MAX_ERRORS ? States.FAILED : States.NO_FILE;	
	}
	
	public boolean isOnDisk() {
		return isOnDisk(false);
	}
	
	private boolean isOnDisk(boolean partial) {
		boolean onDisk;
		// News items have no enclosure, so they are never reported as on disk and no file name is
		// computed for them.
		if (getType() == ItemTypes.NEWS) {
			onDisk = false;
		} else {
	    	String filename = partial ? calculateFilenamePartial() : calculateFilename();
			onDisk = new File(filename).exists();
		}
		return onDisk;
	}
	
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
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
	 * Gets the description, uncompressing if needed
	 */
	public String getDescription() {
		// Handles both compressed and uncompressed bytes; the bytes become text in the platform
		// default charset, the same one setDescription encodes with.
		if (ZipUtil.isCompressed(description)) {
			return new String(ZipUtil.decompress(description));
		} else {
			return new String(description);
		}
	}
	
	/**
	 * Stores the description compressed
	 * @param description
	 */
	public void setDescription(String description) {
		// Encodes with the platform default charset before compressing.
		this.description = ZipUtil.compress(description.getBytes());
	}

	public String getEnclosureDirectory() {
		return getChannel().getEnclosureDirectory();
	}
	
	public String toString() {
		return "[Title: " + title + "][link: " + link + "][enclosureUrl: " + enclosureUrl + "][length: " + length + "][pubDate: " + this.getPubDateFormatted() + "]";
	}
	
	public boolean deleteEnclosure(String reason) {
		// Tries both the full and the .PART file. The second call sits in the condition, so it
		// runs whatever the first one returned, and the result is true if either file was removed.
		boolean deleted = deleteEnclosure(calculateFilename(), reason);
		if ( ! deleteEnclosure(calculateFilenamePartial(), reason) && ! deleted) {
			deleted = false;
		} else {
			deleted = true;
		}
		updateErrorState();
		if (deleted) {
			// Writes an entry to the application log only when a file was actually removed.
			ApplicationLogAdapter.addEntry("Media deleted", "Success", getTitle() + " (" + reason + ")");
		}
		return deleted;
	}

	/**
	 * Delete an enclosure given an explicit filename
	 * 
	 * @param filename
	 * @param reason
	 */
	private boolean deleteEnclosure(String filename, String reason) {
		File file = new File(filename);
		// The event is opened before the check but finished only when a regular file exists; a
		// missing path returns false.
		LogEvent logEvent = new LogEvent(this, "Deleting media file (" + reason + "): " + file.getAbsolutePath());
		boolean deleted = false;
		if (file.isFile()) {
			deleted = file.delete();
			logEvent.finish("success: " + deleted);
		}		
		return deleted;
	}
	
	public String calculateFilename() {
		File f = new File(getEnclosureUrl());
		String sValue = getEnclosureDirectory();
		if (getChannel().isMakeFilenamesUnique()) {
			String hash = StringUtil.hashIt(this.getTitle() + this.getPubDateFormatted());
			int length = 16;
			if (length > hash.length()) {
				length = hash.length();
			}
			// Takes min(16, hash length) minus one characters, e.g. 15 from a 40-character hash,
			// as a per-item prefix built from title and publication date.
			hash = hash.substring(0, length - 1);
			sValue += hash + "-";
		}
		// Virtual channels append the whole enclosure URL rather than its last segment;
		// scrubFilename then rewrites it.
		if (getChannel().isVirtual()) {
			sValue += this.getEnclosureUrl();
		} else {
			sValue += f.getName();
		}
		String scrubbedFilename = this.scrubFilename(sValue);
		String scrubbedDirectory = this.scrubFilename(getEnclosureDirectory());
		// If the scrubbed name resolves outside the scrubbed directory, the directory itself is
		// returned instead of a file name.
		if ( ! isInsideDirectory(scrubbedDirectory, scrubbedFilename)) {
			scrubbedFilename = scrubbedDirectory;
		}
		return scrubbedFilename; 
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved before the prefix test; an
	 * IOException counts as outside.
	 */
	private static boolean isInsideDirectory(String directory, String filename) {
		try {
			String base = new File(directory).getCanonicalPath();
			String target = new File(filename).getCanonicalPath();
			// The trailing separator stops "/data/pods2/x" from matching the base "/data/pods".
			String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(basePrefix);
		} catch (IOException e) {
			return false;
		}
	}

	public boolean hasFilename() {
		// False when the computed path ends in a separator, which happens when calculateFilename
		// falls back to a directory that ends with one.
		return ! calculateFilename().endsWith(File.separator);
	}
	
	public String calculateFilenamePartial() {
		return calculateFilename() + PARTIAL_SUFFIX; 
	}

	/**
	 * Turns a URL-derived path into a usable file name: it moves any query string in front of the
	 * extension, replaces "%", ":" and "|" with "_", trims the result and caps the name length.
	 */
	protected String scrubFilename(String filename) {
		String scrubbedFilename = filename;
		int pos = filename.indexOf('?');
		// Example: "/dir/show.mp3?id=7" becomes "/dir/show.QUERYARGS.id=7.mp3". With no dot in the
		// name part, as in "/dir/feed?x=1", the "?" becomes "_", giving "/dir/feed_x=1".
		if (pos != -1) {
			String querystring = filename.substring(pos + 1, filename.length());
			String prefix = scrubbedFilename.substring(0, pos);
			// Splits at the first dot of the name part, so a dot in a directory name is ignored.
			int posExtension = prefix.indexOf(".", prefix.lastIndexOf(File.separator) + 1);
			if (posExtension != -1) {
				String prefixOnly = prefix.substring(0, posExtension);
				String postfixOnly = prefix.substring(posExtension + 1, prefix.length());
				scrubbedFilename = prefixOnly + ".QUERYARGS." + querystring + "." + postfixOnly; 
			} else {
				scrubbedFilename = scrubbedFilename.replace("?", "_");
			}
		}
		// These replacements apply to the whole path, directory part included.
		scrubbedFilename = scrubbedFilename.replace("%", "_").replace(":", "_").replace("|", "_").trim();
		scrubbedFilename = trimExcessChars(scrubbedFilename, MAX_FILENAME_LENGTH);
		return scrubbedFilename;
	}

	/**
	 * Trim a filename to the maximum length and retain the file extension
	 * 
	 * @param fullFilename
	 * @param maxChars
	 */
	protected static String trimExcessChars(String fullFilename, int maxChars) {
		// Only the name part is measured; the directory is kept. Example: a 300-character name
		// ending ".mp3" with maxChars 250 keeps 250-1-3=246 base characters plus ".mp3", which
		// makes 250.
		if (FilenameUtils.getName(fullFilename).length() > maxChars) {
			if (FilenameUtils.getExtension(fullFilename).length() > 0) {
				// preserve extension
				String filename;
				// subtract 1 for extension separator
				int desiredFilenameLength = maxChars - 1 - FilenameUtils.getExtension(fullFilename).length();
				// If the extension alone is too long to fit, the name is returned unchanged.
				if (desiredFilenameLength >= 0) {	
					filename = FilenameUtils.getBaseName(fullFilename).substring(0, desiredFilenameLength);
					filename = filename + "." + FilenameUtils.getExtension(fullFilename);
					fullFilename = FilenameUtils.getFullPath(fullFilename) + filename;
				}
			} else {
				// no extension to preserve
				String filename = FilenameUtils.getName(fullFilename).substring(0, maxChars);
				fullFilename = FilenameUtils.getFullPath(fullFilename) + filename;
				
			}
		}

		return fullFilename;
	}

	private long getPartialFileSize() {
		// File.length gives 0 when the .PART file is missing, so the partial description then
		// shows zero bytes.
		long filesize = new File(this.calculateFilenamePartial()).length();
		return filesize;
	}

	public boolean isYouTube() {
		return getLink().startsWith(YOUTUBE_URL_START);
	}

	/**
	 * Rename an enclosure
	 * @param oldFilename
	 * @param newFilename
	 */
	private void renameEnclosure(String oldFilename, String newFilename) {
		try {
			// FileUtils.moveFile raises IOException when, for example, the target already exists;
			// the error is only logged and the old file stays where it was.
			FileUtils.moveFile(new File(oldFilename), new File(newFilename));
		} catch (IOException e) {
			LOG.e(this, "Failure renaming enclosure " + oldFilename + " -> " + newFilename);
		}
	}

	/**
	 * Listener callback that stores download progress text, which getStatusDescription shows as
	 * "n% DL".
	 */
	@Override
	public void setCompletion(String completion) {
		setDownloadStatus(completion);
	}

	/**
	 * The checks run in order: a YouTube link comes first, then an empty enclosure means news.
	 * Otherwise the MIME type is guessed from the computed file name, so a name without a known
	 * extension gives UNKNOWN.
	 */
	public ItemTypes getType() {
		ItemTypes type;
		if (isYouTube()) {
			type = ItemTypes.YOUTUBE;
		} else if (getEnclosureUrl().equals("")) {
			type = ItemTypes.NEWS;
		} else {
			String filename = this.calculateFilename();
			String mimeType = MimeUtil.getMimeType(filename);
			if (mimeType == null) {
				type = ItemTypes.UNKNOWN;
			} else {
				if (mimeType.startsWith("audio/")) {
					type = ItemTypes.AUDIO;
				} else if (mimeType.startsWith("application/ogg")) {
					// 'application/ogg' is treated as audio
					type = ItemTypes.AUDIO;
				} else if (mimeType.startsWith("video/")) {
					type = ItemTypes.VIDEO;
				} else {
					type = ItemTypes.UNKNOWN;
				}
			}
		}
		return type;		
	}

	/**
	 * Update a RSSItem from another RSSItem
	 * Used when refreshing RSS and merging this info with database entries
	 * @param item
	 */
	public void updateWith(RssItem item) {
		// The link is set first, so for a YouTube link both sides of the enclosure comparison
		// below return the new link, and no delete or rename happens.
		this.setLink(item.getLink());
		this.setDescription(item.getDescription());
		this.setPubDate(item.getPubDate());
		this.setDuration(item.getDuration());
		this.setLength(item.getLength());
		// The comparison must run before enclosureUrl and guid are overwritten, because
		// calculateFilename and the guid checks read the current values.
		if ( ! this.getEnclosureUrl().equals(item.getEnclosureUrl())) {
			/* Filename changed 
			 * There are two different situations that can cause an enclosure url to be different:
			 * 1) the filename differs
			 * 2) the filename is the same, but the parameters to the URL differ
			 * In situation 1, the file should be deleted
			 * In situation 2, we can use guid to determine if the file needs to be deleted
			 * 			or just renamed
			 */
			if (this.getGuid().equals("") && item.getGuid().equals("")) {
				deleteEnclosure("Filename changed - guids don't exist");				
			} else if ( ! this.getGuid().equals(item.getGuid())) {
				deleteEnclosure("Filename changed - guids are different");				
			} else {
				// Just rename the file
				String oldFilename = calculateFilename();
				this.setEnclosureUrl(item.getEnclosureUrl());
				String newFilename = calculateFilename();
				renameEnclosure(oldFilename, newFilename);
			}
		}
		// Runs in every case, so after a delete the item still takes the new guid and URL.
		this.setGuid(item.getGuid());
		this.setEnclosureUrl(item.getEnclosureUrl());
	}
	
	public void savePositionToDatabaseOccasionally(long occasionalId, int interval) {
		// Writes only when the id is a multiple of interval, e.g. interval 10 writes for 0, 10 and
		// 20; an interval of 0 throws ArithmeticException.
		if (occasionalId % interval == 0) {
			RssManager.getDbAdapter().updateItem(this);
		}
	}

	public boolean isContainer() {
		// An empty link marks the item as a container.
		return this.getLink().length() == 0; 
	}
	
	public void enableForceDownload(Context context) {
		// The dialog call uses the preference key so the tip appears only once; the flag is set
		// whether or not the dialog shows.
		Dialogs.showDialogOnceWithPreference(context, 
				FORCE_DOWNLOAD_TIP_PREFERENCE, "Force download", FORCE_DOWNLOAD_TIP, false, false, null);
		this.forceDownload = true;
	}

	public void disableForceDownload() {
		this.forceDownload = false;
	}

	public void setForceDownload(boolean forceDownload, Context context) {
	}
	
	public boolean isForceDownload() {
		return forceDownload;
	}

	/**
	 * Get an RSSItem from an array adapter
	 * 
	 * If the adapter has underlying changes, the item might not exist at that adapter location anymore
	 * (e.g., user taps on menu before adapter has changed). If this situation is detected and the item
	 * doesn't exist, return null.
	 * 
	 * @param context
	 * @param adapter
	 * @param position
	 */
	public static RssItem getItemFromAdapter(Context context, ListAdapter adapter, int position) {
		RssItem item;
		// Only ArrayIndexOutOfBoundsException is caught, for when the adapter has shrunk. The user
		// then sees a toast, the event is logged, and null is returned, so callers must check for
		// null.
		try {
			item = (RssItem) adapter.getItem(position);
		} catch (ArrayIndexOutOfBoundsException e) {
			String message = "Cannot perform action, item no longer exists at position " + position 
					+ " on adapter " + adapter;
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			LOG.e(RssItem.class.getSimpleName(), message);
			item = null;
		}
		return item;
	}

}
