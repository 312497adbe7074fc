/*
 * Keeps the app's storage root in static state, read once from the storage_directory_key
 * preference, where an empty setting means the device's external storage directory. The folder
 * getters append fixed paths to that root, so initialize must run before them. resetInitialized
 * lets a later initialize read the preference again.
 */
package com.welrifen.util.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.welrifen.util.LOG;

import java.io.File;

public class Storage {
	
	private static String storageDirectory = null;
	private static boolean usingDefaultStorageDirectory = false;
	public static final String WELRIFEN_STORAGE_DIRECTORY = "/WelriFen/";
	private static final String WELRIFEN_PODCAST_IMAGES = "/WelriFen/PodcastImages/";
	private static final String STORAGE_DIRECTORY_EPISODE_ENCLOSURES = "/WelriFen/EpisodeEnclosures/";	
	private static boolean initialized = false;
	/**
	 * One validator instance is shared by every caller through getStorageDirectoryValidator.
	 */
	private static StorageDirectoryValidator storageDirectoryValidator = new StorageDirectoryValidator();
	
	public static void initialize(Context context) {
		// Repeat calls keep the first root; call resetInitialized first to pick up a changed
		// setting.
		if (initialized) {
			LOG.i(Storage.class, "Storage already initialized");
		} else {
	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);			
			String storageSetting = prefs.getString("storage_directory_key", "");
			if (storageSetting.length() == 0) {
				// Example: with no saved setting on a device whose external storage is /sdcard,
				// the root becomes /sdcard and is flagged as the default.
				storageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
				usingDefaultStorageDirectory = true;
			} else {
				storageDirectory = storageSetting;
				usingDefaultStorageDirectory = false;
			}

			LOG.i(Storage.class, "Storage initialized at directory: " + storageDirectory);
			initialized = true;
		}
	}
	
	public static void resetInitialized() {
		initialized = false;
	}
	
	public static StorageDirectoryValidator getStorageDirectoryValidator() {
		return storageDirectoryValidator;
	}
	
	
	public static String getStorageDirectory() {
		return storageDirectory;
	}

	
	/**
	 * The root is joined to a path that begins with a slash, so a root of "/sdcard" gives
	 * "/sdcard/WelriFen/PodcastImages/".
	 */
	public static String getStorageDirectoryPodcastImages() {
		return getStorageDirectory() + WELRIFEN_PODCAST_IMAGES;
	}
	
	public static String getStorageDirectoryEpisodeEnclosures() {
		return getStorageDirectory() + STORAGE_DIRECTORY_EPISODE_ENCLOSURES;
	}

	public static String getWelriFenDirectory() {
		return getStorageDirectory() + WELRIFEN_STORAGE_DIRECTORY;
	}
	
	/**
	 * When primary external storage is not mounted, a custom root still counts as available if it
	 * exists; the default root then does not.
	 */
	public static boolean isExternalStorageAvailable() {
		boolean mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (mounted == false) {
			if (isUsingDefaultStorageDirectory() == false) {
				File file = new File(Storage.getStorageDirectory());
				mounted = file.exists();
				return mounted;
			}
		}	
		return mounted;
	}
	
	/**
	 * Read-only state is only reported for the default root; with a custom root this always
	 * returns false.
	 */
	public static boolean isExternalStorageReadOnly() {
		boolean mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
		if (mounted) {
			if (isUsingDefaultStorageDirectory() == false) {
				mounted = false;
			}
		}
		return mounted;
	}
	
	public static boolean isUsingDefaultStorageDirectory() {
		return usingDefaultStorageDirectory;
	}
			
}
