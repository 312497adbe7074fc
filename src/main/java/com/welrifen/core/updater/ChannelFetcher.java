package com.welrifen.core.updater;

import com.welrifen.core.Flurry;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemList;
import com.welrifen.core.parsers.RssParser;
import com.welrifen.util.Constants;
import com.welrifen.util.DateUtil;
import com.welrifen.util.FileUtil;
import com.welrifen.util.LOG;
import com.welrifen.util.LogEvent;
import com.welrifen.util.http.HttpFileGetterFactory;
import com.welrifen.util.http.IHttpFileGetter;
import com.welrifen.util.storage.Storage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Manages a download of one channel - both http and then parsing
 * 
 */
public class ChannelFetcher implements IChannelFetcher, Constants {
	private IHttpFileGetter fileGetter = null;
	/**
	 * Accumulates across every fetchChannel call on this instance and is never cleared.
	 */
	private ItemList itemsAdded = new ItemList();

	@Override
	public String fetchChannel(Channel channel) throws IOException, ParserConfigurationException, SAXException {
		String description = "";

		LogEvent le = new LogEvent(this, "fetchChannel()");
		// Adapters are notified before the network fetch begins.
		RssManager.notifyAdapters(1);
		new MediaScanEnabler(channel.getImage().getEnclosureDirectory()).setEnabled(RssManager.isEnableMediaScan());

		// Create getter and then get file
		fileGetter = HttpFileGetterFactory.createInstance(channel.getLastETag(), channel.getLastModified(), new URL(channel.getUrl()));
		fileGetter.setUsername(channel.getUsername());
		fileGetter.setPassword(channel.getPassword());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		boolean gotRssFile = fileGetter.writeToStream(baos);

		// If we need to update, parse the result
		if (!gotRssFile) {
			// Parsing is skipped and the stored ETag and Last-Modified are left as they were.
			description = "no change";
		} else {
			// Add RSS xml to log
			le.append("fetching feed xml");
			captureFeedXml(channel, baos);

			RssParser rp = new RssParser();
			Channel freshChannel;
			if (!channel.isFullFetch()) {
				// Only fetch a limited number of episodes
				rp.setMaxItemsToFetch(channel.getMaxItemsToFetch());
				freshChannel = rp.parse(baos.toByteArray());

				Flurry.onEvent("Full fetch disabled");
			} else {
				// Otherwise, let 'er rip
				rp.setMaxItemsToFetch(Integer.MAX_VALUE);
				freshChannel = rp.parse(baos.toByteArray());

				// And sort by date
				freshChannel.sortItemsOneTimeDescending();
				// And cleanup so we don't have too many items
				int numToRemove = freshChannel.getItems().size() - channel.getMaxItemsToFetch();
				for (int i = 0; i < numToRemove; i++) {
					freshChannel.getItems().remove(freshChannel.getItems().size() - 1);
				}

				Flurry.onEvent("Full fetch enabled");
			}

			le.append("parsing feed");
			ChannelUpdater rcu = new ChannelUpdater();
			// Now update existing channel with this latest info
			rcu.updateChannel(channel, freshChannel, false);
			itemsAdded.addAll(rcu.getItemsAdded());

			// Validators are saved only after a successful parse and update, so a failure retries
			// a full download next time.
			channel.setLastETag(fileGetter.getLastETag());
			channel.setLastModified(fileGetter.getLastModified());
			fileGetter = null;
			le.finish();

			description = rcu.getUpdateDescription();
		}

		return description;
	}

	/**
	 * Items newly created by fetches of this fetcher
	 */
	@Override
	public List<Item> getItemsAdded() {
		return itemsAdded;
	}

	/**
	 * Capture raw feed xml, if logging enabled
	 */
	private void captureFeedXml(Channel channel, ByteArrayOutputStream baos) {
		if (RssManager.isFeedCaptureEnabled()) {
			try {
				String directory = Storage.getWelriFenDirectory() + "FeedCapture" + File.separator;
				new File(directory).mkdirs();
				String filename = directory + FileUtil.scrubFilename(channel.getTitle());
				// Date suffix keeps captures unique per second, e.g. "Title  03-05-2024
				// 14-02-09.xml".
				filename += DateUtil.formatDate(new Date(), "  MM-dd-yyyy HH-mm-ss") + ".xml";
				FileUtil.writeToFile(filename, baos.toByteArray());
			} catch (IOException e) {
				LOG.e(this, "Capturing feed XML: " + e.toString());
			}
		}
	}
}
