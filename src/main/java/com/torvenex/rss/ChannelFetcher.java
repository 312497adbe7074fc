/*
 * Downloads a feed's XML over HTTP using the channel's stored ETag and Last-Modified values. When
 * nothing new is returned it reports "No change". Otherwise it may save the raw XML, parses it,
 * merges the result into the channel, adds any new items to a list, downloads the channel
 * thumbnail if it is missing, and stores the new ETag and Last-Modified values. It returns the
 * updater's description of what changed.
 */
package com.torvenex.rss;

import com.torvenex.android.welrifen.Flurry;
import com.torvenex.android.welrifen.Storage;
import com.torvenex.android.util.Constants;
import com.torvenex.android.util.ImageUtil;
import com.torvenex.android.util.LOG;
import com.torvenex.android.util.MediaScanEnabler;
import com.torvenex.rss.item.RssItem;
import com.torvenex.rss.parsers.RssParser;
import com.torvenex.util.DateUtil;
import com.torvenex.util.FileUtil;
import com.torvenex.util.HTTPFileGetter;
import com.torvenex.util.LogEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/** Class for fetching a channel. */
    
public class ChannelFetcher implements IChannelFetcher, Constants {	
    /**
     * Set at the start of each fetch and cleared only after a successful update, so it stays set
     * after a "No change" fetch or an exception.
     */
    HTTPFileGetter rssGetter = null;
    /**
     * Never cleared, so calling fetchChannel more than once on the same instance adds to the
     * earlier results.
     */
    private List<RssItem> itemsAdded = new ArrayList<RssItem>();

    public ChannelFetcher() {
    }

    /**
	 * Fetch the latest data for a feed.
	 * @param	channel The channel model in memory that must be updated.
	 */
    @Override
    public String fetchChannel(RssChannel channel) 
		throws IOException, ParserConfigurationException, SAXException {
    	
        LogEvent le = new LogEvent(this, "fetchChannel()");
        
        RssManager.notifyAdapters(1);

        MediaScanEnabler scanner = new MediaScanEnabler(channel.getImage().getEnclosureDirectory());
        scanner.setEnabled(RssManager.isEnableMediaScan());
        
        rssGetter = new HTTPFileGetter(
        		channel.getLastETag(), channel.getLastModified(),
        		new URL(channel.getUrl()));
        rssGetter.setUsername(channel.getUsername());
        rssGetter.setPassword(channel.getPassword());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// A false result skips parsing, the thumbnail, and the ETag and Last-Modified updates, and
		// is reported as "No change".
		boolean gotRssFile = rssGetter.writeToStream(baos);

        String r = null;
        if (!gotRssFile) {
            r = "No change";
        } else {
        	le.append("fetching feed xml");
    		// The XML is captured before parsing, so it is saved even if the parser then throws.
    		captureFeedXml(channel, baos);
    		
            RssParser rp = new RssParser();

            RssChannel freshChannel;
            // without full fetch the parser stops at the item limit; with it, all items are parsed, sorted and trimmed
            if (!channel.isFullFetch()) {
        	rp.setMaxItemsToFetch(channel.getMaxItemsToFetch());
	    	freshChannel = rp.parse(baos.toByteArray());
	    	Flurry.onEvent("Full fetch disabled");
            } else {
        	rp.setMaxItemsToFetch(Integer.MAX_VALUE);
	    	freshChannel = rp.parse(baos.toByteArray());
            	freshChannel.sortItemsOneTimeDescending();
            	// For example, 120 parsed items with a limit of 50 removes 70 items from the end,
            	// keeping the first 50 after the descending sort. When there are fewer items than
            	// the limit the count is negative and nothing is removed.
            	int numToRemove = freshChannel.getItems().size() - channel.getMaxItemsToFetch();
            	for (int i=0; i < numToRemove; i++) {
            		freshChannel.getItems().remove(freshChannel.getItems().size()-1);
            	}
            	Flurry.onEvent("Full fetch enabled");
            }

        	le.append("parsing feed");
        	RssChannelUpdater rcu = new RssChannelUpdater();
        	// The updater merges the fresh items into the stored channel; only the items it
        	// reports as added go into itemsAdded.
        	rcu.updateChannel(channel, freshChannel);
        	itemsAdded.addAll(rcu.getItemsAdded());

            // download the thumbnail if it doesn't already exist
            try {
                // Any exception from the thumbnail step is logged and does not fail the feed
                // fetch. 256 is passed to compressImage as the size.
                boolean fetched = fetchThumbIfNeeded(channel, channel.getImage().getImageFilename(), 256);
                if (fetched) {
                	scanner = new MediaScanEnabler(channel.getImage().getImageDirectory());
                	scanner.setEnabled(false);
                }
            } catch (Exception e) {
                LOG.e(this, "Error downloading Feed image", e);
            }
            
            le.append("fetching image");
            
            channel.resetDrawables();
            
            // These are stored only after parsing and merging succeed. An exception earlier leaves
            // the old values, so the next fetch downloads the feed again.
            channel.setLastETag(rssGetter.getLastETag());
            channel.setLastModified(rssGetter.getLastModified());
            	
            rssGetter = null; 
            le.finish();
            r = rcu.getUpdateDescription();
	    }
        return r;
    }

    private void captureFeedXml(RssChannel channel, ByteArrayOutputStream baos) {
    	if (RssManager.isFeedCaptureEnabled()) {
    	    try {
    	        // The file name is the scrubbed channel title, then a timestamp, then ".xml",
    	        // inside a FeedCapture folder. An IOException is logged and does not stop the
    	        // fetch.
    	        String directory = Storage.getWelriFenDirectory() + "FeedCapture" + File.separator;
    	        new File(directory).mkdirs();
    	        String filename = directory;
    	        filename += FileUtil.scrubFilename(channel.getTitle());
    	        filename += DateUtil.formatDate(new Date(), "  MM-dd-yyyy HH-mm-ss");
    	        
    	        filename += ".xml";
    	        
    	        FileUtil.writeToFile(filename, baos.toByteArray());
    	    } catch (IOException ex) {
    	    	LOG.e(this, "Capturing feed XML: " + ex.toString());
    	    }	
    	}
	}

    private boolean fetchThumbIfNeeded(RssChannel channel,
                                             String imageFilename,
                                             long imageDimension)
		throws MalformedURLException, IOException, Exception {
		boolean fetched = false;
		
        File imageFile = new File(imageFilename);
		// A download is attempted only when no file exists yet and the channel has a non-empty
		// image URL, so an existing thumbnail is never fetched again.
		if (!imageFile.exists() && (channel.getImage().getImageUrl().length() > 0)) {
			// get and save the image to a file
			try {
                HTTPFileGetter imageGetter = new HTTPFileGetter(new URL(channel.getImage().getImageUrl()));
                imageGetter.setUsername(channel.getUsername());
                imageGetter.setPassword(channel.getPassword());
				imageGetter.writeToFile(imageFilename);

			} catch (IOException ex) {
				boolean deleted = new File(imageFilename).delete(); //partially DL files prevent future attempts to fetch
				LOG.w(this, "Failed to fetch thumb, deleting partial thumb: " + deleted + " - " + ex.toString());
				return false;
			}
	
		    // Compresses the downloaded image in place. Any exception here goes up to
		    // fetchChannel, where it is caught and logged.
		    ImageUtil.compressImage(imageFilename, imageFilename, imageDimension);
	
			fetched = true;
		}
		
	    return fetched;
    }

	@Override
	public List<RssItem> getItemsAdded() {
		return itemsAdded;
	}

}
