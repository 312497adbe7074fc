/*
 * Holds the application's shared state in static fields and runs startup, shutdown and the feed,
 * episode and category operations that keep the database, the in-memory adapters, the playlist
 * managers and the sync queue in step. start records the context, applies preference defaults and
 * launches a thread that, under a lock, builds download conditions, reads preferences, opens the
 * database, loads categories and channels, starts the update and download threads, wires list and
 * playlist observers, and finally marks the manager initialized. The channel, item and category
 * methods read dbAdapter and channelListAdapter, which stay null until that thread has loaded
 * them, so they depend on startup having finished. stop takes things down roughly in reverse:
 * download queue, fetcher, synchronizer, service, player, database and log.
 */
package com.welrifen.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welrifen.activity.category.Category;
import com.welrifen.activity.category.CategoryAdapter;
import com.welrifen.activity.configuration.GlobalFeedOptions;
import com.welrifen.activity.inbox.AudioList;
import com.welrifen.activity.inbox.NewsList;
import com.welrifen.activity.inbox.VideoList;
import com.welrifen.activity.playlist.Playlist;
import com.welrifen.activity.playlist.audio.AudioPlaylistManager;
import com.welrifen.activity.playlist.user.UserPlaylist;
import com.welrifen.activity.playlist.video.VideoPlaylistManager;
import com.welrifen.activity.podcast.ChannelFragment;
import com.welrifen.activity.podcast.ChannelListAdapter;
import com.welrifen.activity.podcast.filter.CategoryFeedFilter;
import com.welrifen.activity.podcast.filter.FeedFilter;
import com.welrifen.activity.subscribe.advanced.SampleOpml;
import com.welrifen.activity.tabs.TabContentDisplayOrder;
import com.welrifen.billing.Billing;
import com.welrifen.billing.BillingFactory;
import com.welrifen.core.alarm.AlarmRegisterer;
import com.welrifen.core.downloadqueue.DownloadConditions;
import com.welrifen.core.downloadqueue.DownloadQueue;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.feed.VirtualFeedMigrator;
import com.welrifen.core.feed.facade.FeedListFacade;
import com.welrifen.core.item.Item;
import com.welrifen.core.parsers.RssParser;
import com.welrifen.core.updater.ChannelUpdateThread;
import com.welrifen.mediaplayer.AutoPlayer;
import com.welrifen.mediaplayer.ExternalPlayerState;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.MediaPlayerFactory;
import com.welrifen.mediaplayer.SeekBarChangeListener;
import com.welrifen.mediaplayer.chromecast.ChromeCastMediaPlayer;
import com.welrifen.mediaplayer.headset.HeadsetPlugBroadcastReceiver;
import com.welrifen.mediaplayer.headset.HeadsetPlugLauncher;
import com.welrifen.mediaplayer.headset.HeadsetUnplugBroadcastReceiver;
import com.welrifen.mediaplayer.headset.buttons.HeadsetButtons;
import com.welrifen.mediaplayer.layout.MediaPlayerLayout;
import com.welrifen.mediaplayer.video.VideoPlayer;
import com.welrifen.mediaplayer.video.VideoViewActivity;
import com.welrifen.observers.SimpleEvent;
import com.welrifen.sync.FeedSynchronizer;
import com.welrifen.sync.FeedSyncronizationObserver;
import com.welrifen.themes.Themes;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.ApiCompatibility;
import com.welrifen.util.BatteryState;
import com.welrifen.util.Constants;
import com.welrifen.util.ImageLoaderConfigurator;
import com.welrifen.util.LOG;
import com.welrifen.util.LogEvent;
import com.welrifen.util.OneTimeRunner;
import com.welrifen.util.PreferenceUtil;
import com.welrifen.util.SnackBarUtil;
import com.welrifen.util.http.HttpFileGetterFactory;
import com.welrifen.util.http.IHttpFileGetter;
import com.welrifen.util.notification.WelriFenNotifications;
import com.welrifen.util.notification.NotificationUpdater;
import com.welrifen.util.storage.Storage;
import com.welrifen.widget.WelriFenWidgetProvider;
import com.torvenex.android.applications.welrifen.v1_0.R;
import com.alnolia.stablespeedlib.Mpg123AudioDecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/*-------------------------------------------
 * The RssManager is responsible for managing
 * the state of the entire application.  In
 * addition to representing the overall state
 * of the application, all channel/database
 * "CRUD" operations must go through this class.
 *-------------------------------------------
 */
public class RssManager implements Constants {

    /**
     * Returns null until configureFromPreferences has run, because the field is assigned nowhere
     * else.
     */
    public static AlarmRegisterer getAlarmRegisterer() {
        return alarmRegisterer;
    }

    /**
     * Replaced on every configureFromPreferences call, and each new instance registers the
     * auto-update alarm with the interval and time read at that moment.
     */
    private static AlarmRegisterer alarmRegisterer;
    /**
     * Created when the class loads and never reassigned, so getChannelFetcherThread returns the
     * same object even before start; the thread is only started later, in startThreads.
     */
    private static ChannelUpdateThread channelFetcherThread = new ChannelUpdateThread();
    /**
     * Null until start assigns it. configureFromPreferences, setTheme's callers, the sync setup
     * and stop all read it, so none of them may run before start.
     */
    private static Context appContext = null;
    private static ChannelListAdapter channelListAdapter = null;
    /**
     * Opened by the initialization thread using databaseFilename and closed by stop; it stays null
     * until the open step runs.
     */
    private static RssDbAdapter dbAdapter = null;
    /**
     * Set to true only as the last step of a successful initialization, so isInitialized stays
     * false while the thread is still working. stop does not reset it, so a later start in the
     * same process skips the initialization block and only notifies the started listener.
     */
    private static Boolean initialized = false;
    /**
     * Lock held for the whole initialization run, so concurrent start calls run one after another,
     * and the second one finds initialized already true.
     */
    private static Object initializerSynchronizer = new Object();
    /**
     * startThreads moves this from STARTING to RUNNING, and stop moves it from STOPPING to
     * STOPPED.
     */
    private static States state = States.STOPPED;
    /**
     * Built by the initialization thread before it calls configureFromPreferences, which sets the
     * power, wifi and free-space rules on it; calling configureFromPreferences before that point
     * dereferences null.
     */
    private static DownloadConditions downloadConditions = null;
    /**
     * Created near the end of initialization, so getBatteryState returns null before that.
     */
    private static BatteryState batteryState = null;
    private static boolean refreshChannelsAtStartup = true;
    private static WelriFenService service = null;
    /**
     * Mode handed to the service's foreground notification. The value 1 applies only until
     * configureFromPreferences reads keep_alive, whose default is "2".
     */
    private static int foregroundService = 1;
    /**
     * One-shot callback: the initialization thread invokes it once after running or skipping
     * setup, then clears it.
     */
    private static ServiceStartedListener serviceStartedListener;
    private static boolean enableMediaScan = true;
    /**
     * Passed to RssDbAdapter.open, so a change only matters if it happens before the
     * initialization thread opens the database.
     */
    private static String databaseFilename = "rss";
    private static boolean preventSleepDuringDownloads = false;
    private static boolean feedCaptureEnabled = false;

    private RssManager() {
    }


    public static interface ServiceStartingStatusListener {
        void updated(String status);
    }

    /**
     * onStarted is called on the initialization thread rather than the main thread, so a listener
     * that touches views must post to the UI thread itself.
     */
    public static interface ServiceStartedListener {
        void onStarted();
    }

    /**
     * Lifecycle values reported by getState; only startThreads and stop change them.
     */
    public static enum States {
        STOPPED, STARTING, STOPPING, RUNNING
    }

    public static void setPreventSleepDuringDownloads(boolean preventSleepDuringDownloads) {
        RssManager.preventSleepDuringDownloads = preventSleepDuringDownloads;
    }

    public static boolean isPreventSleepDuringDownloads() {
        return preventSleepDuringDownloads;
    }


    public static void setFeedCaptureEnabled(boolean feedCaptureEnabled) {
        RssManager.feedCaptureEnabled = feedCaptureEnabled;
    }


    public static boolean isFeedCaptureEnabled() {
        return feedCaptureEnabled;
    }


    public static void setDatabaseFilename(String databaseFilename) {
        RssManager.databaseFilename = databaseFilename;
    }

    public static String getDatabaseFilename() {
        return databaseFilename;
    }


    public static boolean isEnableMediaScan() {
        return enableMediaScan;
    }


    public static void setEnableMediaScan(boolean enableMediaScan) {
        RssManager.enableMediaScan = enableMediaScan;
    }


    public static int getForegroundService() {
        return foregroundService;
    }


    /**
     * Stores the mode and pushes it to a running service at once; when no service exists yet,
     * setService applies the stored value once the service arrives.
     */
    public static void setForegroundService(int foregroundService) {
        RssManager.foregroundService = foregroundService;

        if (service != null) {
            service.setForegroundNotification(foregroundService);
        }
    }


    public static WelriFenService getService() {
        return service;
    }


    /**
     * Applies the current foreground mode to the new service, so a mode chosen before the service
     * existed still takes effect.
     */
    public static void setService(WelriFenService service) {
        RssManager.service = service;

        if (service != null) {
            service.setForegroundNotification(foregroundService);
        }
    }


    public static DownloadConditions getDownloadConditions() {
        return downloadConditions;
    }


    /**
     * Reads the flag without taking initializerSynchronizer, so a true result only means the final
     * step of some initialization run has completed.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    public static States getState() {
        return state;
    }

    public static RssDbAdapter getDbAdapter() {
        return dbAdapter;
    }

    public static boolean isRefreshChannelsAtStartup() {
        return refreshChannelsAtStartup;
    }

    public static void setRefreshChannelsAtStartup(boolean refreshChannelsAtStartup) {
        RssManager.refreshChannelsAtStartup = refreshChannelsAtStartup;
    }

    public static ChannelUpdateThread getChannelFetcherThread() {
        return channelFetcherThread;
    }

    public static ChannelListAdapter getChannelListAdapter() {
        return channelListAdapter;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * A listener set after the initialization thread has already passed its listener check is not
     * called by that run.
     */
    public static void setOnServiceStarted(ServiceStartedListener listener) {
        serviceStartedListener = listener;
    }

    public static ServiceStartedListener getOnServiceStarted() {
        return serviceStartedListener;
    }


    /**
     * Only writes the status to the log; no listener receives it.
     */
    private static void logAndUpdateStatus(String status) {
        LOG.i("RssManager", status);
    }


    /**
     * Returns as soon as the initialization thread is launched and the service is set, so callers
     * must not assume the database or adapters are ready; use the started listener or
     * isInitialized for that. startedByHuman only decides whether the media session is activated
     * at the end.
     */
    public static void start(WelriFenService welriFenService, final Context ctx,
                             final boolean startedByHuman) {

        // Assigned before the thread starts so that preConfigureFromPreferences and
        // configureFromPreferences, which both read appContext, see the new context.
        appContext = ctx;

        //  Items use the runtime package name
        Item.setPackageName(ctx.getPackageName());

        //  Some preferences must be known before actually starting WelriFen.
        preConfigureFromPreferences();

        // Runs the slow setup off the caller's thread. The steps form a chain: each later step
        // reads state that an earlier one created, so reordering them can hand null adapters or
        // instances to the later ones.
        Thread initializeThread =
                new Thread() {
                    @Override
                    public void run() {
                        synchronized (initializerSynchronizer) {
                            if (initialized) {
                                LOG.w(RssManager.class, "RssManager already initialized, skipping initialization");
                            } else {
                                // Start time for the total initialization duration logged at the
                                // end.
                                long start = System.currentTimeMillis();
                                ApiCompatibility.logDeviceConfig(ctx);

                                //- configure downloads manager
                                downloadConditions = new DownloadConditions(ctx);

                                logAndUpdateStatus("Configuring Preferences");
                                configureFromPreferences();
                                // Must follow configureFromPreferences, which calls
                                // Storage.initialize before the directory path is requested; the
                                // mkdirs result is ignored.
                                new File(Storage.getWelriFenDirectory()).mkdirs();
                                LOG.open();
                                WelriFenCrashHandler.register();

                                // - setup the MediaPlayerController
                                logAndUpdateStatus("Loading MediaPlayer");
                                // Created before every step that later reaches the controller
                                // through the mpc variable or MediaPlayerController.instance(),
                                // including the playlist wiring and the media session activation.
                                MediaPlayerController mpc = MediaPlayerController.createInstance(ctx);
                                mpc.getListeners().registerListeners(mpc);

                                //- Configure the WelriFen Widget
                                logAndUpdateStatus("Configuring Widget");
                                WelriFenWidgetProvider.registerObservers(ctx);

                                // - load the database
                                logAndUpdateStatus("Opening Database");
                                // The database must be open before the category and channel loads
                                // that follow read from it.
                                dbAdapter = new RssDbAdapter(ctx);
                                dbAdapter.open(getDatabaseFilename());

                                logAndUpdateStatus("Loading Categories");
                                // Categories are installed before configureFromPreferencesPostInit
                                // runs, because its findCategory check searches
                                // CategoryAdapter.getInstance().
                                CategoryAdapter.setInstance(loadCategoriesFromDatabase(ctx, dbAdapter));

                                //- load channels, add them to the global channelListAdapter.
                                logAndUpdateStatus("Loading Feeds");
                                // The global channel list is assigned here; the migrator, the
                                // post-init filter and the count logging all dereference it
                                // afterward.
                                channelListAdapter = loadChannelsFromDatabase(ctx, dbAdapter);

                                logAndUpdateStatus("Migrating virtual feeds to numeric IDs");
                                new VirtualFeedMigrator().migrateVirtualFeeds(ctx, channelListAdapter.getChannels());

                                //- Configure Notifications
                                logAndUpdateStatus("Starting NotificationUpdater");
                                NotificationUpdater.init(ctx);

                                //- Start Threads
                                logAndUpdateStatus("Starting Threads");
                                // Starts the feed fetcher and the download queue with the
                                // conditions configured above, passing state through STARTING to
                                // RUNNING.
                                startThreads(ctx);

                                logAndUpdateStatus("Starting Playlist Managers");
                                // Initializes the audio playlist manager and registers its
                                // observers on the player and download queue. The lines after it
                                // hook the audio, video and news lists to playlist changes, feed
                                // updates and episode downloads so those lists refresh on each
                                // event.
                                AudioPlaylistManager.getInstance().init(ctx);
                                AudioPlaylistManager.getInstance().registerObservers(mpc, DownloadQueue.getInstance());
                                AudioPlaylistManager.getInstance().getPlaylistUpdatedObservers().add(AudioList.getInstance().getUpdateObserver());
                                VideoPlaylistManager.getInstance().getPlaylistUpdateObservers().add(VideoList.getInstance().getUpdateObserver());
                                getChannelFetcherThread().addObserver(NewsList.getInstance().getChannelUpdateObserver());
                                DownloadQueue.getInstance().getDownloadThread().getObservers().add(AudioList.getInstance().getEpisodeDownloadObserver());
                                DownloadQueue.getInstance().getDownloadThread().getObservers().add(VideoList.getInstance().getEpisodeDownloadObserver());

                                logAndUpdateStatus("Loading BatteryState Monitor");
                                batteryState = new BatteryState(ctx);

                                logAndUpdateStatus("Configuring Preferences");
                                // Kept separate from configureFromPreferences because it needs the
                                // loaded channel list and categories, which do not exist when the
                                // first preference pass runs.
                                configureFromPreferencesPostInit();
                                // Rebuilt after the post-init step has chosen the current audio
                                // playlist.
                                AudioPlaylistManager.getInstance().updatePlaylist();

                                VideoPlaylistManager.init(ctx);
                                VideoPlaylistManager.getInstance().updatePlaylist();

                                //- provide a sample opml
                                new SampleOpml().install(ctx);

                                //- check if user purchased the full version
                                Billing.initialize(BillingFactory.getBilling(ctx), null);

                                // Creates the synchronizer that deleteChannel, createChannel and
                                // setConsumed add pending changes to; stop destroys it.
                                FeedSynchronizer.createInstance(RssManager.getContext(), new FeedSyncronizationObserver(ctx, RssManager.getDbAdapter()));

                                // The runnable goes through the runner keyed one_time_set_pinned,
                                // and it queues a refresh of every feed with no snack bar.
                                OneTimeRunner oneTimeRunner = new OneTimeRunner(ctx, "one_time_set_pinned");
                                oneTimeRunner.run(new OneTimeRunner.OneTimeRunnable() {

                                    @Override
                                    public void run() {
                                        LOG.i(this, "Setting pinned episodes");
                                        // showToast is false, so the null snack-bar parent is
                                        // never used; the refresh is queued only if billing
                                        // reports the user as authorized.
                                        RssManager.refreshChannels(false, null);
                                    }

                                });

                                Receivers.getInstance().registerOnHandler(getContext());

                                //- register for all observer events
                                WelriFenObservers.getInstance().registerObservers();

                                AndroidUtil.logPackageInfo(getContext());

                                ImageLoaderConfigurator.initialize(getContext());
                                mpc.initializeCurrentItemTracker();

                                logFeedAndEpisodeCount();

                                // Only a start triggered by the user activates the media session.
                                if (startedByHuman) {
                                    MediaPlayerController.instance().getMediaSessionAdapter().setMediaSessionActive(ctx);
                                }

                                LOG.i("RssManager", "WelriFen Initialized - " + (System.currentTimeMillis() - start) + "ms");

                                // Set last. If any earlier step throws, the exception leaves run,
                                // so initialized stays false and the listener below is not called.
                                initialized = true;
                            }

                            // Runs whether setup happened now or was skipped. The listener is then
                            // cleared so it fires only once.
                            if (serviceStartedListener != null) {
                                serviceStartedListener.onStarted();
                                serviceStartedListener = null;
                            }

                        }
                    }

                    // Sums the item counts of all channels; for example, three feeds holding 10, 0
                    // and 5 items log 3 feeds and 15 episodes.
                    private void logFeedAndEpisodeCount() {
                        LOG.i(RssManager.class, "Number of feeds: " + getChannelListAdapter().getCount());
                        int episodeCount = 0;
                        for (Channel f : getChannelListAdapter().getChannels()) {
                            episodeCount = episodeCount + f.getItems().size();
                        }
                        LOG.i(RssManager.class, "Number of episodes: " + episodeCount);
                    }
                };

        initializeThread.start();

        // Runs on the caller's thread, usually before initialization finishes, so the service
        // first gets the mode set at that time and gets keep_alive later, when
        // configureFromPreferences calls setForegroundService.
        setService(welriFenService);
    }


    /**
     * With readAgain false, Android applies the XML defaults only on the first run and keeps any
     * values already stored.
     */
    private static void preConfigureFromPreferences() {

        //  Initialize preferences with default values
        PreferenceManager.setDefaultValues(appContext, R.xml.preferences, false);

    }


    /**
     * Reads the default shared preferences and pushes each value into the static setting of the
     * component that uses it; it can be called again to reapply changed preferences. It needs
     * appContext and downloadConditions to be set. Numeric values are stored as strings; only the
     * free-space value has a fallback, so any other non-numeric value throws and stops the
     * remaining settings.
     */
    public static void configureFromPreferences() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        // GlobalFeedOptions and Storage are set up first; start depends on Storage being
        // initialized here before it creates the app directory.
        GlobalFeedOptions.createInstance(appContext);

        Storage.initialize(appContext);

        setRefreshChannelsAtStartup(prefs.getBoolean("channel_refresh_on_startup", true));

        //- Configure power requirements for download service
        getDownloadConditions().setOnlyOnPower(prefs.getBoolean("download_only_when_power_connected", false));

        //- Configure wifi requirements for download service
        getDownloadConditions().setOnlyOnWifi(prefs.getBoolean("download_only_wifi", false));

        //- Configure wifi requirements for update service
        getChannelFetcherThread().getChannelUpdateConditions().setOnlyOnWifi(prefs.getBoolean("update_only_wifi", false));

        //- Configure minimum memory requirements, default to 100mb free
        String onlyMinimumFreeSpaceMB = prefs.getString("download_only_minimum_free_space_key", "100");

        //  Fall back to 100 if the stored value isn't a number
        try {
            // For example, a stored "250" sets 250 MB; a stored "abc" throws, so the preference is
            // rewritten to "100" and 100 MB is applied.
            getDownloadConditions().setMinimumFreeMB(Integer.parseInt(onlyMinimumFreeSpaceMB));
        } catch (Exception e) {
            PreferenceUtil.saveApplicationPreference(appContext, "download_only_minimum_free_space_key", "100");
            getDownloadConditions().setMinimumFreeMB(Integer.parseInt("100"));
        }

        //  Configure media player skip length
        String mediaPlayerSkipSecondsString = prefs.getString("media_player_skip_seconds", "10");
        MediaPlayerController.setMediaPlayerSkipSeconds(Integer.parseInt(mediaPlayerSkipSecondsString));

        //  Configure media player rewind length
        String mediaPlayerRewindSecondsString = prefs.getString("media_player_rewind_seconds", mediaPlayerSkipSecondsString);
        // The rewind default is the skip value, so with skip stored as "30" and no rewind stored,
        // rewind is also 30 seconds.
        MediaPlayerController.setMediaPlayerRewindSeconds(Integer.parseInt(mediaPlayerRewindSecondsString));

        //  Option to enable the marshmallow media player.
        MediaPlayerFactory.setMarshmallowPlayerEnabled(prefs.getBoolean("media_player_marshmallow_player_enabled", false));

        //  Configure built-in or Android video player
        String videoPlayerString = prefs.getString("media_player_video_player", "999");
        // Values such as "999" and "-1" are passed through as stored; their meaning belongs to the
        // receiving classes.
        VideoPlayer.setVideoPlayer(Integer.parseInt(videoPlayerString));

        //  Configure screen orientation when playing video
        String videoOrientationString = prefs.getString("media_player_video_orientation", "-1");
        VideoViewActivity.setOrientation(Integer.parseInt(videoOrientationString));

        //  Configure built-in or Android media player
        String audioPlayerString = prefs.getString("media_player_audio_player", "0");
        MediaPlayerController.setAudioPlayer(Integer.parseInt(audioPlayerString));

        //- Configure listener to pause when headset is unplugged
        HeadsetUnplugBroadcastReceiver.setEnabled(prefs.getBoolean("media_player_pause_on_headset_unplug", false));

        //  Configure screen launched when a headset is plugged in
        String launchScreenString = prefs.getString("media_player_headset_plug_launch_screen", "999");
        HeadsetPlugLauncher.setConfiguredLaunchScreen(Integer.parseInt(launchScreenString));

        //  Configure audio playback when a headset is plugged in
        String playAudioOnHeadsetConnect = prefs.getString("media_player_headset_plug_play_audio", "0");
        HeadsetPlugBroadcastReceiver.setHeadsetPlugPlayAudio(Integer.parseInt(playAudioOnHeadsetConnect));

        //- Configure listener to pause when battery is disconnected
        String mediaPlayerEnabledLevel = prefs.getString("media_player_pause_on_power_disconnect", "0");
        BatteryChangedBroadcastReceiver.setEnabledLevel(Integer.parseInt(mediaPlayerEnabledLevel));

        //  Configure variable speed
        boolean mediaPlayerVariableSpeedEnabled = prefs.getBoolean("media_player_variable_speed_enabled", true);
        MediaPlayerController.getVariableSpeed().setVariableSpeedEnabled(mediaPlayerVariableSpeedEnabled);

        //  Configure media player speed
        String mediaPlayerVariableSpeed = prefs.getString("media_player_variable_speed", "1");
        // Parsed as a float, so the default "1" gives a speed of 1.0.
        MediaPlayerController.getVariableSpeed().setSpeed(Float.parseFloat(mediaPlayerVariableSpeed));

        //  Configure media player custom speed 1
        String mediaPlayerVariableSpeedCustom1 = prefs.getString("media_player_variable_speed_custom_1", String.valueOf(0f));
        // The default string is String.valueOf(0f), which is "0.0", so custom speed 1 starts at
        // 0.0.
        MediaPlayerController.getVariableSpeed().setVariableSpeedCustom1(Float.parseFloat(mediaPlayerVariableSpeedCustom1));

        //  Configure what WelriFen does after returning from external player
        String actionAfterExternalPlayerReturn = prefs.getString("media_player_action_after_external_player_return", "-1");
        ExternalPlayerState.getInstance().setActionAfterExternalPlayerReturn(Integer.parseInt(actionAfterExternalPlayerReturn));

        //  Configure seekbar behavior
        String seekbarBehaviorString = prefs.getString("media_player_seekbar_behavior", "0");
        SeekBarChangeListener.setSeekBarBehavior(Integer.parseInt(seekbarBehaviorString));

        //  Configure keep screen on behavior
        String keepScreenOnWhilePlaying = prefs.getString("media_player_keep_screen_on_while_playing", "999");
        MediaPlayerController.setKeepScreenOnWhilePlaying(Integer.parseInt(keepScreenOnWhilePlaying));

        // These keys are read from string resources rather than literals, so changing a resource
        // string changes which stored key is read.
        boolean notificationDownloadSuccess = prefs.getBoolean(appContext.getResources().getText(R.string.notification_download_success).toString(), true);
        WelriFenNotifications.setNotificationOnDownloadSuccess(notificationDownloadSuccess);

        boolean notificationDownloadFailure = prefs.getBoolean(appContext.getResources().getText(R.string.notification_download_failure).toString(), true);
        WelriFenNotifications.setNotificationOnDownloadFailure(notificationDownloadFailure);

        boolean notificationAudioFocusIsLost = prefs.getBoolean(appContext.getResources().getText(R.string.notification_audio_focus_is_lost).toString(), false);
        WelriFenNotifications.setNotificationWhenAudioFocusIsLost(notificationAudioFocusIsLost);

        boolean notificationKeepAfterPause = prefs.getBoolean(appContext.getResources().getText(R.string.notification_keep_after_pause).toString(), true);
        WelriFenNotifications.setKeepAfterPause(notificationKeepAfterPause);

        boolean notificationOnAutoplayPlaylistEmpty = prefs.getBoolean(appContext.getResources().getText(R.string.notification_autoplay_playlist_is_empty).toString(), true);
        AutoPlayer.setNotificationOnAutoplayPlaylistEmpty(notificationOnAutoplayPlaylistEmpty);

        String foregroundService = prefs.getString("keep_alive", "2");
        // Pushed to the running service at once, if there is one.
        setForegroundService(Integer.parseInt(foregroundService));

        setEnableMediaScan(prefs.getBoolean("enable_media_scan", true));

        //  Update alarm
        String refreshInterval = prefs.getString("channel_refresh_interval_hours", "6");
        String refreshTime = prefs.getString("channel_refresh_time", "12:00");
        // A new registerer replaces the previous one and registers the alarm again, so preference
        // changes reach the schedule when this method is rerun.
        alarmRegisterer = new AlarmRegisterer(appContext, Integer.parseInt(refreshInterval), refreshTime);
        alarmRegisterer.registerForAutoUpdateAlarm();

        HttpFileGetterFactory.setUserAgent(prefs.getString("preference_user_agent_key", ""));

        boolean flurryTracking = prefs.getBoolean("preference_flurry_tracking", true);
        Flurry.setEnabled(appContext, flurryTracking);

        ChannelFragment.setJumpToOldestUnread(prefs.getBoolean("news_items_jump_to_oldest_unread", false));

        //  Prevent sleep during downloads
        setPreventSleepDuringDownloads(prefs.getBoolean("prevent_sleep_during_downloads", false));

        //  Theme file
        setTheme(appContext);

        // Only stores the flag; readers go through isFeedCaptureEnabled.
        setFeedCaptureEnabled(prefs.getBoolean("feed_capture_enabled", false));

        String itemDisplayOrderString = prefs.getString("item_display_order_key", "0");
        TabContentDisplayOrder.setDisplayOrder(appContext, Integer.parseInt(itemDisplayOrderString));

        FeedListFacade.configure(appContext);

        //  settings the user doesn't control are stored in a custom file
        SharedPreferences customSettings = appContext.getSharedPreferences("DOGG_CATCHER_PREFERENCES", 0);

        String currentMediaLayout = customSettings.getString("current_media_layout", "0");
        MediaPlayerLayout.setCurrentMediaLayout(Integer.parseInt(currentMediaLayout));

        //- Autoplay current playlist, falling back to the legacy setting
        boolean legacyMediaPlayerAutoEnabled = customSettings.getBoolean("MEDIA_PLAYER.AUTO_ENABLED", true);
        // auto_play wins when it is stored; otherwise the legacy flag from the custom file,
        // default true, is used. For example, with no auto_play and the legacy flag false,
        // autoplay is off.
        MediaPlayerController.setAutoPlay(prefs.getBoolean("auto_play", legacyMediaPlayerAutoEnabled));

        HeadsetButtons.instance().loadButtonHandlers(appContext);

        WelriFenWidgetProvider.configureWidget(appContext);

        ChromeCastMediaPlayer.setEnabled(prefs.getBoolean("chromecast_enabled", false));

        // Always set to false, whatever the preferences say.
        HttpFileGetterFactory.setUseLegacyHttp(false);
    }

    /**
     * Reads only the theme key, so it can be called with any context independently of the full
     * configuration pass.
     */
    public static void setTheme(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String theme = prefs.getString("theme_key", "1");

        Themes.Config.configureTheme(Integer.parseInt(theme));

    }


    /**
     * Restores the feed filter and the current audio and video playlists. It needs the channel
     * list and categories loaded, and each ID is read with Integer.parseInt, so a non-numeric or
     * out-of-int-range value throws.
     */
    private static void configureFromPreferencesPostInit() {
        //  settings the user doesn't control are stored in a custom file
        SharedPreferences customSettings = appContext.getSharedPreferences("DOGG_CATCHER_PREFERENCES", 0);

        //- Set current Feed Filter
        String currentFeedFilterString = customSettings.getString("current_feed_filter", "0");
        // The stored filter ID is applied to the channel list adapter, so the feed list comes back
        // with the same filter.
        getChannelListAdapter().applyFilter(Integer.parseInt(currentFeedFilterString));

        //- Set current Playlist
        String currentPlaylistString = customSettings.getString("current_playlist_v2", "0");
        long currentPlayist = Integer.parseInt(currentPlaylistString);
        // A category playlist whose category no longer exists falls back to playlist 0; for
        // example, a stored ID of a deleted category makes findCategory log a warning and return
        // null, and 0 is set instead. Both branches set a playlist and differ only in the ID.
        if (Playlist.isCategoryPlaylist(currentPlayist) && findCategory(currentPlayist) == null) {
            LOG.w(RssManager.class, "Unable to load category with ID " + currentPlayist + ", loading default audio playist");
            currentPlayist = 0;
            AudioPlaylistManager.getInstance().setCurrentPlaylist(currentPlayist);
        } else {
            AudioPlaylistManager.getInstance().setCurrentPlaylist(currentPlayist);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // The video playlist comes from the default preferences, not the custom file, with a
        // default of "5".
        String currentVideoPlaylistString = prefs.getString("current_video_playlist", "5");
        long currentVideoPlayist = Integer.parseInt(currentVideoPlaylistString);
        VideoPlaylistManager.getInstance().setCurrentPlaylist(currentVideoPlayist);
    }


    /**
     * Static synchronized, so it shares the class monitor with stop, and starting and stopping
     * threads cannot interleave.
     */
    private synchronized static void startThreads(Context ctx) {
        state = States.STARTING;

        //- Start the RSS updater
        if (channelFetcherThread == null || !channelFetcherThread.isAlive()) {
            // The fetcher is started only when it is not already alive, so a repeated call does
            // not start it twice.
            channelFetcherThread.start(ctx);
        }

        //- Start the Download Queue
        DownloadQueue dq = DownloadQueue.getInstance();
        // The download queue is started on every call, with the shared download conditions.
        dq.start(ctx, downloadConditions);

        state = States.RUNNING;
    }

    //-------------------------------------------
    // Stops all threads and closes the database
    //-------------------------------------------
    public synchronized static void stop() {
        // The state reads STOPPING for the whole shutdown and STOPPED only after the decoder
        // cleanup at the end.
        state = States.STOPPING;

        LOG.w("RssManager", "Stopping threads");

        //- Stop the Download Queue
        try {
            // Failures while stopping the download queue and the fetcher are swallowed so shutdown
            // continues to the synchronizer, service, player and database.
            DownloadQueue dq = DownloadQueue.getInstance();
            dq.stop();
        } catch (Exception e) {
        }

        try {
            channelFetcherThread.stopIt();
        } catch (Exception e) {
        }

        LOG.w("RssManager", "Stopping feed synchronizer");
        FeedSynchronizer.destroyInstance();

        LOG.w("RssManager", "Stopping service");
        // An explicit intent for the service class stops the running service.
        Intent i = new Intent(appContext, WelriFenService.class);
        appContext.stopService(i);

        LOG.w("RssManager", "Stopping mediaplayer");
        try {
            // Unlike the earlier steps, player failures are logged before shutdown continues.
            MediaPlayerController.instance().stop();
        } catch (Exception e) {
            LOG.e(RssManager.class, e.toString());
        }

        LOG.w("RssManager", "Stopping database");
        // Requires that start has opened the database; if stop runs before that, dbAdapter is
        // still null.
        dbAdapter.close();

        LOG.close();

        Mpg123AudioDecoder.cleanupDecoder();


        state = States.STOPPED;
    }


    /*-------------------------------------------
     * Notifies the channel list adapter on the
     * main thread when flag 1 is set
     *-------------------------------------------
     */
    public static void notifyAdapters(int adapterCodes) {
        // Tests bit 1 only: codes 1 and 3 notify the channel list adapter, while 2 does nothing
        // here. The notification is also skipped while the adapter is still null.
        if ((adapterCodes & 1) > 0) {
            if (channelListAdapter != null) {
                AndroidUtil.notifyAdapterOnMainThread(channelListAdapter);
            }
        }
    }


    /*-------------------------------------------
     * Delete channel
     *-------------------------------------------
     */
    public static Channel deleteChannel(Channel channel, boolean addPendingSync) {
        // A channel still in the fetch queue is refused with a toast and returned untouched.
        // Otherwise its files, image and queued downloads are removed, it leaves the adapter and
        // database, the matching playlist is rebuilt, and a pending delete is recorded for sync if
        // requested. The same object is returned in both cases, so the return value does not show
        // whether the deletion happened.
        LOG.i("RssManager", "Deleting channel " + channel.getTitleOrNickname());

        if (isChannelQueued(channel)) {
            // Like the other Toast calls here, this needs a thread with a Looper.
            Toast.makeText(appContext, "Cannot delete when feeds are updating, please try again when the feed update is complete.", Toast.LENGTH_LONG).show();
        } else {

            // Virtual channels keep their enclosures; only the image is deleted for them.
            if (channel.isVirtual() == false) {
                channel.deleteEnclosures();
            }

            channel.getImage().deleteImage();

            // remove any enclosures from the queue
            for (Item i : channel.getItems()) {
                // Each of the channel's items is removed from the download queue, so no download
                // for a deleted feed remains queued.
                DownloadQueue.getInstance().remove(i, false);
            }

            getChannelListAdapter().removeChannel(channel);
            getChannelListAdapter().onChanged();

            // The database rows and category links are deleted after the channel has left the
            // in-memory list.
            getDbAdapter().deleteChannel(channel);
            getDbAdapter().deleteChannelCategories(channel);

            // Runs after the channel has left both the adapter and the database.
            updatePlaylists(channel);

            if (addPendingSync) {
                FeedSynchronizer.getInstance().addPendingFeedDelete(channel);
            }
        }

        return channel;
    }


    /**
     * Audio feeds rebuild the audio playlist and video feeds rebuild the video playlist; any other
     * guessed type, such as news, rebuilds neither.
     */
    private static void updatePlaylists(Channel channel) {
        Item.ItemTypes channelMediaType = channel.guessMediaType();
        if (channel.guessMediaType() == Item.ItemTypes.AUDIO) {
            AudioPlaylistManager.getInstance().updatePlaylist();
        } else if (channelMediaType == Item.ItemTypes.VIDEO) {
            VideoPlaylistManager.getInstance().updatePlaylist();
        }
    }

    /*-------------------------------------------
     * Returns TRUE if a channel is in the
     * channel fetcher thread's update queue
     *-------------------------------------------
     */
    public static boolean isChannelQueued(Channel channel) {
        // True while the channel is in the fetcher's update queue, which deleteChannel uses to
        // refuse deletion.
        return getChannelFetcherThread().getUpdateQueue().contains(channel);
    }


    /*-------------------------------------------
     * Create a new channel in this WelriFen
     * instance
     *-------------------------------------------
     */
    public static boolean createChannel(Channel channel, Context context, boolean showToast, boolean syncEvent) {
        // Checks happen in this order: the trial limit first, then a duplicate URL. For example,
        // an unauthorized user with 9 feeds may add a tenth, but with 10 feeds the next one is
        // refused even if its URL is new. Only the final branch returns true.
        boolean created = false;

        if (!Billing.getInstance().isAuthorized() && getChannelListAdapter().getChannels().size() >= 10) {
            Toast.makeText(context, "Your trial has expired, adding more than 10 feeds will be enabled by purchasing the full version.", Toast.LENGTH_LONG).show();
        } else if (channelExists(context, channel.getUrl())) {
            if (showToast) {
                Toast.makeText(context, "Did not create feed, it already exists.  If you do not see the feed in your feed list, it's possible that you have the feed filter turned on.", Toast.LENGTH_LONG).show();
            }

        } else {
            //- Add the channel to the channel list adapter before refreshing.
            getChannelListAdapter().add(channel);

            // The channel reaches the adapter first, then the database, then the refresh queue.
            getDbAdapter().createChannel(channel);
            getChannelListAdapter().onChanged();

            // Passing false keeps any stored last-modified value.
            refreshChannel(channel, false);

            // Channels created with syncEvent true skip setJustCreated and are not added as a
            // pending feed change.
            if (syncEvent == false) {
                channel.setJustCreated();
                FeedSynchronizer.getInstance().addPendingFeedChange(channel, true);
            }

            if (showToast) {
                Toast.makeText(RssManager.getContext(), "Feed has been added to your feed list", Toast.LENGTH_SHORT).show();
            }

            // Marked QUEUED right after its refresh has been queued.
            channel.setDiagnosisState(Channel.DiagnosisState.QUEUED);

            created = true;
        }

        return created;
    }

    /**
     * Compares URLs by exact, case-sensitive string equality. A null url returns true with a
     * toast, but only once the loop reaches a channel with a non-null URL; with an empty list, or
     * only null-URL channels, it returns false.
     */
    public static boolean channelExists(Context context, String url) {
        for (Channel c : getChannelListAdapter().getChannels()) {
            if (c.getUrl() == null) {
                LOG.w(RssManager.class, "One of the subscribed feeds has a null URL");
            } else if (url == null) {
                LOG.w(RssManager.class, "Cannot add feed, URL is null");
                Toast.makeText(context, "Feed has no URL", Toast.LENGTH_LONG).show();

                return true;
            } else {
                if (c.getUrl().equals(url)) {
                    return true;
                }
            }
        }

        return false;
    }

    /*-------------------------------------------
     * Fetches a feed's RSS and returns the
     * parsed channel
     *
     * Throws an exception if the rss file cannot
     * be accessed or cannot be parsed.
     *-------------------------------------------
     */
    public static Channel fetchChannel(Channel channel) throws Exception {
        // The whole response is buffered in memory before parsing.
        IHttpFileGetter rssGetter = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            // A malformed URL throws here and is wrapped by the catch below like any other fetch
            // failure.
            rssGetter = HttpFileGetterFactory.createInstance(null, 0, new URL(channel.getUrl()));
            rssGetter.setUsername(channel.getUsername());
            rssGetter.setPassword(channel.getPassword());
            boolean gotRssFile = rssGetter.writeToStream(baos);

            if (gotRssFile == false) {
                // The catch below wraps this too, so the caller sees a message like "RSS URL
                // doesn't seem valid: Cannot connect to: " followed by the URL.
                throw new Exception("Cannot connect to: " + channel.getUrl());
            }
        } catch (Exception e) {
            LOG.e(RssManager.class, "fetching channel", e);
            throw new Exception("RSS URL doesn't seem valid: " + e.getMessage());
        }


        // The parser is limited to the channel's configured item count.
        RssParser rssParser = new RssParser();
        rssParser.setMaxItemsToFetch(channel.getMaxItemsToFetch());
        try {
            // Returns the parser's result; this method reads the argument but does not update it.
            channel = rssParser.parse(baos.toByteArray());
            return channel;
        } catch (Exception e) {
            throw new Exception("URL is valid, but it doesn't look like a valid RSS feed:  " + e.toString());
        }
    }

    /*-------------------------------------------
     * Set the 'consumed' state of a channel and all of it's items
     *-------------------------------------------
     */
    public static void setConsumed(Channel chan, Item.ConsumedStates consumedState) {
        // Items already in the target state are skipped, each changed item is queued for sync, and
        // the content observers receive one event after the loop instead of one per item.
        for (Item item : chan.getItems().getClone()) {
            if (item.getConsumedState() != consumedState) {
                setConsumed(item, consumedState, true);
            }
        }

        chan.getContentsChangedObservers().notifyObserversWithHandler(new SimpleEvent());
    }


    /*-------------------------------------------
     * Set the 'consumed' state of a single item
     *-------------------------------------------
     */
    public static void setConsumed(Item item, Item.ConsumedStates consumedState, boolean addToSyncQueue) {

        Item.ConsumedStates originalState = item.getConsumedState();

        item.setConsumedState(consumedState);

        // Marking DONE clears the manual-download flag and deletes a partial download.
        if (consumedState == Item.ConsumedStates.DONE) {
            item.setManuallyDownloaded(false);

            if (item.getState() == Item.States.PARTIAL) {
                item.deleteEnclosure("Episode flagged as done, deleting partial download");
            }
        }

        //  write the item back to the database
        getDbAdapter().updateItem(item);

        Item nextAutoplayItem = AudioPlaylistManager.getInstance().getNextItem();
        // Compares by reference with the item the audio playlist would play next.
        if (nextAutoplayItem != null && nextAutoplayItem == item && consumedState == Item.ConsumedStates.DONE) {
            AudioPlaylistManager.getInstance().rememberNextItem(MediaPlayerController.instance().getCurrentItem());
        }

        if (changeAffectsPlaylist(originalState, consumedState)) {
            Item.ItemTypes type = item.getType();
            if (type == Item.ItemTypes.AUDIO) {
                AudioPlaylistManager.getInstance().updatePlaylist();
            } else if (type == Item.ItemTypes.NEWS) {
                NewsList.getInstance().refreshAdapter();
            } else if (type == Item.ItemTypes.VIDEO || type == Item.ItemTypes.YOUTUBE) {
                VideoPlaylistManager.getInstance().updatePlaylist();
            }

            getChannelListAdapter().onChanged();

        }

        if (addToSyncQueue) {
            FeedSynchronizer.getInstance().addPendingEpisodeChange(item);
        }
    }


    /**
     * Equal states return false, and so does NEW to IN_PROGRESS or back. Every other change
     * returns true; for example, IN_PROGRESS to DONE affects the playlist. originalState must not
     * be null, since equals is called on it.
     */
    protected static boolean changeAffectsPlaylist(Item.ConsumedStates originalState, Item.ConsumedStates consumedState) {
        //- do we have a significant change in state
        if (originalState.equals(consumedState) == false) {
            //- switching between "new" and "in progress" doesn't count as a change
            if (originalState == Item.ConsumedStates.IN_PROGRESS && consumedState == Item.ConsumedStates.NEW) {
                return false;
            } else if (originalState == Item.ConsumedStates.NEW && consumedState == Item.ConsumedStates.IN_PROGRESS) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


    public static BatteryState getBatteryState() {
        return batteryState;
    }


    /**
     * The channel is removed and reinserted at the index in the shortened list, then every channel
     * is renumbered from zero, saved and returned, not only the moved one. For example, [A,B,C]
     * with C moved to 0 becomes [C,A,B] with positions 0,1,2. A channel not in the list is simply
     * inserted. The index must fall within the list after removal.
     */
    public static List<Channel> moveToPosition(Channel channelToMove, int indexToMoveTo) {
        List<Channel> channelsChanged = new ArrayList<>();

        LogEvent logEvent = new LogEvent(RssManager.class, "Moving feed");

        logEvent.append("removing feed");
        channelListAdapter.getChannels().remove(channelToMove);

        logEvent.append("inserting feed");
        channelListAdapter.getChannels().insertElementAt(channelToMove, indexToMoveTo);

        logEvent.append("setting sort order");
        for (int i = 0; i < channelListAdapter.getChannels().size(); i++) {
            Channel channel = channelListAdapter.getChannels().elementAt(i);
            channel.setSortPosition(i);
            // Saving each channel also resaves any user playlist holding its episodes.
            updateChannel(channel, false);
            channelsChanged.add(channel);
        }

        logEvent.append("notifying listeners/adapters");
        getChannelListAdapter().onChanged();
        logEvent.finish();

        return channelsChanged;
    }


    /**
     * The channel is written to the database, and then the user playlists that contain its
     * episodes are saved.
     */
    public static void updateChannel(Channel channel, boolean updateImageInfoFromEpisode) {
        getDbAdapter().updateChannel(channel, updateImageInfoFromEpisode);
        saveUserPlaylist(channel);

    }

    /*-------------------------------------------
     * Loop through user playlists - if any
     * have any of the episodes in this feed
     * in the playlist, save
     *-------------------------------------------
     */
    private static void saveUserPlaylist(Channel channel) {
        // Each user playlist is saved at most once; the inner loop stops at its first episode that
        // belongs to the channel.
        List<UserPlaylist> userPlaylists = AudioPlaylistManager.getInstance().getUserPlaylists().list();

        for (UserPlaylist userPlaylist : userPlaylists) {
            for (Item item : userPlaylist.getItemsUnmodifiable()) {
                if (channel.getItems().contains(item)) {
                    userPlaylist.savePlaylistToDatabase();
                    break;
                }
            }
        }
    }


    /**
     * Builds a fresh adapter filled from the database; the global adapter is not touched here.
     */
    public static ChannelListAdapter loadChannelsFromDatabase(Context context, RssDbAdapter dbAdapter) {
        ChannelListAdapter ada = new ChannelListAdapter();
        dbAdapter.fetchChannels(ada);
        return ada;
    }


    /**
     * Categories are sorted after loading, so the adapter starts in sorted order.
     */
    protected static CategoryAdapter loadCategoriesFromDatabase(Context context, RssDbAdapter dbAdapter) {
        CategoryAdapter ada = new CategoryAdapter(context);
        dbAdapter.fetchCategories(ada);
        ada.sort();
        return ada;
    }


    /**
     * All channels are queued only when billing reports the user as authorized; otherwise nothing
     * is queued. Either snack bar appears only when showToast is true.
     */
    public static void refreshChannels(boolean showToast, ViewGroup snackBarParent) {
        if (Billing.getInstance().isAuthorized()) {
            getChannelFetcherThread().addToQueue(channelListAdapter.getChannels());
            if (showToast) {
                SnackBarUtil.show(null, snackBarParent, "Updating Feeds");
            }
        } else {
            if (showToast) {
                SnackBarUtil.show(null, snackBarParent, "Your trial has expired, refreshing all feeds will be enabled by purchasing the full version.");
            }
        }

    }


    /**
     * Unlike refreshChannels, there is no billing check here. The channel's last-modified value is
     * reset first when requested.
     */
    public static void refreshChannel(Channel channel, boolean removeLastModified) {
        if (removeLastModified == true) {
            channel.resetLastModified();
        }
        getChannelFetcherThread().addToQueue(channel);
    }


    /**
     * True while either the feed fetcher or the download thread reports being busy.
     */
    public static boolean isBusy() {
        return getChannelFetcherThread().isBusy() || DownloadQueue.getInstance().isDownloadThreadBusy();
    }

    /**
     * Written to the database first, then added to the adapter, which is re-sorted and notified.
     */
    public static void createCategory(Category category, Context context) {
        getDbAdapter().createCategory(category);
        CategoryAdapter.getInstance().add(category);
        CategoryAdapter.getInstance().sort();
        CategoryAdapter.getInstance().notifyDataSetChanged();

        Toast.makeText(context, "Created category " + category.getName(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Re-sorted because an update may change the category's position.
     */
    public static void updateCategory(Category category, Context context) {
        getDbAdapter().updateCategory(category);
        CategoryAdapter.getInstance().sort();
        CategoryAdapter.getInstance().notifyDataSetChanged();
    }

    /**
     * A linear search by ID. It logs a warning and returns null when nothing matches, and
     * configureFromPreferencesPostInit relies on that null to fall back.
     */
    public static Category findCategory(long categoryId) {
        for (Category category : CategoryAdapter.getInstance().getContents()) {
            if (category.getId() == categoryId) {
                return category;
            }
        }

        LOG.w(RssManager.class, "Unabled to find category with ID " + categoryId);
        return null;
    }

    /**
     * After the database and adapter removal, the audio playlist is switched to 0 and rebuilt if
     * it is this category's playlist, and a category feed filter on this category is reset to
     * filter 0.
     */
    public static void deleteCategory(Category category, Context context) {
        getDbAdapter().deleteCategory(category);
        CategoryAdapter.getInstance().remove(category);
        CategoryAdapter.getInstance().notifyDataSetChanged();

        Playlist currentPlaylist = AudioPlaylistManager.getInstance().getCurrentPlaylist();
        // Matches on ID alone: the current playlist's config ID is compared with the category ID.
        if (currentPlaylist.getConfig().getId() == category.getId()) {
            AudioPlaylistManager.getInstance().switchPlaylist(0L);
            AudioPlaylistManager.getInstance().updatePlaylist();
        }

        FeedFilter filter = getChannelListAdapter().getFilter();
        if (filter instanceof CategoryFeedFilter) {
            CategoryFeedFilter catFilter = (CategoryFeedFilter) filter;
            if (catFilter.getCategory().getId() == category.getId()) {
                getChannelListAdapter().applyFilter(0L);
            }
        }

        Toast.makeText(context, "Deleted category " + category.getName(), Toast.LENGTH_SHORT).show();

    }

    /**
     * Returns the first match in channel order, so equal titles in two feeds resolve to the
     * earlier feed; null if none.
     */
    public static Item findItem(String itemTitle) {
        for (Channel channel : channelListAdapter.getChannels()) {
            Item item = channel.findItemByTitle(itemTitle);
            if (item != null) {
                return item;
            }
        }

        return null;
    }

    /**
     * Returns the first match in channel order, or null when no channel holds the ID.
     */
    public static Item findItem(int itemId) {
        for (Channel channel : channelListAdapter.getChannels()) {
            Item item = channel.findItemById(itemId);
            if (item != null) {
                return item;
            }
        }

        return null;
    }


    /**
     * Compares directories case-insensitively and skips channelEdited; a null channelEdited checks
     * every feed. For example, "Shows/Daily" matches a feed using "shows/daily".
     */
    public static boolean isDirectoryUsedByFeed(String directory, Channel channelEdited) {
        for (Channel channel : channelListAdapter.getChannels()) {
            if (channelEdited == null || channelEdited.equals(channel) == false) {
                String channelDirectory = channel.getImage().getEnclosureDirectory();
                if (channelDirectory.equalsIgnoreCase(directory)) {
                    return true;
                }
            }
        }

        return false;
    }

}
