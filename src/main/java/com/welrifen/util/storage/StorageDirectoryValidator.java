/*
 * Checks that storage is writable by writing an empty WriteTest.txt into the WelriFen folder under
 * the root and into each feed's custom enclosure directory. notifyObservers reruns both checks,
 * caches the combined answer in valid and tells observers, which is how the warning button learns
 * to show or hide. The repair methods either clear the root setting and restart the app, or point
 * the failing feeds back at the default directory. The hide-warning flag is kept in application
 * preferences.
 */
package com.welrifen.util.storage;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welrifen.core.Flurry;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.observers.Observers;
import com.welrifen.observers.SimpleEvent;
import com.welrifen.sync.FeedSynchronizer;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.LOG;
import com.welrifen.util.PreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class StorageDirectoryValidator {
	private static final String PREFERENCE_STORAGE_VALIDATOR_HIDE_WARNING = "preference_storage_validator_hide_warning";
	/**
	 * Only notifyObservers changes this; it starts true, so no warning shows before the first
	 * check.
	 */
	private boolean valid = true;
	private Observers<SimpleEvent> observers = new Observers<>("StorageDirectoryValidator"); 

	public boolean isValid() {
		return valid;
	}

	public com.welrifen.observers.Observers<SimpleEvent> getObservers() {
		return observers;
	}

	/**
	 * Revalidates and notifies observers on the main thread after a short delay.
	 */
	public void validate() {
		// Nothing is checked immediately: a message is posted to the main looper, and the disk
		// checks run there after 500 ms.
		new Handler(Looper.getMainLooper()) {
			@Override			
			public void handleMessage(Message msg) {
				notifyObservers();
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	public void repairStorageDirectory(Activity activity) {
		PreferenceUtil.saveApplicationPreference(activity, "storage_directory_key", "");
		// A restart is needed because Storage caches the root and reads the setting only once.
		AndroidUtil.restartMe(activity);
	}
	
	public void repairChannelWithInvalidEnclosureDirectories(ArrayList<Channel> invalidChannels) {
		// Each feed loses its custom directory, is saved and refreshed, and the change is queued
		// for sync.
		for (Channel channel : invalidChannels) {
			channel.getImage().setCustomEnclosureDirectory("");
			RssManager.updateChannel(channel, false);
			RssManager.refreshChannel(channel, true);
			FeedSynchronizer.getInstance().addPendingFeedChange(channel, false);
		}
		notifyObservers();
	}
	

	public boolean isStorageDirectoryValid() {
		String storageDirectory = Storage.getWelriFenDirectory();
		boolean result = false;
		try {
			// Commons IO creates missing parent folders while writing, so a missing but creatable
			// WelriFen folder passes.
			FileUtils.writeByteArrayToFile(new File(storageDirectory + File.separator	+ "WriteTest.txt"), "".getBytes());
			result = true;
		} catch (IOException e) { 
			result = false;
			// Permission failures are also reported as an analytics event.
			if (e.toString().contains("EACCES")) {
				Flurry.onEvent("Storage directory EACCES");
			}
			LOG.e(StorageDirectoryValidator.class, "StorageDirectory validation failed: " + e.toString());
			LOG.e(StorageDirectoryValidator.class, "StorageDirectory: " + Storage.getStorageDirectory());
			LOG.e(StorageDirectoryValidator.class,	"WelriFenStorageDirectory: " + Storage.getWelriFenDirectory());
		}
		return result;
	}

	public ArrayList<Channel> getInvalidChannels() {
		ArrayList<Channel> invalidChannels = new ArrayList<Channel>();
		for (Channel channel : RssManager.getChannelListAdapter().getChannels()) {
			// Only feeds with a custom directory are tested.
			if (channel.getImage().isUsingDefaultEnclosureDirectory() == false) {
				String storageDirectory = channel.getImage().getEnclosureDirectory();
				File file = new File(storageDirectory + File.separator + "WriteTest.txt");
				try {
					FileUtils.writeByteArrayToFile(file, "".getBytes());
				} catch (IOException e) {
					invalidChannels.add(channel);
				} finally {
					// The test file is removed whether or not the write worked.
					FileUtils.deleteQuietly(file);
				}
			}
		}
		return invalidChannels;
	}
	
	private void notifyObservers() {
		// valid is refreshed before observers run, so they read the new result.
		valid = isEverythingValid();
		observers.notifyObservers(new SimpleEvent());
	}

	private boolean isEverythingValid() {
		return isStorageDirectoryValid() && getInvalidChannels().size() == 0;
	}

	public void prepareForTest(Context context) {
		
		PreferenceUtil.saveApplicationPreference(context, "storage_directory_key", "invalid storage dir");
		setHideWarning(context, false);
		
		// Requires at least two feeds in the channel list.
		for (int i=0; i<2; i++) {
			Channel channel = RssManager.getChannelListAdapter().getChannels().get(i);
			channel.getImage().setCustomEnclosureDirectory("adfasfs");
			RssManager.updateChannel(channel, false);
		}
		
		Storage.resetInitialized();
		// Storage is reset first so that initialize reads the setting just stored.
		Storage.initialize(context);
		notifyObservers();
	}

	void setHideWarning(Context context, boolean hide) {
		PreferenceUtil.saveApplicationPreference(context, PREFERENCE_STORAGE_VALIDATOR_HIDE_WARNING, hide);
		notifyObservers();
	}

	boolean isHideWarning(Context context) {
		boolean result = PreferenceUtil.getApplicationPreference(context, PREFERENCE_STORAGE_VALIDATOR_HIDE_WARNING, false);
		return result;
	}
}
