/*
 * Runs the application's settings screen. onCreate loads the preference layout and attaches change
 * listeners that validate a new value, show a warning, or pass the change on to the media player
 * or feed synchronizer. A listener's boolean result decides whether the framework stores the
 * value. The cloud-key entries are enabled and checked according to two things: whether the unlock
 * preference matches a constant, and whether the synchronizer already holds a key. The global feed
 * options are copied when the activity instance is built, and onStop compares that copy with the
 * current options to decide on re-sorting, an upward sync and a feed refresh.
 */
package com.torvenex.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.torvenex.android.activity.flurry.FlurryPreferenceActivity;
import com.torvenex.android.activity.trial.Trial;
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
import com.torvenex.external.R;
import com.torvenex.rss.RssChannel;
import com.torvenex.rss.RssChannelMaxItemIncreaseSortTrigger;
import com.torvenex.rss.RssManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PreferenceEditActivity extends FlurryPreferenceActivity {

	private static final String PREFERENCE_UNSUPPORTED_SPEED = "Variable speed is only offically supported at 2.0x or lower.  Using higher values may cause instability.";
	private static final String MESSAGE_FEED_UPDATE_INTERVAL_BOOT_WARNING =
		"Please enable the 'Start on boot' preference if you would like feed updates to occur without manually starting the application each time the device boots.";
	private static final String MESSAGE_FEED_UPDATE_INTERVAL_NEVER =
		"Setting the update interval to Never will disable auto-updates completely, regardless of configured feed update time.";
	private static final String PREFERENCE_HEADSET_CONNECT_PLAY_AUDIO_MESSAGE = "This feature works only when the application is running.";
	private static final String ITSNOTYOUITSME = "theworldsarecolliding";
	private static final String PREFERENCE_ENABLE_MEDIA_SCAN_CHANGE_MESSAGE =
		"Changes will not take effect until feeds are updated and the Android media scanner rescans the SD card.  This can be triggered by a reboot or by mounting the SD card as USB.";
	private static final String PREFERENCE_PREVENT_SLEEP_DURING_DOWNLOADS =
		"Changes to this preference take effect when the download queue is empty.";
	private static final String PREFERENCE_STORAGE_DIRECTORY_MESSAGE =
		"Any downloaded episodes/images in the old storage directory can be manually moved to the new directory.\n\nChanging this preference requires an application restart, press OK to restart.";
	private static final String PREFERENCE_STORAGE_DIRECTORY_DIRECTORY_DOES_NOT_EXIST =
		"Directory does not exist.  This must be configured to a directory that exists.";
	private static final String PREFERENCE_KEEP_SCREEN_ON_WHEN_PLAYING_CHANGE_MESSAGE =
		"Changes will not take effect until an episode is played.";
	/**
	 * Accepted custom speeds are 0, or anything from the official minimum up to the unofficial
	 * maximum. Values above the official maximum are accepted but trigger a warning.
	 */
	private static final double VARIABLE_SPEED_OFFICIAL_MIN = 0.6;
	private static final double VARIABLE_SPEED_OFFICIAL_MAX = 2.0;
	private static final double VARIABLE_SPEED_UNOFFICIAL_MAX = 3.0;
	private static final String PREFERENCE_ILLEGAL_VARIABLE_SPEED = "Custom values must be at least 0.6 and not more than 3.0, " +
	"however values above 2.0 are not offically supported.  You can remove this custom speed by setting it to 0.";
	private static final String PREFERENCE_ILLEGAL_MINIMUM_SPACE ="This must be a number greater than or equal to 0";

	/**
	 * These five cloud-key preferences are looked up in onCreate and must be assigned before
	 * updatePreferenceDisplay runs, because it dereferences each of them.
	 */
	private EditTextPreference preferenceCloudKeyUnlock;
	private EditTextPreference preferenceCloudKeyDisplay;	
	private CheckBoxPreference preferenceCloudKeyCreate;	
	private EditTextPreference preferenceCloudKeyEnter;	
	private CheckBoxPreference preferenceCloudKeyUnlink;	
			
	/**
	 * Copy of the global feed options taken when the activity object is constructed. onStop
	 * compares it with the current options to detect edits made on this screen.
	 */
	private GlobalFeedOptionsSerializer oldGlobalFeedOptions =
		new GlobalFeedOptionsSerializer(GlobalFeedOptions.getInstance());
	
	/**
	 * Registered against this activity at the end of onCreate.
	 */
	private GlobalFeedOptionChangedRefreshFeedsTrigger globalFeedOptionsChangedRefreshTrigger =
		new GlobalFeedOptionChangedRefreshFeedsTrigger();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the utility redirects to the root activity, setup stops here, so none of the
        // preferences or listeners below are created.
        if (WelriFenUtil.forceRootActivity(this)) {
        	return;
        }
        addPreferencesFromResource(R.xml.preferences);
        
        Preference preferenceUpdateTime = findPreference("channel_refresh_time");
        preferenceUpdateTime.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The change listener runs before the new value is saved, so the new time is
				// passed in directly and the interval is read from storage.
				toastNextFeedUpdate(getBaseContext(), null, (String) newValue);
				return true;
			}
		});

        Preference preferenceUpdateInterval = findPreference("channel_refresh_interval_hours");
        preferenceUpdateInterval.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				toastNextFeedUpdate(getBaseContext(), (String) newValue, null);
				// The last entry of the interval values array is treated as the Never setting.
				// Every other value gets the boot notice when autostart on boot is off.
				final String[] values = PreferenceEditActivity.this.getResources().getStringArray(R.array.channel_refresh_interval_hours_values);
				String neverValue = values[values.length - 1];
				if (((String)newValue).equals(neverValue)) {
					Dialogs.showMessage(PreferenceEditActivity.this, "Warning",
							MESSAGE_FEED_UPDATE_INTERVAL_NEVER, false);
				} else if (!PreferenceUtil.getApplicationPreference(PreferenceEditActivity.this,
						"boot_complete_autostart", false)) {
					Dialogs.showMessage(PreferenceEditActivity.this, "Notice",
							MESSAGE_FEED_UPDATE_INTERVAL_BOOT_WARNING,
							false);
				}
				return true;
			}
		});
        
        Preference preferenceEnableMediaScan = findPreference("enable_media_scan");
        preferenceEnableMediaScan.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				Dialogs.showMessage(PreferenceEditActivity.this, "Media scan", PREFERENCE_ENABLE_MEDIA_SCAN_CHANGE_MESSAGE, false);
				return true;
			}
		});
        
        Preference preferenceHeadsetConnectPlayAudio = findPreference("media_player_headset_plug_play_audio");
        preferenceHeadsetConnectPlayAudio.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The list value arrives as a string. Only "1" shows the running-only notice, and
				// the change is accepted either way.
				if (Integer.parseInt((String)newValue) == 1) {
					Dialogs.showMessage(PreferenceEditActivity.this, "Play Audio on Connect",
							PREFERENCE_HEADSET_CONNECT_PLAY_AUDIO_MESSAGE, false);
				}
				return true;
			}
		});
        
        Preference preferenceStorageDirectory = findPreference("storage_directory_key");
        preferenceStorageDirectory.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The change is saved only when it passes both checks. Trial installs are always
				// refused. A non-empty path that does not exist is refused. An empty string skips
				// the existence check and is accepted together with the restart prompt.
				boolean allowChange = false;
				if (Trial.getInstance().isTrial(PreferenceEditActivity.this)) {
					Dialogs.showMessage(PreferenceEditActivity.this, "Storage Directory",
							"The storage directory cannot be modified in the trial version because it is used to migrate your configuration to the paid version.",
							false);
				} else {
					String directory = (String) newValue;
					if (directory.length() > 0 &&
							!new File(directory).exists()) {
						Dialogs.showMessage(PreferenceEditActivity.this, "Storage Directory",
								PREFERENCE_STORAGE_DIRECTORY_DIRECTORY_DOES_NOT_EXIST,
								false);
					} else {
						Dialogs.showMessageAndRestart(PreferenceEditActivity.this,
								"Storage Directory", PREFERENCE_STORAGE_DIRECTORY_MESSAGE);
						allowChange = true;
					}
				}
				return allowChange;
	        }});
        
        Preference preferencePreventSleepDuringDownloads = findPreference("prevent_sleep_during_downloads");
        preferencePreventSleepDuringDownloads.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Dialogs.showMessage(PreferenceEditActivity.this, "Prevent Sleep", PREFERENCE_PREVENT_SLEEP_DURING_DOWNLOADS, false);
				return true;
			}
		});
        
        Preference preferenceKeepScreenOnWhilePlaying = findPreference("media_player_keep_screen_on_while_playing");
        preferenceKeepScreenOnWhilePlaying.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Dialogs.showMessage(PreferenceEditActivity.this, "Keep screen on", PREFERENCE_KEEP_SCREEN_ON_WHEN_PLAYING_CHANGE_MESSAGE, false);
				return true;
			}
		});
        
        Preference preferenceVariableSpeedEnabled = findPreference("media_player_variable_speed_enabled");
        preferenceVariableSpeedEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if ((Boolean)newValue) {
					Dialogs.showMessage(PreferenceEditActivity.this, "Third party",
							  "This feature is provided by a third party.  " +
							  "If you experience any of the following problems with this enabled, " +
							  "please disable variable speed in the preferences (not by setting the speed to 1.0x).\n\n" +
							  "If the problem remains, please let us know so we can get it fixed.  " +
							  "If not, please contact the presto developer directly.\n\n" +
							  "-Delays or crashes when pressing play or pause\n\n" +
							  "-Audio files that are unable to be played\n\n" +
							  "-Playback stops prior to the end of the file\n\n" +
							  "-Increased battery consumption",
							  false);
				}
				// Passes the new checkbox state straight to the controller, whether it was enabled
				// or disabled.
				MediaPlayerController.instance().setUseService((Boolean)newValue);
				return true;
			}
		});
                
        Preference preferenceVariableSpeedCustom1 = findPreference("media_player_variable_speed_custom_1");
        preferenceVariableSpeedCustom1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean allowChange = false;
				try {
					// The float is compared against double bounds. For example, 0.6f widens to
					// 0.6000000238…, which is at least 0.6, so typing 0.6 passes. 2.5 is saved
					// with the unsupported-speed warning. 0.5 is refused. A non-number such as
					// "abc" throws, is caught below and is refused with the same message.
					float speed = Float.parseFloat((String) newValue);
					if ((speed == 0) ||
						(speed >= VARIABLE_SPEED_OFFICIAL_MIN && speed <= VARIABLE_SPEED_UNOFFICIAL_MAX)) {
						if (speed > VARIABLE_SPEED_OFFICIAL_MAX) {
							Dialogs.showMessage(PreferenceEditActivity.this, "Warning",
									PREFERENCE_UNSUPPORTED_SPEED, false);
						}
						allowChange = true;
					} else {
						Dialogs.showMessage(PreferenceEditActivity.this, "Illegal value",
								PREFERENCE_ILLEGAL_VARIABLE_SPEED, false);
					}
				} catch (Exception e) {
					Dialogs.showMessage(PreferenceEditActivity.this, "Illegal value",
							PREFERENCE_ILLEGAL_VARIABLE_SPEED, false);
				}
				return allowChange;
			}
		});
        
        Preference preferenceVideoOrientation = findPreference("media_player_video_orientation");
        preferenceVideoOrientation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Toast.makeText(PreferenceEditActivity.this, "Orientations with (*) only work on Android 2.3 (Gingerbread) or greater", Toast.LENGTH_LONG).show();
				return true;
			}
		});
                
        Preference preferenceBindForcefully = findPreference("media_player_bind_headset_button_forcefully");
        preferenceBindForcefully.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean allowChange = false;
				// On API 14 and later, only switching the setting on is refused. Switching it off,
				// or any change on older versions, is saved.
				if (ApiCompatibility.isVersionAtLeast(14) && (Boolean)newValue) {
					Dialogs.showMessage(PreferenceEditActivity.this, "Ice Cream Sandwich",
							"This feature is not supported with Ice Cream Sandwich and later versions of Android.",
							false);
				} else {
					allowChange = true;
				}
				return allowChange;
			}
		});
        
        // Removes these two entries from their parent screens at runtime. Both keys must exist in
        // the layout for the lookups inside hidePreference to succeed.
        hidePreference("screen_key_audio_player", "media_player_variable_speed");
        hidePreference("screen_key_global_feed_options", "hide_done_items");
        
        Preference preferenceLockScreen = findPreference("lock_screen_enabled");
        // The lock-screen option can only be toggled on API 14 or later. On older versions it
        // stays visible but disabled.
        preferenceLockScreen.setEnabled(ApiCompatibility.isVersionAtLeast(14));
        preferenceLockScreen.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				if ((Boolean)newValue) {
					Dialogs.showMessage(PreferenceEditActivity.this, "Lock Screen", "This will take effect the next time an episode is played.", false);
				}
				return true;
			}
		});
        
        Preference preferenceMinimumSpace = findPreference("download_only_minimum_free_space_key");
        preferenceMinimumSpace.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				try {
					// "0" and "12.5" are accepted. "-1" fails the comparison, and "abc" throws and
					// is logged. Both of those fall through to the error dialog and return false,
					// so nothing is stored.
					if (Float.parseFloat((String)newValue) >= 0) {
						return true;
					}
				} catch (Exception e) {
					LOG.i(PreferenceEditActivity.class, "Illegal value: " + newValue.toString());
					// handled below
				}
				Dialogs.showMessage(PreferenceEditActivity.this, "Illegal value", PREFERENCE_ILLEGAL_MINIMUM_SPACE, false);
				return false;
			}   	
        });
 
        preferenceCloudKeyUnlock = (EditTextPreference) findPreference("cloud_key_unlock");
        preferenceCloudKeyDisplay = (EditTextPreference) findPreference("cloud_key");
        preferenceCloudKeyCreate = (CheckBoxPreference) findPreference("cloud_key_create");
        preferenceCloudKeyEnter = (EditTextPreference) findPreference("cloud_key_enter");
        preferenceCloudKeyUnlink = (CheckBoxPreference) findPreference("cloud_key_unlink");
        
        // Captured once here, so the create task below works on this same key object.
        final CloudKey cloudKey = FeedSynchronizer.getInstance().getCloudKey();
        
        // Sets the initial enabled and checked state of the cloud-key entries from the stored
        // unlock value before any listener can fire.
        updatePreferenceDisplayFromPref();
        
        preferenceCloudKeyUnlock.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The typed text is stored whether it matches or not, because this returns true.
				// The stored value is what updatePreferenceDisplayFromPref checks the next time
				// the screen is built.
				if (newValue.equals(ITSNOTYOUITSME)) {
					Toast.makeText(PreferenceEditActivity.this, "Key has been accepted", Toast.LENGTH_LONG).show();
					updatePreferenceDisplay(true);
				} else {
					Toast.makeText(PreferenceEditActivity.this, "That is not the correct unlock key", Toast.LENGTH_LONG).show();
					updatePreferenceDisplay(false);
				}
				return true;
			}
		});
        
        preferenceCloudKeyCreate.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The task is handed to ProgressActivity through a static setter, so it must be
				// set before that activity is started on the next line.
				ProgressActivity.setTask(new ProgressActivity.Task() {
					@Override
					public void doInBackground() {
						// Runs off the UI thread in this order: generate and store a key, mark the
						// device as linked, then queue a first-time sync of the global options and
						// every current channel.
						cloudKey.setKey(cloudKey.generateKey());
						FeedSynchronizer.getInstance().setLinked(true);
						FeedSynchronizer.getInstance().addPendingFirstTimeSync(GlobalFeedOptions.getInstance(),
								RssManager.getChannelListAdapter().getChannels());
					}

					@Override
					public String getDialogText() {
						return "Creating cloud key";
					}	
					
					@Override
					public String getFlurryDescription() {
						return "create cloud key";
					}
				});
				// Returning false leaves the checkbox unchanged for now. Its checked state comes
				// from updatePreferenceDisplay once onActivityResult sees RESULT_OK for this
				// request code.
				startActivityForResult(new Intent(PreferenceEditActivity.this, ProgressActivity.class), RESULT_CREATE_CLOUD_KEY);
				return false;
			}
		});
        
        preferenceCloudKeyEnter.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {			
			@Override
			public boolean onPreferenceChange(Preference preference, final Object newValue) {
				// Verification runs in the background. A null result means verifyKey returned
				// without an IOException. Otherwise the result holds the exception text, which is
				// shown as an error on the UI thread.
				AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>(){
					@Override
					protected String doInBackground(Void... params) {
						String errorMessage = null;
						try {
							FeedSynchronizer.getInstance().verifyKey((String) newValue);
						} catch (IOException e) {
							errorMessage = e.toString();
							LOG.e(this, "Unabled to verify cloud key" + newValue, e);
						}
						return errorMessage;
					}
					
					@Override
					protected void onPostExecute(String result) {
						if (result == null) {
							// On success the entered key is stored, and the pending channel
							// updates are cleared. Then every local channel is deleted while
							// holding the fetcher's update-queue lock, looping over a copy of the
							// adapter's list instead of the live one. After that the device is
							// marked linked and channels are synced down from the cloud.
							FeedSynchronizer.getInstance().getCloudKey().setKey((String)newValue);
							RssManager.clearChannelUpdateQueue();							
							List <RssChannel> updateQueue = RssManager.getChannelFetcherThread().getUpdateQueue();
							synchronized (updateQueue) {
								List <RssChannel> channelsToDelete = new ArrayList<RssChannel>(RssManager.getChannelListAdapter().getChannels());
								for (RssChannel channel : channelsToDelete) {
									RssManager.deleteChannel(channel, false);
								}
							}
							FeedSynchronizer.getInstance().setLinked(true);
							FeedSynchronizer.getInstance().syncDownAsync(RssManager.getChannelListAdapter().getChannels());
							updatePreferenceDisplayFromPref();
						} else {							
							Dialogs.showMessage(PreferenceEditActivity.this, "Error", result, false);
						}
					}
				};
				task.execute();				
				// Returns true as soon as the background check starts, so the entered text is
				// stored before the verification result is known.
				return true;
			}
		});
        
        preferenceCloudKeyUnlink.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PreferenceEditActivity.this)
					.setTitle("Confirm unlink")
					.setMessage("Once this device is unlinked, linking it later to an existing cloud key will require a re-download of all media files.\n\n" +
							"Would you like to continue.");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// All of these steps happen only when OK is pressed: clear the key, mark
						// the device unlinked, drop the queued feed changes, then refresh the
						// entries. Cancel only closes the dialog.
						FeedSynchronizer.getInstance().getCloudKey().setKey(null);
						FeedSynchronizer.getInstance().setLinked(false);						
						FeedSynchronizer.getInstance().clearPendingFeedChanges();
						updatePreferenceDisplayFromPref();
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
				// Returning false keeps the checkbox's current state. The confirmation dialog, not
				// the click itself, decides what changes.
				return false;
			}
		});
        
        // Registered last, after all preferences are loaded and every listener has been attached.
        globalFeedOptionsChangedRefreshTrigger.registerGlobalFeedOptionsListeners(this);
        
        // The utility receives this screen's list view.
        AndroidUtil.setCacheColorHint(getListView());
    }  
    
    /**
     * Request code used to start ProgressActivity for key creation. onActivityResult matches on
     * it.
     */
    private static final int RESULT_CREATE_CLOUD_KEY = 0;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	switch (requestCode) {
    	case RESULT_CREATE_CLOUD_KEY:
    		// Any other result code from the progress screen is ignored, and the entries keep
    		// their earlier state.
    		if (resultCode == RESULT_OK) {
    			updatePreferenceDisplayFromPref();
    			AlertDialog.Builder builder = new AlertDialog.Builder(this)
    				.setTitle("New cloud key")
    				.setMessage("Congratulations, your cloud key is ready.\n\nPlease perform step 2 on your other devices that you would like to link to this one.");
    	
    			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {				
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    				}
    			});
    			builder.show();
    		}
    	}
    }
    
    @SuppressWarnings("deprecation")
	private void updatePreferenceDisplayFromPref() {
        String unlockPref = PreferenceUtil.getApplicationPreference(this, "cloud_key_unlock", null);
        // A missing unlock preference counts as locked. Only an exact match with the constant
        // enables the cloud-key entries.
        boolean enabled = unlockPref != null ? unlockPref.equals(ITSNOTYOUITSME) : false;
        updatePreferenceDisplay(enabled);
    }
    
    @SuppressWarnings("deprecation")
	private void updatePreferenceDisplay(boolean cloudKeyEnabled) {
		CloudKey cloudKey = FeedSynchronizer.getInstance().getCloudKey();
		// A key counts as existing when its string is non-empty. The entries then follow three
		// cases. Unlocked with no key: create and enter are enabled, and unlink is disabled.
		// Unlocked with a key: only unlink is enabled, and both checkboxes are checked. Locked:
		// all three are disabled and unchecked.
		final boolean cloudKeyExists = cloudKey.getKey().length() > 0;
		preferenceCloudKeyDisplay.setTitle("Cloud key:  " + (cloudKeyExists ? cloudKey.getKey() : "[not created]"));
		// The display entry only shows the key in its title and cannot be clicked.
		preferenceCloudKeyDisplay.setSelectable(false);		
		preferenceCloudKeyCreate.setEnabled(cloudKeyEnabled && !cloudKeyExists);
		preferenceCloudKeyCreate.setChecked(cloudKeyEnabled && cloudKeyExists);
		preferenceCloudKeyEnter.setEnabled(cloudKeyEnabled && !cloudKeyExists);		
		preferenceCloudKeyUnlink.setEnabled(cloudKeyEnabled && cloudKeyExists);
		preferenceCloudKeyUnlink.setChecked(cloudKeyEnabled && cloudKeyExists);		
    }
    
    @SuppressWarnings("deprecation")
	private void hidePreference(String screenKey, String preferenceKey) {
    	// The screen key must name a PreferenceScreen, because it is cast before the child is
    	// removed from it.
    	PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference(screenKey);
    	Preference pref = findPreference(preferenceKey);
    	preferenceScreen.removePreference(pref);
    }
    
    /**
     * @param refreshInterval - if null uses the stored preference
     * @param refreshTime - if null uses the stored preference
     */
    private void toastNextFeedUpdate(Context context, String refreshInterval, String refreshTime) {
    	SharedPreferences applicationSettings = PreferenceManager.getDefaultSharedPreferences(context);
    	// A null argument falls back to the stored value, then to a default ("999" for the time,
    	// "6" for the interval). For example, after a new interval of "12" is picked, the stored
    	// time and the integer 12 go to AlarmRegisterer.
    	String realRefreshTime = refreshTime == null ?
    			applicationSettings.getString("channel_refresh_time",
				"999") : refreshTime;
		String refreshIntervalValue = refreshInterval == null ? applicationSettings.getString("channel_refresh_interval_hours",
		"6") : refreshInterval;
		// The interval string must parse as an integer here, or parseInt throws before anything is
		// logged or shown.
		Calendar nextRefresh = AlarmRegisterer.getNextAlarmTime(Integer.parseInt(refreshIntervalValue), realRefreshTime);
		LOG.i(this, "Next feed update: " +
				"RefreshTime - " + realRefreshTime +
				" RefreshInterval - " + refreshIntervalValue +
				" NextRefresh: " + nextRefresh.getTime().toLocaleString());
		Toast.makeText(context, "Next feed update: " +
				nextRefresh.getTime().toLocaleString(), Toast.LENGTH_LONG).show();
    }
    
    
    
	@Override
	protected void onStop() {
		super.onStop();
		
		// A fresh copy of the current options, for comparison with the one taken when the activity
		// was constructed.
		GlobalFeedOptionsSerializer newGlobalFeedOptions = new GlobalFeedOptionsSerializer(GlobalFeedOptions.getInstance());

		//if the number of items to fetch has increased then the channel list needs to be re-sorted
		RssChannelMaxItemIncreaseSortTrigger.triggerSortForIncreasedFetchCount(RssManager.getChannelListAdapter().getChannels(),
				oldGlobalFeedOptions.getMaxItemsToFetch(), newGlobalFeedOptions.getMaxItemsToFetch());
		
		// Any field that differs between the two copies queues the current options for an upward
		// sync and forces a channel refresh. If nothing differs, only the sort check above runs.
		if (PojoComparer.compare(newGlobalFeedOptions, oldGlobalFeedOptions).getNumFieldsDifferent() > 0) {	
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
