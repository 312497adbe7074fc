/*
 * Builds the settings screen from an XML preference resource and attaches change listeners that
 * check input, show warnings or toasts, and refuse a change by returning false. onCreate takes a
 * snapshot of the global feed options before any edit. onStop compares it with a fresh snapshot
 * and, when a field differs, queues a sync-up and refreshes the channels. The cloud-key
 * preferences form a small state machine driven by updatePreferenceDisplay and the stored unlock
 * value. Creating a key runs through ProgressActivity and returns through onActivityResult, while
 * entering a key is verified on a background thread before local feeds are deleted and replaced.
 */
package com.welrifen.activity.configuration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.welrifen.activity.ProgressActivity;
import com.welrifen.activity.ProgressActivity.Task;
import com.welrifen.activity.backup.Backup;
import com.welrifen.activity.backup.BackupPreferenceListener;
import com.welrifen.activity.backup.ExportOpmlPreferenceListener;
import com.welrifen.activity.backup.Restore;
import com.welrifen.activity.backup.RestorePreferenceListener;
import com.welrifen.activity.flurry.FlurryPreferenceActivity;
import com.welrifen.billing.Billing;
import com.welrifen.core.WelriFenUtil;
import com.welrifen.core.RssManager;
import com.welrifen.core.alarm.AlarmRegisterer;
import com.welrifen.core.downloadqueue.DownloadQueue;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.feed.ChannelMaxItemIncreaseSortTrigger;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.sync.CloudKey;
import com.welrifen.sync.FeedSynchronizer;
import com.welrifen.sync.GlobalFeedOptionsSerializer;
import com.welrifen.sync.PojoComparer;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.ApiCompatibility;
import com.welrifen.util.DateUtil;
import com.welrifen.util.Dialogs;
import com.welrifen.util.LOG;
import com.welrifen.util.PreferenceUtil;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Preference screen whose listeners each return true to let the framework store the new value, or
 * false to keep the old one.
 */
public class SettingsEditActivity extends FlurryPreferenceActivity {
    /**
     * User-facing texts shown by the change listeners in onCreate. Keeping them here keeps the
     * listener bodies short.
     */
    private static final String MESSAGE_FEED_UPDATE_INTERVAL_NEVER = "Setting the update interval to Never will disable auto-updates completely, regardless of configured feed update time.";
    private static final String MESSAGE_FEED_UPDATE_INTERVAL_BOOT_WARNING = "Please enable the 'Start on boot' preference if you would like feed updates to occur without manually starting the application each time the device boots.";
    private static final String PREFERENCE_ENABLE_MEDIA_SCAN_CHANGE_MESSAGE = "Changes will not take effect until feeds are updated and the Android media scanner rescans the SD card.  This can be triggered by a reboot or by mounting the SD card as USB.";
    private static final String PREFERENCE_KEEP_SCREEN_ON_WHEN_PLAYING_CHANGE_MESSAGE = "Changes will not take effect until an episode is played.";
    private static final String PREFERENCE_HEADSET_CONNECT_PLAY_AUDIO_MESSAGE = "This feature works only when the application is running.";
    private static final String PREFERENCE_STORAGE_DIRECTORY_MESSAGE = "Any downloaded episodes/images in the old storage directory can be manually moved to the new directory.\n\nChanging this preference requires an application restart, press OK to restart.";
    private static final String PREFERENCE_STORAGE_DIRECTORY_DIRECTORY_DOES_NOT_EXIST = "Directory does not exist.  This must be configured to a directory that exists.";
    private static final String PREFERENCE_PREVENT_SLEEP_DURING_DOWNLOADS = "Changes to this preference take effect when the download queue is empty.";
    private static final String PREFERENCE_UNSUPPORTED_SPEED = "Variable speed is only offically supported at 2.0x or lower.  Using higher values may cause instability.";
    private static final String PREFERENCE_ILLEGAL_VARIABLE_SPEED = "Custom values must be at least 0.6 and not more than 3.0, however values above 2.0 are not offically supported.  You can remove this custom speed by setting it to 0.";
    private static final String PREFERENCE_ILLEGAL_MINIMUM_SPACE = "This must be a number greater than or equal to 0";

    /**
     * Custom speed rules used by the custom speed listener. A value is accepted if it is 0 or lies
     * in [0.6, 3.0], and anything above 2.0 is accepted with a warning. For example, 2.5 passes
     * with a warning and 0.5 is rejected.
     */
    private static final double VARIABLE_SPEED_OFFICIAL_MAX = 2.0;
    private static final double VARIABLE_SPEED_OFFICIAL_MIN = 0.6;
    private static final double VARIABLE_SPEED_UNOFFICIAL_MAX = 3.0;

    /**
     * Assigned in onCreate and read by updateViews, which runs from both onCreate and onResume.
     */
    private Preference preferenceBackup;
    private Preference preferenceRestore;
    private Preference preferenceVacuum;

    /**
     * Request code for the ProgressActivity launched when a cloud key is created. onActivityResult
     * tells it apart from the other request code it handles.
     */
    private static final int RESULT_CREATE_CLOUD_KEY = 0;
    /**
     * Cloud-key controls whose enabled and checked states are recomputed by
     * updatePreferenceDisplay rather than left to the framework.
     */
    private EditTextPreference preferenceCloudKeyUnlock;
    private EditTextPreference preferenceCloudKeyDisplay;
    private CheckBoxPreference preferenceCloudKeyCreate;
    private EditTextPreference preferenceCloudKeyEnter;
    private CheckBoxPreference preferenceCloudKeyUnlink;
    private CheckBoxPreference preferenceChromeCastEnabled;

    /**
     * Snapshot of the global feed options taken in onCreate. onStop compares it with the current
     * options to decide whether to sync and refresh.
     */
    private GlobalFeedOptionsSerializer oldGlobalFeedOptions;
	/**
	 * Created in onCreate and given this activity once every other listener has been attached.
	 */
	private GlobalFeedOptionChangedRefreshFeedsTrigger globalFeedOptionsChangedRefreshTrigger;

    /**
     * Value the stored cloud_key_unlock preference must equal before the cloud-key controls can be
     * enabled. It is compared both when the user types an unlock value and when the display is
     * rebuilt from storage.
     */
    private static final String ITSNOTYOUITSME = "theworldsarecolliding";

	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Wires every listener once. The order matters: snapshot first, then the XML inflation,
		// then the lookups that rely on it.
		super.onCreate(savedInstanceState);

		//Don't proceed if the root activity has to be started instead
		if (WelriFenUtil.forceRootActivity(SettingsEditActivity.this)) {
		    // Returning here leaves every field unassigned, so nothing below runs for this
		    // instance.
		    return;
		}

		globalFeedOptionsChangedRefreshTrigger = new GlobalFeedOptionChangedRefreshFeedsTrigger();

		// Taken before the preferences are inflated or edited, so it reflects the options as they
		// were when the screen opened.
		this.oldGlobalFeedOptions = new GlobalFeedOptionsSerializer(GlobalFeedOptions.getInstance());

        // Every findPreference key used below must exist in this resource. A missing key returns
        // null and the following setter call would throw.
        addPreferencesFromResource(R.xml.preferences);



        //Toast user with feed update message on change
        Preference preferenceUpdateTime = findPreference("channel_refresh_time");
        preferenceUpdateTime.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The new time is passed while the interval is null, so toastNextFeedUpdate reads
                // the interval from storage.
                toastNextFeedUpdate(getBaseContext(), null, (String)newValue);
                return true;
            }
        });

        //Toast user with feed update message on change + disabled/boot warning
        Preference preferenceUpdateInterval = findPreference("channel_refresh_interval_hours");
        preferenceUpdateInterval.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                toastNextFeedUpdate(getBaseContext(), (String)newValue, null);
                String[] values = getResources().getStringArray(R.array.channel_refresh_interval_hours_values);
                // The "never" choice is taken to be the last entry of the values array. Reordering
                // that array would change which value triggers the warning.
                String neverValue = values[values.length-1];
                if(((String)newValue).equals(neverValue)) {
                    Dialogs.showMessage(SettingsEditActivity.this, "Warning", MESSAGE_FEED_UPDATE_INTERVAL_NEVER, false);
                } else if (!PreferenceUtil.getApplicationPreference(SettingsEditActivity.this, "boot_complete_autostart", false)) {
                    Dialogs.showMessage(SettingsEditActivity.this, "Notice", MESSAGE_FEED_UPDATE_INTERVAL_BOOT_WARNING, false);
                }
                return true;
            }
        });

        //Alert user that the pref doesn't take immediate effect
        Preference preferenceEnableMediaScan = findPreference("enable_media_scan");
        preferenceEnableMediaScan.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Dialogs.showMessage(SettingsEditActivity.this, "Media scan", PREFERENCE_ENABLE_MEDIA_SCAN_CHANGE_MESSAGE, false);
                return true;
            }
        });

        Preference preferenceHeadsetConnectPlayAudio = findPreference("media_player_headset_plug_play_audio");
        preferenceHeadsetConnectPlayAudio.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The value arrives as a numeric string, and only "1" shows the notice. A
                // non-numeric string would throw from parseInt, since nothing catches it here.
                int number = Integer.parseInt((String)newValue);
                if(number == 1) {
                    Dialogs.showMessage(SettingsEditActivity.this, "Play Audio on Connect", PREFERENCE_HEADSET_CONNECT_PLAY_AUDIO_MESSAGE, false);
                }
                return true;
            }
        });


        Preference preferenceStorageDirectory = findPreference("storage_directory_key");
        preferenceStorageDirectory.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean handled = false;
                String directory = (String) newValue;
                // An empty string skips the existence check and goes to the restart dialog. A path
                // that does not exist is refused, so the stored directory stays as it was.
                if(directory.length() > 0 && !new File(directory).exists()) {
                    Dialogs.showMessage(SettingsEditActivity.this, "Storage Directory", PREFERENCE_STORAGE_DIRECTORY_DIRECTORY_DOES_NOT_EXIST, false);
                } else {
                    Dialogs.showMessageAndRestart(SettingsEditActivity.this, "Storage Directory", PREFERENCE_STORAGE_DIRECTORY_MESSAGE);
                    // Only this branch lets the new directory be stored, alongside the prompt to
                    // restart.
                    handled = true;
                }
                return handled;
            }
        });

        Preference preferencePreventSleepDuringDownloads = findPreference("prevent_sleep_during_downloads");
        preferencePreventSleepDuringDownloads.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Dialogs.showMessage(SettingsEditActivity.this, "Prevent Sleep", PREFERENCE_PREVENT_SLEEP_DURING_DOWNLOADS, false);
                return true;
            }
        });

        Preference preferenceKeepScreenOnWhilePlaying = findPreference("media_player_keep_screen_on_while_playing");
        preferenceKeepScreenOnWhilePlaying.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Dialogs.showMessage(SettingsEditActivity.this, "Keep screen on", PREFERENCE_KEEP_SCREEN_ON_WHEN_PLAYING_CHANGE_MESSAGE, false);
                return true;
            }
        });

        //Only available on Marshmallow or newer
        CheckBoxPreference preferenceMarshmallowPlayer = (CheckBoxPreference)findPreference("media_player_marshmallow_player_enabled");
        // Usable only on API level 23 or newer. Any toggle stops the current playback before the
        // value is stored.
        preferenceMarshmallowPlayer.setEnabled(ApiCompatibility.isVersionAtLeast(23));
        preferenceMarshmallowPlayer.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                MediaPlayerController.instance().stop();
                return true;
            }
        });

        CheckBoxPreference preferenceVariableSpeedEnabled = (CheckBoxPreference)findPreference("media_player_variable_speed_enabled");

        // When variable speed is forced, the box is shown checked whatever value is stored.
        if(MediaPlayerController.getVariableSpeed().isForceVariableSpeed()) {
            preferenceVariableSpeedEnabled.setChecked(true);
        }
        preferenceVariableSpeedEnabled.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean handled = false;

                //Warn cyanogen user
                if(((Boolean)newValue).booleanValue() && (AndroidUtil.isCyanogen(SettingsEditActivity.this))) {
                    String message = "\n\n! WARNING ! - it looks like you have cyanogen based ROM installed.  Variable speed on CM is NOT recommended.\n\nThere are known incompatibilities:\n-Crashes/hangs at the end of audio playback\n-Notifications cause playback to end prematurely";
                    Dialogs.showMessage(SettingsEditActivity.this, "Variable speed", message, false);
                }

                //Detect if marshmallow and dont handle
                if(ApiCompatibility.isVersionAtLeast(23)) {
                    Toast.makeText(SettingsEditActivity.this, "Variable speed is always enabled for your device, it is Marshmallow or newer", Toast.LENGTH_SHORT).show();
                } else {
                    MediaPlayerController.instance().stop();
                    handled = true;
                }
                return handled;
            }
        });

        Preference preferenceVariableSpeedCustom1 = findPreference("media_player_variable_speed_custom_1");

        //If the user selected a forced variable speed, turn the dependency off as it will be forced regardless
        if(MediaPlayerController.getVariableSpeed().isForceVariableSpeed()) {
            // Clearing the dependency keeps the custom speed field editable even while the
            // variable speed box is unchecked.
            preferenceVariableSpeedCustom1.setDependency(null);
        }

        preferenceVariableSpeedCustom1.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean handled = false;
                try {
                    float value = Float.parseFloat((String)newValue);
                    // Example: "0" is accepted and removes the custom speed, "1.5" is accepted
                    // silently, "3.0" is accepted with the unsupported-speed warning, and "3.1" or
                    // "abc" is refused with the illegal-value dialog.
                    if(value == 0 || (value >= VARIABLE_SPEED_OFFICIAL_MIN && value <= VARIABLE_SPEED_UNOFFICIAL_MAX)) {
                        if(value > VARIABLE_SPEED_OFFICIAL_MAX) {
                            Dialogs.showMessage(SettingsEditActivity.this, "Warning", PREFERENCE_UNSUPPORTED_SPEED, false);
                        }
                        handled = true;
                    } else {
                        Dialogs.showMessage(SettingsEditActivity.this, "Illegal value", PREFERENCE_ILLEGAL_VARIABLE_SPEED, false);
                    }
                } catch(Exception e) {
                    Dialogs.showMessage(SettingsEditActivity.this, "Illegal value", PREFERENCE_ILLEGAL_VARIABLE_SPEED, false);
                }
                return handled;
            }
        });



        Preference preferenceVideoOrientation = findPreference("media_player_video_orientation");
        preferenceVideoOrientation.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Always accepts the choice. The toast is only informational.
                Toast.makeText(SettingsEditActivity.this, "Orientations with (*) only work on Android 2.3 (Gingerbread) or greater", Toast.LENGTH_LONG).show();
                return true;
            }
        });


        //Disabled media_player_variable_speed
        hidePreference("screen_key_audio_player", "media_player_variable_speed");
        //Disabled hide_done_items
        hidePreference("screen_key_global_feed_options", "hide_done_items");
        //Disabled
        hidePreference("screen_key_user_inteface", "feeds_view_key");

        Preference preferenceLockScreen = findPreference("lock_screen_enabled");
        preferenceLockScreen.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Either message is shown, and the change is always accepted.
                if(((Boolean)newValue).booleanValue()) {
                    Dialogs.showMessage(SettingsEditActivity.this, "Lock Screen", "This will take effect the next time an episode is played.", false);
                } else {
                    Dialogs.showMessage(SettingsEditActivity.this, "Bluetooth track info", "Disabling this can prevent bluetooth track info from being displayed on some bluetooth devices.", false);
                }
                return true;
            }
        });

        //Handle block bad values
        Preference preferenceMinimumSpace = findPreference("download_only_minimum_free_space_key");
        preferenceMinimumSpace.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean handled = false;
                try {
                    // Example: "0" and "2.5" are accepted, "-1" is refused, and "abc" is logged by
                    // the catch block and then refused. Every refusal shows the same dialog.
                    float number = Float.parseFloat((String)newValue);
                    if(number >= 0) {
                        handled = true;
                    }
                } catch(Exception e) {
                    LOG.i(SettingsEditActivity.class, "Illegal value: " + newValue.toString());
                }
                if(!handled) {
                    Dialogs.showMessage(SettingsEditActivity.this, "Illegal value", PREFERENCE_ILLEGAL_MINIMUM_SPACE, false);
                }
                return handled;
            }
        });


        preferenceCloudKeyUnlock = (EditTextPreference)findPreference("cloud_key_unlock");
        preferenceCloudKeyDisplay = (EditTextPreference)findPreference("cloud_key");
        preferenceCloudKeyCreate = (CheckBoxPreference)findPreference("cloud_key_create");
        preferenceCloudKeyEnter = (EditTextPreference)findPreference("cloud_key_enter");
        preferenceCloudKeyUnlink = (CheckBoxPreference)findPreference("cloud_key_unlink");
        preferenceChromeCastEnabled = (CheckBoxPreference)findPreference("chromecast_enabled");

        // Captured as final so the key-creation task below can use it from its background method.
        final CloudKey cloudKey = FeedSynchronizer.getInstance().getCloudKey();
        // Sets the initial cloud-key control states from the stored unlock value.
        updatePreferenceDisplayFromPref();

        preferenceCloudKeyUnlock.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returns true in both branches, so whatever was typed is stored. The display is
                // updated immediately from the match result, and later rebuilds read that stored
                // value.
                if(newValue.equals(ITSNOTYOUITSME)){
                    Toast.makeText(SettingsEditActivity.this, "Key has been accepted", Toast.LENGTH_LONG).show();
                    updatePreferenceDisplay(true);
                } else {
                    Toast.makeText(SettingsEditActivity.this, "That is not the correct unlock key", Toast.LENGTH_LONG).show();
                    updatePreferenceDisplay(false);
                }
                return true;
            }
        });


        preferenceCloudKeyCreate.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // The work is handed to ProgressActivity through a static setter before that
                // activity is started for a result. The task generates and stores a key, marks the
                // device linked, and queues a first-time sync of the global options and every
                // current channel.
                ProgressActivity.setTask(new Task(){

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

                });
                startActivityForResult(new Intent(SettingsEditActivity.this, ProgressActivity.class), RESULT_CREATE_CLOUD_KEY);

                // Returning false leaves the checkbox as it was. Its checked state is set by
                // updatePreferenceDisplayFromPref once onActivityResult sees RESULT_OK.
                return false;
            }
        });

        preferenceCloudKeyEnter.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                //Lowercase the entered key
                final String cloudKeyLowered = ((String)newValue).toLowerCase(Locale.getDefault());

                // Verification runs off the UI thread. A null result means verifyKey returned
                // normally, and otherwise the exception text is shown in an error dialog.
                AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                    protected String doInBackground(Void... arg0) {
                        String result = null;
                        try {
                            FeedSynchronizer.getInstance().verifyKey(cloudKeyLowered);
                        } catch(IOException e) {
                            LOG.e(this, "Unabled to verify cloud key", e);
                            result = e.toString();
                        }
                        return result;
                    }
                    protected void onPostExecute(String result) {
                        //Link the device if the key was valid
                        if(result == null) {

                            AsyncTask<Void, Void, String> taskSuccess = new AsyncTask<Void, Void, String>() {
                                protected void onPreExecute() {
                                    super.onPreExecute();

                                    // The settings screen is closed before the deletion work
                                    // starts. The toasts are still raised with this activity as
                                    // their context.
                                    finish();
                                    Toast.makeText(SettingsEditActivity.this, "Your device is being linked, this may take a little while.", Toast.LENGTH_LONG).show();
                                    Toast.makeText(SettingsEditActivity.this, "Deleting existing feeds", Toast.LENGTH_LONG).show();
                                }

                                protected String doInBackground(Void... arg0) {
                                    // The order matters: store the key, stop pending feed fetches,
                                    // empty the download queue, delete every local channel, then
                                    // mark the device linked and sync down from the cloud.
                                    FeedSynchronizer.getInstance().getCloudKey().setKey(cloudKeyLowered);

                                    //No point in fetching the feed, we are going to delete them instead
                                    RssManager.getChannelFetcherThread().clearChannelUpdateQueue();

                                    //No point in downloading the episode, we are going to delete it instead
                                    DownloadQueue.getInstance().removeAll();

                                    //The fetcher thread could still have feeds in the queue when it cleared its update queue,
                                    //so we need to guard against concurrent modification
                                    List<Channel> updateQueue = RssManager.getChannelFetcherThread().getUpdateQueue();
                                    // Deletion holds the lock on the fetcher's update queue so the
                                    // fetcher thread cannot work on that queue while channels are
                                    // being removed.
                                    synchronized(updateQueue){
                                        // The loop runs over a copy of the adapter's channel list,
                                        // not the list itself, while deleteChannel runs. The false
                                        // argument skips a refresh per deletion.
                                        List<Channel> channelsToDelete = new ArrayList<Channel>(RssManager.getChannelListAdapter().getChannels());
                                        for(Channel c : channelsToDelete) {
                                            RssManager.deleteChannel(c, false); //Dont refresh
                                        }
                                    }
                                    FeedSynchronizer.getInstance().setLinked(true);
                                    // Passes the adapter's channel list as it stands after the
                                    // deletions.
                                    FeedSynchronizer.getInstance().syncDownAsync(RssManager.getChannelListAdapter().getChannels());
                                    return null;
                                }

                                protected void onPostExecute(String result) {
                                    super.onPostExecute(result);
                                    Toast.makeText(SettingsEditActivity.this, "Adding feeds from cloud key", Toast.LENGTH_LONG).show();

                                }
                            };
                            taskSuccess.execute();


                        } else {
                            Dialogs.showMessage(SettingsEditActivity.this, "Error", result, false);
                        }
                    }
                };
                task.execute();
                // The lowercased key is saved as soon as the background check starts, whether or
                // not verification later succeeds. Returning false stops the framework from
                // storing the raw, unlowered text itself.
                PreferenceUtil.saveApplicationPreference(SettingsEditActivity.this, "cloud_key_enter", cloudKeyLowered);
                return false;
            }
        });

        preferenceCloudKeyUnlink.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Unlinking only happens after confirmation. OK clears the key, the linked flag,
                // the pending feed changes and the backoff state, then rebuilds the controls.
                // Returning false leaves the checkbox to that rebuild.
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsEditActivity.this)
                .setTitle("Confirm unlink")
                .setMessage("Once this device is unlinked, linking it later to an existing cloud key will require a re-download of all media files.\n\nWould you like to continue.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FeedSynchronizer.getInstance().getCloudKey().setKey(null);
                        FeedSynchronizer.getInstance().setLinked(false);
                        FeedSynchronizer.getInstance().clearPendingFeedChanges();
                        FeedSynchronizer.getInstance().resetExponentialBackoff();
                        updatePreferenceDisplayFromPref();
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                return false;
            }
        });

        preferenceChromeCastEnabled.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is a Boolean, so equals(true) compares it with an autoboxed true. An
                // unauthorized user sees the toast, but the value is still stored because the
                // listener returns true.
                if((newValue.equals(true)) && (!Billing.getInstance().isAuthorized())){
                    Toast.makeText(SettingsEditActivity.this, "Your trial has expired, Chromecast will be enabled by purchasing the full version.", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
        globalFeedOptionsChangedRefreshTrigger.registerGlobalFeedOptionsListeners(this);

        preferenceBackup = findPreference("backup");
        preferenceBackup.setOnPreferenceClickListener(new BackupPreferenceListener(this));

        preferenceRestore = findPreference("restore");
        preferenceRestore.setOnPreferenceClickListener(new RestorePreferenceListener(this));

        preferenceVacuum = findPreference("vacuum");
        preferenceVacuum.setOnPreferenceClickListener(new VacuumPreferenceListener(this));

        // Fills the backup and restore summaries. The fields must be assigned just above first.
        updateViews();

        // Looked up inline because no field needs to keep this preference.
        this.findPreference("export_opml").setOnPreferenceClickListener(new ExportOpmlPreferenceListener(this));

        AndroidUtil.setCacheColorHint(this.getListView());
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Dispatches on the request code. A code that is not listed is ignored.
        switch(requestCode) {
            case RESULT_CREATE_CLOUD_KEY:
                // Only a successful run refreshes the controls and shows the confirmation. A
                // cancelled or failed run changes nothing here.
                if(resultCode == Activity.RESULT_OK) {
                    updatePreferenceDisplayFromPref();

                    AlertDialog.Builder builder = new AlertDialog.Builder(this)
                            .setTitle("New cloud key")
                            .setMessage("Congratulations, your cloud key is ready.\n\nPlease perform step 2 on your other devices that you would like to link to this one.");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                break;
            // Results with this request code carry the file picker's content URI, whose file path
            // is queued as a pending restore. A null intent or data would throw here.
            case 44100121:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = intent.getData();
                    Restore.createPendingRestore(this, com.nononsenseapps.filepicker.Utils.getFileForUri(uri).getPath());
                }
                break;
            default:
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the summaries whenever the screen comes back, so they reflect any backup or
        // restore done meanwhile.
        updateViews();
    }

    /**
     * Updates the summary of the backup/restore items
     */
    public void updateViews() {
        preferenceBackup.setSummary(Backup.getBackupDirectoryText());
        preferenceRestore.setSummary(Backup.getBackupCountText());
    }

    /**
     * Rebuilds the cloud-key controls from storage. A missing unlock value (null default) counts
     * as locked.
     */
    private void updatePreferenceDisplayFromPref() {
        String unlockPref = PreferenceUtil.getApplicationPreference(SettingsEditActivity.this, "cloud_key_unlock", null);
        updatePreferenceDisplay((unlockPref != null && unlockPref.equals(ITSNOTYOUITSME))?true : false);
    }

    /**
     * Truth table: locked gives every control disabled and unchecked. Unlocked with an empty key
     * enables create and enter, with both boxes unchecked. Unlocked with a key gives create
     * checked but disabled, unlink enabled and checked, and enter disabled.
     */
    private void updatePreferenceDisplay(boolean experimentalFeaturesEnabled) {
        final CloudKey cloudKey = FeedSynchronizer.getInstance().getCloudKey();
        // A key counts as present when its string is non-empty. The display title shows the key
        // itself, or a placeholder when there is none.
        boolean cloudKeyExists = (cloudKey.getKey().length() > 0) ? true : false;
        preferenceCloudKeyDisplay.setTitle("Cloud key:  " + ((!cloudKeyExists) ? "[not created]" : cloudKey.getKey()));
        // The key display only shows the key. It is not selectable, so it cannot be edited.
        preferenceCloudKeyDisplay.setSelectable(false);

        preferenceCloudKeyCreate.setEnabled(experimentalFeaturesEnabled && !cloudKeyExists);
        preferenceCloudKeyCreate.setChecked(experimentalFeaturesEnabled && cloudKeyExists);

        preferenceCloudKeyEnter.setEnabled(experimentalFeaturesEnabled && !cloudKeyExists);

        preferenceCloudKeyUnlink.setEnabled(experimentalFeaturesEnabled && cloudKeyExists);
        preferenceCloudKeyUnlink.setChecked(!experimentalFeaturesEnabled || !cloudKeyExists ? false : true);
    }

    /**
     * screenKey must name the screen that directly holds preferenceKey, because removal is done on
     * that screen.
     */
    private void hidePreference(String screenKey, String preferenceKey) {

        PreferenceScreen preferenceScreen = (PreferenceScreen)this.findPreference(screenKey);
        Preference pref = this.findPreference(preferenceKey);
        preferenceScreen.removePreference(pref);
    }

    /**
     * Callers pass exactly one of the two values; the other is null and is read from default
     * shared preferences, falling back to defaults when unset. The interval must parse as an int,
     * and the interval plus the time go to AlarmRegisterer to compute the next run, which is
     * logged and toasted in the same date format.
     */
    private void toastNextFeedUpdate(Context context, String refreshInterval, String refreshTime) {
        SharedPreferences applicationSettings = PreferenceManager.getDefaultSharedPreferences(context);
        //Defaults
        String realRefreshTime = refreshTime;
        if(realRefreshTime == null) {
            realRefreshTime = applicationSettings.getString("channel_refresh_time", "999");
        }
        String refreshIntervalHours = refreshInterval;
        if(refreshIntervalHours == null) {
            refreshIntervalHours = applicationSettings.getString("channel_refresh_interval_hours", "6");
        }

        // For example, an interval change to "12" combines 12 with the stored refresh time, or
        // with the default when no time is stored.
        Calendar nextRefresh = AlarmRegisterer.getNextAlarmTime(Integer.parseInt(refreshIntervalHours), realRefreshTime);
        LOG.i(this, "Next feed update: RefreshTime - " + realRefreshTime + " RefreshInterval - " + refreshIntervalHours + " NextRefresh: " + DateUtil.formatDate(nextRefresh.getTime(), "MM/dd/yyyy h:mm aa"));
        Toast.makeText(context, "Next feed update: " + DateUtil.formatDate(nextRefresh.getTime(), "MM/dd/yyyy h:mm aa"), Toast.LENGTH_LONG).show();
    }
    

    @Override
	protected void onStop() {
        // Runs each time the screen stops, so edits made in this visit are compared with the
        // snapshot taken in onCreate.
        super.onStop();

        //Determine if a refresh should occur
        GlobalFeedOptionsSerializer newGlobalFeedOptions = new GlobalFeedOptionsSerializer(GlobalFeedOptions.getInstance());
        // Called on every stop with the old and new max-items-to-fetch values, whether or not any
        // other option changed.
        ChannelMaxItemIncreaseSortTrigger.triggerSortForIncreasedFetchCount(RssManager.getChannelListAdapter().getChannels(), oldGlobalFeedOptions.getMaxItemsToFetch(), newGlobalFeedOptions.getMaxItemsToFetch());

        // Field-by-field comparison of the two snapshots. Any difference in at least one field
        // counts as a change.
        boolean globalChanged = (PojoComparer.compare(newGlobalFeedOptions, oldGlobalFeedOptions).getNumFieldsDifferent() > 0);

        //Do refresh
        if(globalChanged) {
            LOG.i(this, "Global feed options changed, syncing up changes");
            // The changed global options are queued for sync-up before the channels refresh below.
            FeedSynchronizer.getInstance().addPendingGlobalConfigurationChange(GlobalFeedOptions.getInstance());
        }
        if(globalChanged) {
            // The refresh runs only when a global option changed, and the list view is passed
            // along with it.
            RssManager.refreshChannels(true, getListView());
        }
	}
}
