/*
 * Models one feed entry and its downloadable media file. Its download state is never stored: it is
 * worked out on each call from the download queue and from whether the full and partial files
 * exist. The file path comes from the channel's enclosure directory, an optional hash of the title
 * and date, and the enclosure URL, then passes through FilenameScrubber. updateWith merges a
 * freshly parsed copy of the entry and renames or deletes the stored file when its URL changes.
 * Playback fields feed resetPlayPosition and the occasional database saves.
 */
package com.welrifen.core.item;

import android.content.Context;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.welrifen.activity.eventlog.EventLogAdapter;
import com.welrifen.activity.eventlog.EventLogEntry;
import com.welrifen.core.MimeUtil;
import com.welrifen.core.RssDateable;
import com.welrifen.core.RssManager;
import com.welrifen.core.downloadqueue.DownloadQueue;
import com.welrifen.core.feed.Channel;
import com.welrifen.observers.SimpleEvent;
import com.welrifen.util.Dialogs;
import com.welrifen.util.LOG;
import com.welrifen.util.LogEvent;
import com.welrifen.util.StringUtil;
import com.welrifen.util.ZipUtil;
import com.welrifen.util.http.HTTPFileGetterListener;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class Item extends RssDateable implements HTTPFileGetterListener {

  private static final String FORCE_DOWNLOAD_TIP_PREFERENCE = "FORCE_DOWNLOAD_TIP";
  private static final String FORCE_DOWNLOAD_TIP = "This will allow a media file to be downloaded disregarding any 'only on' wifi/power restrictions.";

  public enum PlayMode {
    LOCAL,
    STREAMING,
  }

  /**
   * Computed by getState each time from the queue and the disk. Only ErrorStates keeps a cached
   * summary of it.
   */
  public enum States {
    NO_FILE,
    QUEUED,
    DOWNLOADING,
    PARTIAL,
    DOWNLOADED,
    FAILED
  }

  /**
   * Tracks how far the user has got through an item. Each constant carries a fixed integer id.
   */
  public enum ConsumedStates {

    NEW(0),
    IN_PROGRESS(1),
    DONE(2);

    private int id;

    private ConsumedStates(int id) {
      this.id = id;
    }

    public int getId() {
      return id;
    }

    /**
     * Linear search over the constants. An id with no match, such as 3, returns null rather than a
     * default.
     */
    public static ConsumedStates getState(int id) {
      for (ConsumedStates state : values()) {
        if (state.getId() == id) {
          return state;
        }
      }
      return null;
    }
  }

  /**
   * A cached copy of the failed or partial part of States. It is refreshed only by
   * updateErrorState, so it can fall behind the disk until that is called.
   */
  public enum ErrorStates {
    NO_ERROR,
    FAILED,
    PARTIAL,
  }

  public enum LastPlayedMethod {
    LOCAL,
    STREAM,
  }

  public enum ItemTypes {

    UNKNOWN(0, "Unknown"),
    AUDIO(1, "Episode"),
    VIDEO(2, "Episode"),
    NEWS(3, "Article"),
    YOUTUBE(4, "YouTube");

    int id;
    String description;

    private ItemTypes(int id, String description) {
      this.id = id;
      this.description = description;
    }

    public int getId() {
      return id;
    }

    /**
     * Returns null for an unknown id, just as ConsumedStates.getState does.
     */
    public static ItemTypes getItemType(int id) {
      for (ItemTypes itemType : values()) {
        if (itemType.getId() == id) {
          return itemType;
        }
      }
      return null;
    }

    public String getDescription() {
      return description;
    }

  }

  /**
   * FilenameScrubber subtracts this suffix's length from 255 when trimming names, so the partial
   * file name also fits within 255 characters.
   */
  static final String PARTIAL_SUFFIX = ".PART";
  public static final String YOUTUBE_URL_START = "http://www.youtube.com/";
  /**
   * Once numErrors reaches this count, an item with no file is reported as FAILED instead of
   * NO_FILE.
   */
  public static final int MAX_ERRORS = 5;

  /**
   * Static and shared by all items. It is passed to FilenameScrubber, which uses it to find the
   * extension when a path with a query string contains the package name. It should therefore be
   * set before such filenames are built.
   */
  private static String packageName;

  private long id = -1;
  private String title = "";
  private String link = "";
  /**
   * Holds the bytes written by setDescription. The empty default reads back as an empty string.
   */
  private byte description[] = new byte[0];
  private String duration = "";
  private String enclosureUrl = "";
  private String length = "";
  private String source = "";
  private int playPosition = 0; // Last saved play position within the file
  private ConsumedStates consumedState = ConsumedStates.NEW;
  private int playMaxPosition = 0; // File duration in ms
  private String guid = "";
  private String mimeType = "";
  private PlayMode playMode = PlayMode.LOCAL;
  private int numErrors = 0;
  private boolean manuallyDownloaded;
  private String downloadProgress = "0";

  private Channel channel = null;
  private boolean pinned = false;
  private String imageUrl = "";
  private EventLogEntry lastLogEntry = null;
  private ErrorStates errorState = ErrorStates.NO_ERROR;
  private boolean forceDownload = false;
  private String recommendationItemType = "";

  public Item() {

  }

  public static void setPackageName(String packageName) {
    Item.packageName = packageName;
  }

  public Channel getChannel() {
    return channel;
  }

  /**
   * Sets the backpointer to the parent Channel object.
   * 
   * @param channel
   */
  public void setChannel(Channel channel) {
    this.channel = channel;
  }

  /**
   * Calls getState, so it reads the download queue and checks for the files on disk. QUEUED,
   * DOWNLOADING, DOWNLOADED and NO_FILE all map to NO_ERROR.
   */
  public void updateErrorState() {
    States state = getState();
    if (state == States.FAILED) {
      this.errorState = ErrorStates.FAILED;
    } else if (state == States.PARTIAL) {
      this.errorState = ErrorStates.PARTIAL;
    } else {
      this.errorState = ErrorStates.NO_ERROR;
    }
  }

  public ErrorStates getErrorState() {
    return errorState;
  }

  public PlayMode getPlayMode() {
    return playMode;
  }

  public void setPlayMode(PlayMode playMode) {
    this.playMode = playMode;
  }

  public void setLastLogEntry(EventLogEntry lastApplicationLogEntry) {
    this.lastLogEntry = lastApplicationLogEntry;
  }

  public EventLogEntry getLastLogEntry() {
    return lastLogEntry;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }

  public String getGuid() {
    return guid;
  }

  public String getMimeType() {
    return mimeType;
  }

  public void setMimeType(String mimeType) {
    this.mimeType = mimeType;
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

  public boolean isPinned() {
    return pinned;
  }

  public void setPinned(boolean pinned) {
    this.pinned = pinned;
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

  @Override
  public void setDownloadProgress(String downloadProgress) {
    this.downloadProgress = downloadProgress;
  }

  public void resetNumErrors() {
    numErrors = 0;
  }

  public int getNumErrors() {
    return numErrors;
  }

  public void incrementNumErrors() {
    numErrors++;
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
   * For a link that starts with YOUTUBE_URL_START, the link stands in for the enclosure. This
   * changes getFilename and getType as well.
   */
  public String getEnclosureUrl() {
    return isYouTube() ? getLink() : enclosureUrl;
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
   * The checks run in order: queue, complete file, partial file, then error count. An item in the
   * queue counts as QUEUED even when a complete file already exists.
   */
  public States getState() {

    boolean file = false;
    boolean partial = false;
    file = isOnDisk(false);
    partial = isOnDisk(true);

    if (DownloadQueue.getInstance().contains(this)) {
      // If the item is first in the queue and already has a partial file, it is downloading rather than queued.
      if (DownloadQueue.getInstance().getItemsUnmodifiable().indexOf(this) == 0 && partial) {
        return States.DOWNLOADING;
      } else {
        return States.QUEUED;
      }
    } else if (file) {
      return States.DOWNLOADED;
    } else if (partial) {
      return States.PARTIAL;
    } else if (getNumErrors() < MAX_ERRORS) {
      return States.NO_FILE;
    } else {
      return States.FAILED;
    }
  }

  public boolean isOnDisk() {
    return isOnDisk(false);
  }

  /**
   * NEWS items never count as on disk, so getFilename is not built for them here. Otherwise only
   * the file's existence is checked, not its size.
   */
  private boolean isOnDisk(boolean partial) {
    boolean isOnDisk = false;
    if (getType() == ItemTypes.NEWS) {
      isOnDisk = false;
    } else {
      String filename = partial ? getFilenamePartial() : getFilename();
      File file = new File(filename);
      isOnDisk = file.exists();
    }
    return isOnDisk;
  }

  public String getDuration() {
    return duration;
  }

  public void setDuration(String duration) {
    this.duration = duration;
  }

  /**
   * This title has had HTML removed, and also whitespace removed where it is not needed. Useful for displaying.
   * 
   * @return the title for display
   */
  public String getTitleForDisplay() {
    return StringUtil.makePretty(title);
  }

  public static String getTitleSafely(Item item) {
    // A null item gives the four-character string "null", which lets log lines be built without a
    // null check.
    return (item == null) ? "null" : item.getTitle();
  }

  public String getTitle() {
    return title;
  }

  /**
   * Do NOT Use this for display purposes! See getTitleForDisplay() instead.
   * 
   * @param title
   */
  public void setTitle(String title) {
    this.title = StringUtil.unescapeXML(title);
  }

  public String getLink() {
    return link;
  }

  public void setLink(String link) {
    this.link = link;
  }

  public String getDescription() {
    // Checks whether the stored bytes are compressed before decompressing, so uncompressed bytes
    // still read back. Both paths decode with the platform default charset.
    return ZipUtil.isCompressed(description) ? new String(ZipUtil.decompress(description)) : new String(description);
  }

  public void setDescription(String description) {
    // A null description would throw here, because getBytes is called on it.
    this.description = ZipUtil.compress(description.getBytes());
  }

  public String getEnclosureDirectory() {
    // Needs both a channel and its image to be non-null, as do getFilename and everything that
    // calls it.
    return getChannel().getImage().getEnclosureDirectory();
  }

  public String getFilename() {

    File file = new File(getEnclosureUrl());
    String filename = getEnclosureDirectory();
    // When enabled, a prefix of the hash of title plus formatted date, followed by "-", is placed
    // before the name. This keeps episodes that share a file name apart, but a changed pubDate
    // also changes the path.
    if (getChannel().isMakeFilenamesUnique()) {
      String unique = StringUtil.hashIt(getTitle() + getPubDateFormatted());
      int len = 16;
      if (len > unique.length()) {
        len = unique.length();
      }
      unique = unique.substring(0, len - 1);
      filename += (unique + "-");
    }
    if (getChannel().isVirtual()) {
      filename += (getEnclosureUrl());
    } else {
      filename += (file.getName());
    }
    FilenameScrubber scrubber = new FilenameScrubber();
    // Example: "dir/ep1.mp3?x=1" scrubs to "dir/ep1.QUERYARGS.x=1.mp3", so the query text sits
    // before the real extension. Virtual channels skip scrubbing.
    String newFilename = scrubber.scrub(filename, Item.packageName, channel.isVirtual());
    return newFilename;
  }

  public boolean hasFilename() {
    // False when nothing follows the directory part, for example when the URL yields an empty last
    // segment and no unique prefix is added.
    return !getFilename().endsWith(File.separator);
  }

  public String getFilenamePartial() {
    // Derived from getFilename, so it moves with every change to the enclosure URL, the title, the
    // date or the channel flags.
    return getFilename() + PARTIAL_SUFFIX;
  }

  /**
   * How much of this file do we have downloaded?
   * 
   * @return size of the partial file
   */
  public long getPartialFileSize() {
    File part = new File(getFilenamePartial());
    // File.length returns 0 when the file does not exist, so a missing partial file reports zero
    // bytes.
    long filesize = part.length();
    return filesize;
  }

  @Override
  public String toString() {
    return "[Title: " + title + "][link: " + link + "][enclosureUrl: " + enclosureUrl + "][length: " + length + "][pubDate: " + getPubDateFormatted() + "]";
  }

  /**
   * Delete a playback file from the drive.
   * 
   * @return True if we successfully deleted at least one file
   */
  public boolean deleteEnclosure(String reason) {
    boolean result = deleteEnclosure(getFilename(), reason);
    // The call stays on the left of ||, so the partial file is deleted even when the full file was
    // already removed.
    result = deleteEnclosure(getFilenamePartial(), reason) || result;
    // Refreshes the cached error state, since the deletion can change getState.
    updateErrorState();

    if (result) {
      EventLogAdapter.addEntry("Episode file deleted - success - " + getTitle() + " (" + reason + ")");
      (getChannel().getContentsChangedObservers()).notifyObservers(new SimpleEvent());
    }

    // Cleared on every call, whether or not a file was deleted.
    setLastLogEntry(null);
    return result;
  }

  /**
   * Delete a file from the drive.
   * 
   * @return True if we successfully deleted a file
   */
  private boolean deleteEnclosure(String filename, String reason) {
    File file = new File(filename);
    LogEvent le = new LogEvent(this, "Deleting episode file (" + reason + "): " + file.getAbsolutePath());

    boolean success = false;
    // Directories and missing paths are skipped, and no finish entry is logged for them.
    if (file.isFile()) {
      success = file.delete();
      le.finish("success: " + success);
    }
    return success;
  }

  /**
   * Copies the metadata first. It then handles a changed enclosure URL before overwriting guid,
   * pubDate and the URL. The title is not copied.
   */
  public void updateWith(Item item) {
    setLink(item.getLink());
    setDescription(item.getDescription());
    setDuration(item.getDuration());
    setLength(item.getLength());
    setMimeType(item.getMimeType());

    // Compare the filenames
    if (!getEnclosureUrl().equals(item.getEnclosureUrl())) {
      if (getGuid().equals("") && item.getGuid().equals("")) {
        deleteEnclosure("Filename changed - guids don't exist");
      } else if (!getGuid().equals(item.getGuid())) {
        deleteEnclosure("Filename changed - guids are different");
      } else {
        // guids must be the same, so just rename the item on the file system from the old file name to the new file name.
        String oldFilename = getFilename();
        setEnclosureUrl(item.getEnclosureUrl());
        setPubDate(item.getPubDate());
        String newFilename = getFilename();
        renameEnclosure(oldFilename, newFilename);
      }
    }

    // Runs after any rename or delete, so the stored values always end up matching the new item.
    setGuid(item.getGuid());
    setPubDate(item.getPubDate());
    setEnclosureUrl(item.getEnclosureUrl());

  }

  private void renameEnclosure(String oldFilename, String newFilename) {
    try {
      // Failures are only logged, so the item then points at a file that may not exist.
      FileUtils.moveFile(new File(oldFilename), new File(newFilename));
    } catch (IOException e) {
      LOG.e(this, "Failure renaming enclosure " + oldFilename + " -> " + newFilename);
    }
  }

  public ItemTypes getType() {
    // Decided on each call from the link, the enclosure URL and the MIME type. No stored value is
    // used.
    ItemTypes type = ItemTypes.UNKNOWN;
    if (isYouTube()) {
      type = ItemTypes.YOUTUBE;
    } else if (getEnclosureUrl().equals("")) {
      type = ItemTypes.NEWS;
    } else {
      String filename = getFilename();
      // The type comes from MimeUtil for the built file name. A null result, or one without an
      // audio, ogg or video prefix, stays UNKNOWN.
      String typeString = MimeUtil.getMimeType(this, filename);

      if (typeString == null) {
        type = ItemTypes.UNKNOWN;
      } else if (typeString.startsWith("audio/") || typeString.startsWith("application/ogg") || typeString.startsWith("x-audio/")) {
        type = ItemTypes.AUDIO;
      } else if (typeString.startsWith("video/")) {
        type = ItemTypes.VIDEO;
      } else {
        type = ItemTypes.UNKNOWN;
      }
    }
    return type;
  }

  public boolean isYouTube() {
    return getLink().startsWith(YOUTUBE_URL_START);
  }

  /**
   * Saves the item to the database once every interval messages.
   * 
   * @param messageCount
   * @param interval
   */
  public void savePositionToDatabaseOccasionally(final long messageCount, final int interval) {
    // Example: with interval 10, messages 10, 20 and 30 save the item. An interval of 0 throws
    // ArithmeticException.
    if (messageCount % interval == 0) {
      RssManager.getDbAdapter().updateItem(this);
    }
  }

  public boolean isContainer() {
    // An empty link marks a container. This is separate from the empty-enclosure test that getType
    // uses for NEWS.
    return getLink().length() == 0;
  }

  public void enableForceDownload(Context context) {
    // The tip dialog depends on its preference key. The flag is set either way, and it stays set
    // until disableForceDownload is called.
    Dialogs.showDialogOnceWithPreference(context, FORCE_DOWNLOAD_TIP_PREFERENCE, "Force download", FORCE_DOWNLOAD_TIP, false, false);
    forceDownload = true;
  }

  public void disableForceDownload() {
    forceDownload = false;
  }

  public boolean isForceDownload() {
    return forceDownload;
  }

  public static Item getItemFromAdapter(Context context, ListAdapter adapter, int position) {
    Item item = null;
    try {
      // Only ArrayIndexOutOfBoundsException is caught. In that case the user sees a toast and the
      // method returns null.
      item = (Item) adapter.getItem(position);
    } catch (ArrayIndexOutOfBoundsException e) {
      String message = "Cannot perform action, episode no longer exists at position " + position + " on adapter " + adapter;
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
      LOG.e("RssItem", message);
    }
    return item;
  }

  public String getMediaType() {
    return getChannel().guessMediaType().getDescription();
  }

  public boolean resetPlayPosition() {
    LogEvent le = new LogEvent(this, "Resetting play position");
    boolean resetPlayPosition = false;
    // Example: max 100000 and position 96000 give a variance of 0.04, which is at most 0.05, so
    // the position resets to 0. A position of 90000 gives 0.1 and is kept. A zero max always
    // resets when the position is 0 or more.
    if (playPosition >= playMaxPosition) {
      resetPlayPosition = true;
      le.append("play position is equal to or greater than the duration");
    } else {
      int difference = playMaxPosition - playPosition;
      float variance = (float) difference / (float) playMaxPosition;
      resetPlayPosition = (variance <= 0.05f);
      le.append("play position variance is " + variance);
    }
    if (resetPlayPosition) {
      setPlayPosition(0);
    }
    le.finish("resetting: " + resetPlayPosition);
    return resetPlayPosition;
  }

  public String getLoggingDescription() {
    String out = "[" + ((getChannel() == null) ? "No channel" : getChannel().getTitleOrNickname()) + " - " + getTitleForDisplay() + " - ID: " + getId() + "]";
    return out;
  }

}
