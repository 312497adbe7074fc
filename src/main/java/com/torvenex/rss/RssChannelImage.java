/*
 * Derives one channel's image and enclosure file paths from the storage roots and the channel id
 * that setId copies in. Enclosures go to a custom directory when one is set, otherwise to a per-id
 * directory, while images always live in a per-id image directory.
 */
package com.torvenex.rss;

import com.torvenex.android.welrifen.Storage;
import com.torvenex.util.FileUtil;

import java.io.File;

public class RssChannelImage {
	private String customEnclosureDirectory = "";
	private String imageUrl = "";
	private long id = -1;

	long getId() {
		return this.id;
	}

	void setId(long id) {
		this.id = id;
	}

	public void deleteImage() {
		// The file is removed first, because File.delete removes a directory only once it is
		// empty.
		new File(this.getImageFilename()).delete();
		new File(this.getImageDirectory()).delete();
	}

	//
	// Custom names
	//
	public void setCustomEnclosureDirectory(String customDirectory) {
		this.customEnclosureDirectory = customDirectory;
	}

	public String getCustomEnclosureDirectory() {
		return this.customEnclosureDirectory;
	}

	public String getEnclosureDirectory() {
		boolean useDefaultDirectory = this.customEnclosureDirectory.length() == 0;
		// A separator is appended to the custom directory; the default path already ends with one.
		return useDefaultDirectory ? this.getDefaultEnclosureDirectory() : this.customEnclosureDirectory
				+ File.separator;
	}

	public String getDefaultEnclosureDirectory() {
		return Storage.getStorageDirectoryEpisodeEnclosures() + this.getId() + File.separator;
	}

	public String getImageDirectory() {
		String imageDirectory = Storage.getStorageDirectoryPodcastImages() + this.getId() + File.separator;
		return imageDirectory;
	}

	public String getImageFilename() {
		String imageDirectory = this.getImageDirectory();
		String imageFilename = new File(this.imageUrl).getName();
		imageFilename = FileUtil.scrubFilename(imageFilename);
		return imageDirectory + imageFilename + ".JPEG-256";
	}

	public String getCustomImageFilename() {
		// getImageDirectory already ends with a separator, so this path holds two in a row.
		return this.getImageDirectory() + File.separator + "custom.jpg";
	}

	protected boolean isCustomDrawableSpecified() {
		return new File(this.getCustomImageFilename()).exists();
	}

	public String getImageUrl() {
		return this.imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
