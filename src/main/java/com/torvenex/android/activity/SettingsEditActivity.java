/*
 * Builds the settings screen from an XML preference resource and attaches change listeners that
 * check input or show a notice before a value is stored. A listener that returns false makes the
 * framework keep the old value. The cloud key items work as a small state machine: a stored unlock
 * entry decides whether they can be used at all, and whether a key already exists decides which of
 * them are enabled. Creating a key runs in ProgressActivity and comes back through
 * onActivityResult; entering a key verifies it in the background, then wipes local feeds and
 * downloads and syncs down from the cloud. A snapshot of the global feed options taken in onCreate
 * is compared in onStop with a fresh one, and any difference queues a sync and refreshes feeds.
 */
package com.torvenex.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.welrifen.core.RssManager;
import com.welrifen.rss.Channel;
import com.welrifen.rss.ChannelMaxItemIncreaseSortTrigger;
import com.torvenex.android.activity.backup.BackupPreferenceListener;
import com.torvenex.android.activity.backup.BackupRestore;
import com.torvenex.android.activity.backup.ExportOpmlPreferenceListener;
import com.torvenex.android.activity.backup.RestorePreferenceListener;
import com.torvenex.android.activity.downloadqueue.DownloadQueue;
import com.torvenex.android.activity.flurry.FlurryPreferenceActivity;
import com.torvenex.android.applications.welrifen.v1_0.R;
import com.torvenex.android.welrifen.WelriFenUtil;
import com.torvenex.android.welrifen.configuration.GlobalFeedOptionChangedRefreshFeedsTrigger;
import com.torvenex.android.welrifen.configuration.GlobalFeedOptions;
import com.torvenex.android.welrifen.sync.CloudKey;
import com.torvenex.android.welrifen.sync.FeedSynchronizer;
import com.torvenex.android.welrifen.sync.GlobalFeedOptionsSerializer;
import com.torvenex.android.welrifen.sync.PojoComparer;
import com.torvenex.android.mediaplayer.MediaPlayerController;
import com.torvenex.android.util.AlarmRegisterer;
import com.torvenex.android.util.AndroidUtil;
import com.torvenex.android.util.LOG;
import com.torvenex.android.util.PreferenceUtil;
import com.torvenex.android.util.apicompatibility.ApiCompatibility;
import com.torvenex.android.view.Dialogs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Every preference field is assigned in onCreate, and the listeners and helper methods below rely
 * on those assignments having run.
 */
public class SettingsEditActivity extends FlurryPreferenceActivity {
	
	/**
	 * User-facing texts shown by the change listeners below, either in message dialogs or, for the
	 * storage directory, in a dialog that restarts the application.
	 */
	private static final String MESSAGE_FEED_UPDATE_INTERVAL_BOOT_WARNING = "Please enable the 'Start on boot' preference if you would like feed updates to occur without manually starting the application each time the device boots.";
	private static final String MESSAGE_FEED_UPDATE_INTERVAL_NEVER = "Setting the update interval to Never will disable auto-updates completely, regardless of configured feed update time.";

	private static final String PREFERENCE_ILLEGAL_VARIABLE_SPEED = "Custom values must be at least 0.6 and not more than 3.0, however values above 2.0 are not offically supported.  You can remove this custom speed by setting it to 0.";
	private static final String PREFERENCE_UNSUPPORTED_SPEED = "Variable speed is only offically supported at 2.0x or lower.  Using higher values may cause instability.";
	private static final String PREFERENCE_ENABLE_MEDIA_SCAN_CHANGE_MESSAGE = "Changes will not take effect until feeds are updated and the Android media scanner rescans the SD card.  This can be triggered by a reboot or by mounting the SD card as USB.";
	private static final String PREFERENCE_STORAGE_DIRECTORY_MESSAGE = "Any downloaded episodes/images in the old storage directory can be manually moved to the new directory.\n\nChanging this preference requires an application restart, press OK to restart.";
	private static final String PREFERENCE_KEEP_SCREEN_ON_WHEN_PLAYING_CHANGE_MESSAGE = "Changes will not take effect until an episode is played.";
	private static final String PREFERENCE_HEADSET_CONNECT_PLAY_AUDIO_MESSAGE = "This feature works only when the application is running.";
	private static final String PREFERENCE_PREVENT_SLEEP_DURING_DOWNLOADS = "Changes to this preference take effect when the download queue is empty.";
	private static final String PREFERENCE_STORAGE_DIRECTORY_DIRECTORY_DOES_NOT_EXIST = "Directory does not exist.  This must be configured to a directory that exists.";
	private static final String PREFERENCE_ILLEGAL_MINIMUM_SPACE = "This must be a number greater than or equal to 0";
	
	/**
	 * Text the unlock entry is compared with; only a matching stored or entered value enables the
	 * cloud key controls.
	 */
	private static final String ITSNOTYOUITSME = "theworldsarecolliding";
	
	private Preference preferenceBackup;
	private Preference preferenceRestore;
	private Preference preferenceVacuum;
	private EditTextPreference preferenceCloudKeyDisplay;
	private CheckBoxPreference preferenceCloudKeyCreate;
	private EditTextPreference preferenceCloudKeyEnter;
	private EditTextPreference preferenceCloudKeyUnlock;
	private CheckBoxPreference preferenceCloudKeyUnlink;
	/**
	 * Registered with this activity near the end of onCreate so it can react to changes in the
	 * global feed option preferences.
	 */
	private GlobalFeedOptionChangedRefreshFeedsTrigger globalFeedOptionsChangedRefreshTrigger;
	/**
	 * Snapshot of the global feed options taken once in onCreate; onStop compares it with the
	 * current options to detect changes.
	 */
	private GlobalFeedOptionsSerializer oldGlobalFeedOptions;
	
	/**
	 * Bounds for custom speeds: 0.6 to 3.0 is accepted, anything above 2.0 also gets a warning,
	 * and 0 is always accepted.
	 */
	private static final double VARIABLE_SPEED_OFFICIAL_MAX = 2.0;
	private static final double VARIABLE_SPEED_OFFICIAL_MIN = 0.6;
	private static final double VARIABLE_SPEED_UNOFFICIAL_MAX = 3.0;
	
	/**
	 * Request code used when starting ProgressActivity to create a cloud key; onActivityResult
	 * matches on it.
	 */
	private static final int RESULT_CREATE_CLOUD_KEY = 0;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// When forceRootActivity returns true, onCreate stops here, before any preference is
		// loaded or any field is set.
		if (WelriFenUtil.forceRootActivity(this)){
			return;
		}
		
		globalFeedOptionsChangedRefreshTrigger = new GlobalFeedOptionChangedRefreshFeedsTrigger();
		// Taken before the preferences are shown, so it holds the options as they were before this
		// visit to the screen.
		oldGlobalFeedOptions = new GlobalFeedOptionsSerializer(GlobalFeedOptions.getInstance());

		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.preferences);
		
		// Each key looked up in onCreate must exist in R.xml.preferences, since findPreference
		// returns null for an unknown key and the next call on it would then fail.
		Preference preferenceUpdateTime = findPreference("channel_refresh_time");
		preferenceUpdateTime.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Change listeners run before the new value is persisted, so only the new time is
				// passed in; toastNextFeedUpdate reads the stored interval for the other half.
				toastNextFeedUpdate(getBaseContext(), null, (String)newValue);
				return true;
			}});
		Preference preferenceUpdateInterval = findPreference("channel_refresh_interval_hours");
		preferenceUpdateInterval.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				toastNextFeedUpdate(getBaseContext(), (String)newValue, null);
				
				// The last entry of the interval values array is taken to be the "never" option;
				// choosing it shows a warning instead of the boot notice.
				String[] values = getResources().getStringArray(R.array.channel_refresh_interval_hours_values);
				String neverValue = values[values.length-1];
				if (((String)newValue).equals(neverValue)){
					Dialogs.showMessage(SettingsEditActivity.this, "Warning", MESSAGE_FEED_UPDATE_INTERVAL_NEVER, false);					
				} else {
					// Defaults to false, so a device where the autostart preference was never
					// stored also gets the boot notice.
					boolean bootAutostart = PreferenceUtil.getApplicationPreference(SettingsEditActivity.this, "boot_complete_autostart", false);
					if (bootAutostart == false){
						Dialogs.showMessage(SettingsEditActivity.this, "Notice", MESSAGE_FEED_UPDATE_INTERVAL_BOOT_WARNING, false);
					}
				}
				
				return true;
			}});
		Preference preferenceEnableMediaScan = findPreference("enable_media_scan");
		preferenceEnableMediaScan.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Dialogs.showMessage(SettingsEditActivity.this, "Media scan", PREFERENCE_ENABLE_MEDIA_SCAN_CHANGE_MESSAGE, false);
				return true;
			}});
		
		Preference preferenceHeadsetConnectPlayAudio = findPreference("media_player_headset_plug_play_audio");
		preferenceHeadsetConnectPlayAudio.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// List preference values arrive as strings; only the value 1 shows the notice, and
				// every value is accepted.
				int value =  Integer.parseInt((String)newValue);
				if (value == 1){
					Dialogs.showMessage(SettingsEditActivity.this, "Play Audio on Connect", PREFERENCE_HEADSET_CONNECT_PLAY_AUDIO_MESSAGE, false);
				}
				return true;
			}});
		
		Preference preferenceStorageDirectory = findPreference("storage_directory_key");
		preferenceStorageDirectory.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Starts as false so the change is rejected unless the directory check passes.
				boolean accept = false;
				
				String directory = (String)newValue;
				// An empty entry skips the existence check and is accepted. A non-empty path that
				// does not exist, such as a mistyped folder, shows an error and keeps the old
				// directory.
				if (directory.length() > 0 && !new File(directory).exists()){
					Dialogs.showMessage(SettingsEditActivity.this, "Storage Directory", PREFERENCE_STORAGE_DIRECTORY_DIRECTORY_DOES_NOT_EXIST, false);					
				} else {
					// Any accepted value, empty or an existing path, shows a dialog that offers to
					// restart the application.
					Dialogs.showMessageAndRestart(SettingsEditActivity.this, "Storage Directory", PREFERENCE_STORAGE_DIRECTORY_MESSAGE);
					accept = true;
				}
				return accept ;
			}});
		Preference preferencePreventSleepDuringDownloads = findPreference("prevent_sleep_during_downloads");
		preferencePreventSleepDuringDownloads.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Dialogs.showMessage(SettingsEditActivity.this, "Prevent Sleep", PREFERENCE_PREVENT_SLEEP_DURING_DOWNLOADS, false);
				return true;
			}});		
		Preference preferenceKeepScreenOnWhilePlaying = findPreference("media_player_keep_screen_on_while_playing");
		preferenceKeepScreenOnWhilePlaying.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Dialogs.showMessage(SettingsEditActivity.this, "Keep screen on", PREFERENCE_KEEP_SCREEN_ON_WHEN_PLAYING_CHANGE_MESSAGE, false);
				return true;
			}});		
		
		Preference preferenceVariableSpeedEnabled = findPreference("media_player_variable_speed_enabled");
		preferenceVariableSpeedEnabled.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if ((Boolean)newValue){
					Dialogs.showMessage(SettingsEditActivity.this, "BETA feature", "If you experience any of the following problems with this enabled, please disable variable speed in the settings or post in the forums (www.appforum.example/forum) for help.\n\n-Delays or crashes when playing audio\n\n-Audio files that are unable to be played\n\n-Playback stops prior to the end of the file", false);
				}
				// stop the media player when the speed setting changes
				MediaPlayerController.instance().stop();  
				return true;
			}});
		Preference preferenceVariableSpeedCustom1 = findPreference("media_player_variable_speed_custom_1");
		preferenceVariableSpeedCustom1.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Examples: "2.5" is accepted with a warning, "0.5" is rejected, "0" is accepted,
				// and "abc" makes parseFloat throw and is rejected by the catch. "0.6" parses to a
				// float slightly above the double 0.6, so it passes the lower bound.
				boolean accept = false;
				try{
					float speed = Float.parseFloat((String)newValue);
					// 0 removes the custom speed
					if (speed == 0.0F || (speed >= VARIABLE_SPEED_OFFICIAL_MIN && speed <= VARIABLE_SPEED_UNOFFICIAL_MAX)){
						if (speed > VARIABLE_SPEED_OFFICIAL_MAX){
							Dialogs.showMessage(SettingsEditActivity.this, "Warning", PREFERENCE_UNSUPPORTED_SPEED, false);
						}
						accept = true;
					} else {
						Dialogs.showMessage(SettingsEditActivity.this, "Illegal value", PREFERENCE_ILLEGAL_VARIABLE_SPEED, false);
					}
				} catch (Exception e){
					Dialogs.showMessage(SettingsEditActivity.this, "Illegal value", PREFERENCE_ILLEGAL_VARIABLE_SPEED, false);
				}
				return accept;
			}});
		
		Preference preferenceVideoOrientation = findPreference("media_player_video_orientation");
		preferenceVideoOrientation.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The toast is shown for every choice, and the value is always accepted.
				Toast.makeText(SettingsEditActivity.this, "Orientations with (*) only work on Android 2.3 (Gingerbread) or greater", Toast.LENGTH_LONG).show();				
				return true;
			}});
		
		Preference preferenceBindForcefully = findPreference("media_player_bind_headset_button_forcefully");
		preferenceBindForcefully.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// On API 14 and later, turning this on is refused with a message and false is
				// returned, so the checkbox keeps its old state; turning it off is always
				// accepted.
				if (ApiCompatibility.isVersionAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (Boolean)newValue){
					Dialogs.showMessage(SettingsEditActivity.this, "Ice Cream Sandwich", "This feature is not supported with Ice Cream Sandwich and later versions of Android.", false);
					return false;
				}
				return true;
			}});
		
		// hide preferences that are not offered
		hidePreference("screen_key_audio_player", "media_player_variable_speed");
		hidePreference("screen_key_global_feed_options", "hide_done_items");
		hidePreference("screen_key_user_inteface", "feeds_view_key");
		
		// Enabled only on API 14 and later, so on older devices the item is shown but cannot be
		// changed.
		Preference preferenceLockScreen = findPreference("lock_screen_enabled");
		preferenceLockScreen.setEnabled(ApiCompatibility.isVersionAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH));
		preferenceLockScreen.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if ((Boolean)newValue){
					Dialogs.showMessage(SettingsEditActivity.this, "Lock Screen", "This will take effect the next time an episode is played.", false);
				}
				return true;
			}});
		
		Preference preferenceMinimumSpace = findPreference("download_only_minimum_free_space_key");
		preferenceMinimumSpace.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Examples: "0" and "250.5" are accepted, "-1" fails the test, and "abc" throws
				// during parsing, is logged, and also fails.
				boolean success = false;
				
				try{
					float value = Float.parseFloat((String)newValue);
					success = value >= 0;
				} catch (Exception e){
					LOG.i(SettingsEditActivity.class, "Illegal value: " + newValue.toString());
				}
				
				if (!success){
					Dialogs.showMessage(SettingsEditActivity.this, "Illegal value", PREFERENCE_ILLEGAL_MINIMUM_SPACE, false);
				}
				
				return success;
			}});
		
		// cloud key handling
		preferenceCloudKeyUnlock = (EditTextPreference) findPreference("cloud_key_unlock");
		preferenceCloudKeyDisplay = (EditTextPreference) findPreference("cloud_key");
		preferenceCloudKeyCreate = (CheckBoxPreference) findPreference("cloud_key_create");
		preferenceCloudKeyEnter = (EditTextPreference) findPreference("cloud_key_enter");
		preferenceCloudKeyUnlink = (CheckBoxPreference) findPreference("cloud_key_unlink");
		// Captured as final so the create task below can set the key on this same object from the
		// background.
		final CloudKey cloudKey = FeedSynchronizer.getInstance().getCloudKey();
		// Sets the initial enabled and checked states from the unlock value stored during an
		// earlier visit.
		updatePreferenceDisplayFromPref();
		preferenceCloudKeyUnlock.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference,  Object newValue) {
				// Returns true whether or not the text matches, so the entered text is stored
				// either way. updatePreferenceDisplayFromPref reads that stored value the next
				// time the screen is built.
				if (newValue.equals(ITSNOTYOUITSME)){
					Toast.makeText(SettingsEditActivity.this, "Key has been accepted", Toast.LENGTH_LONG).show();
					updatePreferenceDisplay(true);
				} else {
					Toast.makeText(SettingsEditActivity.this, "That is not the correct unlock key", Toast.LENGTH_LONG).show();
					updatePreferenceDisplay(false);
				}
				return true;
			}
		});
		preferenceCloudKeyCreate.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference,  Object newValue) {
				
				// The task is handed to ProgressActivity before that activity is started. It
				// generates and sets a new key, marks the device as linked, and queues a
				// first-time sync of the global options and all current channels.
				ProgressActivity.setTask(new ProgressActivity.Task(){
					@Override
					public void doInBackground() {						
						cloudKey.setKey(cloudKey.generateKey());
						FeedSynchronizer.getInstance().setLinked(true);
						FeedSynchronizer.getInstance().addPendingFirstTimeSync(GlobalFeedOptions.getInstance(), RssManager.getChannelListAdapter().getChannels());
					}
					@Override
					public String getDialogText() {
						return "Creating cloud key";
					}
					@Override
					public String getFlurryDescription() {
						return "create cloud key";
					}});
				
				// Started for a result with RESULT_CREATE_CLOUD_KEY, so the success dialog and
				// display refresh happen in onActivityResult.
				SettingsEditActivity.this.startActivityForResult(new Intent(SettingsEditActivity.this, ProgressActivity.class), RESULT_CREATE_CLOUD_KEY);
				
				// Returns false so the framework does not tick the checkbox;
				// updatePreferenceDisplay sets it from whether a key exists once creation has
				// finished.
				return false;
			}
			
		});
		preferenceCloudKeyEnter.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The key is lowercased before it is verified, stored and saved, so mixed-case
				// input is handled the same as lowercase input.
				final String cloudKeyLowered = ((String)newValue).toLowerCase();
				
				// Verification runs off the main thread; an IOException is logged and turned into
				// an error string, and a null result means the key was verified.
				AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>(){
					@Override
					protected String doInBackground(Void... params) {
						String error = null;
						try{
							FeedSynchronizer.getInstance().verifyKey(cloudKeyLowered);
						} catch (IOException e){
							LOG.e(this, "Unabled to verify cloud key", e);
							error = e.toString();
						}
						return error;
					}
					
					@Override
					protected void onPostExecute(String result) {
						if (result == null){
							// Runs only after verification succeeded. Its onPreExecute runs on the
							// main thread before the background work starts, and it closes the
							// settings screen and shows progress toasts.
							AsyncTask<Void, Void, String> taskSuccess = new AsyncTask<Void, Void, String>(){
								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									SettingsEditActivity.this.finish();
									Toast.makeText(SettingsEditActivity.this, "Your device is being linked, this may take a little while.", Toast.LENGTH_LONG).show();
									Toast.makeText(SettingsEditActivity.this, "Deleting existing feeds", Toast.LENGTH_LONG).show();
								}
								@Override
								protected String doInBackground(Void... params) {
									// The order here matters: the new key is set, pending channel
									// updates and queued downloads are cleared, and only then are
									// local channels deleted.
									FeedSynchronizer.getInstance().getCloudKey().setKey(cloudKeyLowered);
									RssManager.clearChannelUpdateQueue();
									DownloadQueue.instance().removeAll();
									
									List<Channel> updateQueue = RssManager.getChannelFetcherThread().getUpdateQueue();
									// Holds the fetcher's update queue lock while deleting, and
									// loops over a copy of the channel list instead of the
									// adapter's own list.
									synchronized (updateQueue) {
										List<Channel> channelsToDelete = new ArrayList<Channel>(RssManager.getChannelListAdapter().getChannels());									
										for (Channel channel : channelsToDelete){
											RssManager.deleteChannel(channel, false);	
										}
									}
									
									// The device is marked as linked only after local channels are
									// gone, then the sync down starts with the channel list as it
									// stands after the deletions.
									FeedSynchronizer.getInstance().setLinked(true);
									FeedSynchronizer.getInstance().syncDownAsync(RssManager.getChannelListAdapter().getChannels());
									return null;
								}
								@Override
								protected void onPostExecute(String result) {
									super.onPostExecute(result);
									Toast.makeText(SettingsEditActivity.this, "Adding feeds from cloud key", Toast.LENGTH_LONG).show();
								}};
							taskSuccess.execute();
						} else {
							// A failed verification shows the exception text in a dialog; the key
							// is not set and no feeds are deleted.
							Dialogs.showMessage(SettingsEditActivity.this, "Error", result, false);
						}
					}};

				task.execute();
				// Saves the lowercased entry right away, before verification finishes. Returning
				// false stops the framework from also storing the raw text over it.
				PreferenceUtil.saveApplicationPreference(SettingsEditActivity.this, "cloud_key_enter", cloudKeyLowered);

				return false;
			}
		});
		
		preferenceCloudKeyUnlink.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The unlink checkbox never changes directly, because the listener returns false.
				// Only the OK button clears the key, marks the device as unlinked, drops pending
				// feed changes and refreshes the controls.
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingsEditActivity.this).setTitle("Confirm unlink").setMessage("Once this device is unlinked, linking it later to an existing cloud key will require a re-download of all media files.\n\nWould you like to continue.");
				builder.setPositiveButton("OK", new OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						FeedSynchronizer.getInstance().getCloudKey().setKey(null);
						FeedSynchronizer.getInstance().setLinked(false);
						FeedSynchronizer.getInstance().clearPendingFeedChanges();
						updatePreferenceDisplayFromPref();
					}});
				builder.setNegativeButton("Cancel", new OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}});
				builder.show();
				return false;
			}});		
		
		Preference preferenceVariableSpeedBufferSize = findPreference("variable_speed_buffer_size");
		// buffer size is only offered up to API level 15
		preferenceVariableSpeedBufferSize.setEnabled(ApiCompatibility.isVersionLessThanOrEqualTo(15));
		// The notice is shown for every change, and the new value is always accepted.
		preferenceVariableSpeedBufferSize.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Dialogs.showMessage(SettingsEditActivity.this, "Buffer size", "This will take effect after switching to a different audio file.", false);
				return true;
			}});
		
		// Registered after every preference is loaded, so the trigger can find the global feed
		// option preferences on this screen.
		globalFeedOptionsChangedRefreshTrigger.registerGlobalFeedOptionsListeners(this);
		
		// Backup/Restore
		preferenceBackup = findPreference("backup");
		// Backup, restore and vacuum each get a click listener that is given this activity;
		// updateViews then fills in their summaries.
		preferenceBackup.setOnPreferenceClickListener(new BackupPreferenceListener(this));
		preferenceRestore = findPreference("restore");
		preferenceRestore.setOnPreferenceClickListener(new RestorePreferenceListener(this));
		preferenceVacuum = findPreference("vacuum");
		preferenceVacuum.setOnPreferenceClickListener(new VacuumPreferenceListener(this));
		updateViews();
		
		// OPML export
		Preference preferenceExportOpml = findPreference("export_opml");
		preferenceExportOpml.setOnPreferenceClickListener(new ExportOpmlPreferenceListener(this));
		
		AndroidUtil.setCacheColorHint(getListView());
		
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the create-key request is handled. Any result other than RESULT_OK, for example a
		// cancel, leaves the display as it was.
		switch (requestCode){
		case RESULT_CREATE_CLOUD_KEY:
			if (resultCode == Activity.RESULT_OK){
				// Refreshes the controls first, so the new key shows in the display item and
				// create is checked and disabled before the dialog appears.
				updatePreferenceDisplayFromPref();

				AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("New cloud key").setMessage("Congratulations, your cloud key is ready.\n\nPlease perform step 2 on your other devices that you would like to link to this one.");
				builder.setPositiveButton("OK", new OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}});
				builder.show();
			}
			break;
		}
	}

	/**
	 * Writes the backup directory and the date of the last backup into the summaries. It uses
	 * fields assigned in onCreate, so it works only after onCreate has run past their lookups.
	 */
	public void updateViews() {
		preferenceBackup.setSummary(BackupRestore.getBackupDirectoryText());
		preferenceRestore.setSummary(BackupRestore.getPreviousBackupDateText());
	}

	/**
	 * The unlock value is read with a null default. A missing entry or any text other than the
	 * constant gives false, so every cloud key control is disabled.
	 */
	private void updatePreferenceDisplayFromPref(){
		String unlockPref = PreferenceUtil.getApplicationPreference(this, "cloud_key_unlock", null);
		updatePreferenceDisplay((unlockPref != null && unlockPref.equals(ITSNOTYOUITSME)) ? true : false);
	}
	
	private void updatePreferenceDisplay(boolean cloudKeyEnabled){

		CloudKey cloudKey = FeedSynchronizer.getInstance().getCloudKey();
		// An empty key counts as not created, and the display item then shows a placeholder
		// instead of the key.
		boolean cloudKeyExists = cloudKey.getKey().length() > 0;
		
		preferenceCloudKeyDisplay.setTitle("Cloud key:  "+ (cloudKeyExists ? cloudKey.getKey() : "[not created]"));
		preferenceCloudKeyDisplay.setSelectable(false);
		// When unlocked with no key, create and enter are enabled and unlink is disabled. When
		// unlocked with a key, only unlink is enabled, and both checkboxes are checked. When
		// locked, all three are disabled and unchecked.
		preferenceCloudKeyCreate.setEnabled(cloudKeyEnabled ? !cloudKeyExists : false);
		preferenceCloudKeyCreate.setChecked(cloudKeyEnabled ? cloudKeyExists : false);
		preferenceCloudKeyEnter.setEnabled(cloudKeyEnabled ? !cloudKeyExists : false);
		preferenceCloudKeyUnlink.setEnabled(cloudKeyEnabled ? cloudKeyExists : false);
		preferenceCloudKeyUnlink.setChecked(cloudKeyEnabled ? cloudKeyExists : false);
	}

	/**
	 * Removes the preference from the named screen, so the preference must be a direct child of
	 * that screen.
	 */
	private void hidePreference(String screenKey, String preferenceKey) {
		PreferenceScreen preferenceScreen = (PreferenceScreen)findPreference(screenKey);
		Preference pref = findPreference(preferenceKey);
		preferenceScreen.removePreference(pref);
	}
	
	private void toastNextFeedUpdate(Context context, String refreshInterval, String refreshTime){
		SharedPreferences applicationSettings = PreferenceManager.getDefaultSharedPreferences(context);
		// Whichever argument is null is read from the stored preferences with a default. For
		// example, an interval change to "12" keeps the stored time and computes
		// getNextAlarmTime(12, storedTime).
		String realRefreshTime = (refreshTime == null) ? applicationSettings.getString("channel_refresh_time", "999") : refreshTime;
		String realRefreshInterval = (refreshInterval == null) ? applicationSettings.getString("channel_refresh_interval_hours", "6") : refreshInterval;
		// The interval must be an integer string, since it is parsed before the next alarm time is
		// computed.
		Calendar calendar = AlarmRegisterer.getNextAlarmTime(Integer.parseInt(realRefreshInterval), realRefreshTime);
		LOG.i(this, "Next feed update: RefreshTime - "+realRefreshTime+" RefreshInterval - "+realRefreshInterval+" NextRefresh: "+calendar.getTime().toLocaleString());
		Toast.makeText(context, "Next feed update: " + calendar.getTime().toLocaleString(), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		GlobalFeedOptionsSerializer newGlobalFeedOptions = new GlobalFeedOptionsSerializer(GlobalFeedOptions.getInstance());
		
		// Gives the old and new maximum fetch counts to the sort trigger, so channels can be
		// resorted when more items are fetched, for example when the count rises from 10 to 50.
		ChannelMaxItemIncreaseSortTrigger.triggerSortForIncreasedFetchCount(RssManager.getChannelListAdapter().getChannels(), oldGlobalFeedOptions.getMaxItemsToFetch(), newGlobalFeedOptions.getMaxItemsToFetch());
		
		// Counts differing fields between the two snapshots; one or more differences queues the
		// global options for sync and refreshes all channels.
		boolean changed = PojoComparer.compare(newGlobalFeedOptions, oldGlobalFeedOptions).getNumFieldsDifferent() > 0;
		if (changed){
			LOG.i(this, "Global feed options changed, syncing up changes");
			FeedSynchronizer.getInstance().addPendingGlobalConfigurationChange(GlobalFeedOptions.getInstance());
			RssManager.refreshChannels(this, true);
		}
	}

	@Override
	protected String getFlurryDescription() {
		return "edit preferences";
	}
}
