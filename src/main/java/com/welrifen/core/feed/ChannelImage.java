/*
 * Holds a channel's image and storage paths: the feed image URL, per-channel directories under
 * Storage keyed by id, an optional custom image file and a lazily decoded bitmap. A shared cache
 * records for each channel whether custom.jpg exists, and the URL and bitmap lookups prefer that
 * file when it is present. The paths depend on setId, since the id is -1 until it is set.
 */
package com.welrifen.core.feed;

import android.graphics.Bitmap;

import com.welrifen.util.ImageUtil;
import com.welrifen.util.LogEvent;
import com.welrifen.util.storage.Storage;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

public class ChannelImage {

	// caches per channel whether a custom image file exists
	private static LoadingCache<Channel, Boolean> customDrawableSpecifiedCache = CacheBuilder.newBuilder().maximumSize(100).expireAfterAccess(2, TimeUnit.MINUTES) 
			.build(new CacheLoader<Channel, Boolean>() {
				public Boolean load(Channel channel) throws Exception {
					return new File(channel.getImage().getCustomImageFilename()).exists();
				}
			});

	private Channel channel;
	
	public ChannelImage(Channel channel) {
		this.channel = channel;
	}
	
	private String customEnclosureDirectory = "";
	private String imageUrl = "";
	private long id = -1;
	private boolean suppressImageLoading;
	private boolean bitmapInitialized;
	private Bitmap bitmap = null;
	
	long getId() {
		return id;
	}

	void setId(long id) {
		this.id = id;
	}
	
	public boolean getSuppressImageLoading() {
		return suppressImageLoading;
	}

	public void setSuppressImageLoading(boolean suppressImageLoading) {
		this.suppressImageLoading = suppressImageLoading;
	}
	
	public void deleteImage() {
		new File(getImageDirectory()).delete();
	}

	public void makeDirectory() throws IOException {
		FileUtils.forceMkdir(new File(getEnclosureDirectory()));
	}

	public void setCustomEnclosureDirectory(String customDirectory) {
		customEnclosureDirectory = customDirectory;
	}
	
	public String getCustomEnclosureDirectory() {
		return customEnclosureDirectory;
	}

	public String getEnclosureDirectory() {
		// An empty custom directory selects the default; e.g. id 42 gives the episode enclosure
		// root followed by 42 and a separator.
		return isUsingDefaultEnclosureDirectory() ? getDefaultEnclosureDirectory() : customEnclosureDirectory + File.separator;
	}
	
	public boolean isUsingDefaultEnclosureDirectory() {
		return customEnclosureDirectory.length() == 0;
	}
	
	public String getDefaultEnclosureDirectory() {
		return  Storage.getStorageDirectoryEpisodeEnclosures() + getId() + File.separator;
	}

	
	public String getImageDirectory() {
		String imageDirectory = Storage.getStorageDirectoryPodcastImages() + getId() + File.separator;
		return imageDirectory;
	}

	public String getImageFilename() {
		// Asks the image loader's disc cache for the file that holds the image downloaded for the
		// current URL.
		return ImageLoader.getInstance().getDiscCache().get(getImageUrl()).getAbsolutePath();
	}
	
	public String getCustomImageFilename() {
		return getImageDirectory() + "custom.jpg";
	}

	public boolean isCustomDrawableSpecified() {
		boolean specifiedCustomImage = false;
		try {
			// A failed load is treated as no custom image.
			specifiedCustomImage = customDrawableSpecifiedCache.get(channel);
		} catch (ExecutionException e) {
		}
		return specifiedCustomImage;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		// Stored trimmed, so the disc-cache lookup in getImageFilename uses the URL without
		// surrounding whitespace.
		this.imageUrl = imageUrl.trim();
	}

	public String getImageOrCustomUrl() {
		String imageUrl = "";
		if (isCustomDrawableSpecified()) {
			imageUrl = "file://" + getCustomImageFilename();
		} else {
			imageUrl = getImageUrl();
		}
		return imageUrl;
	}

	public void resetCustomImageCache() {
		// Clears the entries for every channel, not just this one.
		customDrawableSpecifiedCache.invalidateAll();
	}

	public Bitmap getImageBitmap(boolean copyBitmap) {
		LogEvent logEvent = new LogEvent(this, "getImageBitmap");
		// Decodes once per instance. A null result is also remembered, so a missing image is not
		// retried on this instance.
		if (!bitmapInitialized) {
			bitmap = getBitmapFromDisk(logEvent);
			bitmapInitialized = true;
		}
		// With copyBitmap true the caller gets a mutable copy it may change; otherwise it gets the
		// stored bitmap itself.
		return bitmap == null ? null : copyBitmap ? bitmap.copy(bitmap.getConfig(), true) : bitmap;
	}
	
	private Bitmap getBitmapFromDisk(LogEvent logEvent) {
		// Decodes with subsampling toward 256x256 to limit memory use.
		Bitmap retVal = ImageUtil.decodeSampledBitmapFromFile(isCustomDrawableSpecified() ? getCustomImageFilename() : getImageFilename(), 256, 256);
		logEvent.append("getBitmapFromDisk");
		return retVal;
	}
}
