/*
 * Keeps the app's shared feed state in static fields and drives its startup and shutdown. start()
 * sets the context and preference defaults on the caller's thread, then runs a one-time, strictly
 * ordered initialization on a background thread. That thread reads preferences, loads the media
 * player, opens the database, loads categories and feeds, starts the worker threads and wires
 * synchronization observers. The remaining methods change the in-memory adapters, save the changes
 * through the database adapter and often queue them for FeedSynchronizer. Most of them dereference
 * fields that are null until the start thread has filled them, so they assume start() has
 * finished; stop() later closes the database and stops the workers.
 */
package com.torvenex.rss;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.torvenex.android.activity.category.Category;
import com.torvenex.android.activity.downloadqueue.DownloadConditions;
import com.torvenex.android.activity.downloadqueue.DownloadQueue;
import com.torvenex.android.activity.playlist.Playlist;
import com.torvenex.android.activity.playlist.audio.AudioPlaylistManager;
import com.torvenex.android.activity.playlist.user.UserPlaylist;
import com.torvenex.android.activity.playlist.video.VideoPlaylistManager;
import com.torvenex.android.activity.podcast.ChannelFragment;
import com.torvenex.android.activity.podcast.ChannelListAdapter;
import com.torvenex.android.activity.podcast.filter.CategoryFeedFilter;
import com.torvenex.android.activity.podcast.filter.FeedFilter;
import com.torvenex.android.activity.tabs.Tabs;
import com.torvenex.android.welrifen.WelriFenNotifications;
import com.torvenex.android.welrifen.WelriFenService;
import com.torvenex.android.welrifen.WelriFenWidgetProvider;
import com.torvenex.android.welrifen.Flurry;
import com.torvenex.android.welrifen.Storage;
import com.torvenex.android.welrifen.branding.Branding;
import com.torvenex.android.welrifen.configuration.GlobalFeedOptions;
import com.torvenex.android.welrifen.sync.EpisodeSynchronizationEvent;
import com.torvenex.android.welrifen.sync.FeedMovedEvent;
import com.torvenex.android.welrifen.sync.FeedSynchronizationEvent;
import com.torvenex.android.welrifen.sync.FeedSynchronizer;
import com.torvenex.android.welrifen.sync.GlobalFeedOptionsSynchronizationEvent;
import com.torvenex.android.welrifen.themes.Themes;
import com.torvenex.android.events.BaseEvent;
import com.torvenex.android.events.Observer;
import com.torvenex.android.mediaplayer.ExternalPlayerState;
import com.torvenex.android.mediaplayer.MediaPlayerController;
import com.torvenex.android.mediaplayer.MediaPlayerLayoutManager;
import com.torvenex.android.mediaplayer.PlayStateChangedEvent;
import com.torvenex.android.mediaplayer.VideoViewActivity;
import com.torvenex.android.receivers.BatteryChangedBroadcastReceiver;
import com.torvenex.android.receivers.HeadsetPlugBroadcastReceiver;
import com.torvenex.android.receivers.HeadsetPlugLauncher;
import com.torvenex.android.receivers.HeadsetUnplugBroadcastReceiver;
import com.torvenex.android.receivers.Receivers;
import com.torvenex.android.receivers.mediabutton.MediaButtonBroadcastReceiver;
import com.torvenex.android.receivers.mediabutton.MediaButtonBroadcastReceiverStrong;
import com.torvenex.android.receivers.mediabutton.MediaButtons;
import com.torvenex.android.util.AlarmRegisterer;
import com.torvenex.android.util.AndroidUtil;
import com.torvenex.android.util.BatteryState;
import com.torvenex.android.util.Constants;
import com.torvenex.android.util.LOG;
import com.torvenex.android.util.LOGPersistent;
import com.torvenex.android.util.OneTimeRunner;
import com.torvenex.android.util.PreferenceUtil;
import com.torvenex.android.util.apicompatibility.ApiCompatibility;
import com.torvenex.external.R;
import com.torvenex.rss.item.ItemActions;
import com.torvenex.rss.item.ItemListAdapter;
import com.torvenex.rss.item.RssItem;
import com.torvenex.rss.item.RssItemList;
import com.torvenex.rss.parsers.RssParser;
import com.torvenex.util.HTTPFileGetter;
import com.torvenex.util.LogEvent;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every member is static and the constructor is private, so the class works as a process-wide
 * registry and is never instantiated.
 */
public class RssManager implements Constants {
//Inner Classes----------------------------------------------------------------
	public static interface ServiceStartedListener {
		/**
		 * Called from the start thread once initialization is done, or straight away when it had
		 * already run; the start thread then clears the reference, so each registration fires at
		 * most once.
		 */
		public void onStarted();
	}
	
	/**
	 * Receives progress text while start() runs; the reference is dropped when the start thread
	 * ends, so later status messages go only to the log.
	 */
	public static interface ServiceStartingStatusListener {
		public void updated(String status);
	}

	/**
	 * startThreads moves the state through STARTING to RUNNING, and stop moves it through STOPPING
	 * to STOPPED.
	 */
	public static enum States {STOPPED, STARTING, STOPPING, RUNNING};

//Private Constants------------------------------------------------------------
	private static final int MAX_ITEMS_UNKNOWN = -2;
	
//Member Variables-------------------------------------------------------------
	private static AlarmRegisterer alarmRegisterer;

	/**
	 * One-shot listener; start() nulls it after calling it.
	 */
	private static ServiceStartedListener serviceStartedListener;

	/**
	 * Cleared at the end of the start thread, whether or not initialization ran on that call.
	 */
	private static ServiceStartingStatusListener serviceStartingStatusListener;

	/**
	 * Created when the class loads and shared by every refresh and queue check; startThreads
	 * starts it and stop asks it to stop.
	 */
	private static ChannelFetcherThread channelFetcherThread = new ChannelFetcherThread(); 

	/**
	 * Null until start() runs; Toasts, preference reads and stop() all rely on it.
	 */
	private static Context appContext = null;

	/**
	 * Holds the in-memory feed list that the create, delete, move and find methods read and
	 * change; the start thread builds it from the database.
	 */
	private static ChannelListAdapter channelListAdapter = null;
	/**
	 * Set by UI code through its setter; notifyAdapters refreshes it when bit 0x2 is set.
	 */
	private static ItemListAdapter itemListAdapter = null;
	/**
	 * Refreshed by notifyAdapters when bit 0x4 is set and it is not null.
	 */
	private static ItemListAdapter playListAdapter = null;
	/**
	 * Refreshed by notifyAdapters when bit 0x8 is set and it is not null.
	 */
	private static ItemListAdapter videoListAdapter = null;
	/**
	 * Registered by UI code; notifyAdapters refreshes it only while it is not null.
	 */
	private static ItemListAdapter newsListAdapter = null;
	/**
	 * Loaded and sorted from the database during start; findCategory searches it linearly.
	 */
	private static CategoryAdapter categoryAdapter = null;
	
	/**
	 * Opened in the start thread under databaseFilename and closed in stop().
	 */
	private static RssDbAdapter dbAdapter = null;
	
	/**
	 * Set true only as the last step of a successful start thread, so a later start() skips the
	 * setup and only notifies listeners.
	 */
	private static boolean initialized = false;

	/**
	 * Changed only by startThreads and stop.
	 */
	private static States state = States.STOPPED;

	/**
	 * Created in the start thread before configureFromPreferences, which sets its power, WiFi and
	 * free-space options.
	 */
	private static DownloadConditions downloadConditions = null;

	/**
	 * Created late in the start thread; null before then.
	 */
	private static BatteryState batteryState = null;

	/**
	 * Defaults to true and is overwritten from the "channel_refresh_on_startup" preference.
	 */
	private static boolean refreshChannelsAtStartup = true;

	/**
	 * Attached by start() through setService; receives the keep-alive value whenever both are
	 * present.
	 */
	private static WelriFenService service = null;

	/**
	 * Overwritten from the "keep_alive" preference, which defaults to "2".
	 */
	private static int keepAlive = 1;

	/**
	 * Overwritten from the "enable_media_scan" preference.
	 */
	private static boolean enableMediaScan = true;

	/**
	 * Used by dbAdapter.open in the start thread, so a different name must be set before start()
	 * is called.
	 */
	private static String databaseFilename = "rss";

	/**
	 * Set from the "prevent_sleep_during_downloads" preference.
	 */
	private static boolean preventSleepDuringDownloads = false;

	/**
	 * Set from the "feed_capture_enabled" preference.
	 */
	private static boolean feedCaptureEnabled = false;

//Constructors-----------------------------------------------------------------
	private RssManager() {
		
	}

//Properties-------------------------------------------------------------------
	public static AlarmRegisterer getAlarmRegisterer() {
		return alarmRegisterer;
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

	public static void setDatabaseFilename(String filename) {
		RssManager.databaseFilename = filename;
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

	public static int getKeepAlive() {
		return keepAlive;
	}

	/**
	 * Saves the value and pushes it to the service if one is attached; when none is, setService
	 * applies the saved value later.
	 */
	public static void setKeepAlive(int keepAliveType) {
		RssManager.keepAlive = keepAliveType;
		if (service != null) {
			service.setKeepAlive(keepAliveType);
		}
	}

	public static WelriFenService getService() {
		return service;
	}

	/**
	 * Applying keepAlive here keeps a new service in step with a value that preferences set
	 * earlier.
	 */
	public static void setService(WelriFenService service) {
		RssManager.service = service;
		if (service != null) {
			service.setKeepAlive(keepAlive);
		}
	}

	/**
	 * Null until the start thread creates it.
	 */
	public static DownloadConditions getDownloadConditions() {
		return downloadConditions;
	}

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

	/**
	 * Never null: the field is set when the class loads and nothing here reassigns it.
	 */
	public static ChannelFetcherThread getChannelFetcherThread() {
		return channelFetcherThread;
	}

	public static ItemListAdapter getItemListAdapter() {
		return itemListAdapter;
	}

	public static void setItemListAdapter(ItemListAdapter itemListAdapter) {
		RssManager.itemListAdapter = itemListAdapter;
	}

	public static ItemListAdapter getPlayListAdapter() {
		return playListAdapter;
	}

	public static void setPlayListAdapter(ItemListAdapter playListAdapter) {
		RssManager.playListAdapter = playListAdapter;
	}

	public static ChannelListAdapter getChannelListAdapter() {
		return channelListAdapter;
	}
	
	public static void setVideoListAdapter(ItemListAdapter listAdapter) {
		RssManager.videoListAdapter = listAdapter;
	}

	public static ItemListAdapter getVideoListAdapter() {
		return RssManager.videoListAdapter;
	}

	public static void setNewsListAdapter(ItemListAdapter listAdapter) {
		RssManager.newsListAdapter = listAdapter;
	}

	public static ItemListAdapter getNewsListAdapter() {
		return RssManager.newsListAdapter;
	}

	public static void setCategoryAdapter(CategoryAdapter categoryAdapter) {
		RssManager.categoryAdapter = categoryAdapter;
	}

	public static CategoryAdapter getCategoryAdapter() {
		return categoryAdapter;
	}

	public static Context getContext() {
		return appContext;
	}

	public static void setOnServiceStarted(ServiceStartedListener listener) {
		serviceStartedListener = listener;
	}

	public static void setServiceStartingStatusListener(ServiceStartingStatusListener listener) {
		serviceStartingStatusListener = listener;
	}

//Methods----------------------------------------------------------------------
	private static void logAndUpdateStatus(String message) {
		// Logs each startup step and passes it to any registered status listener with the prefix
		// "Please wait.."; for example "Opening Database" reaches the listener as "Please
		// wait..Opening Database".
		LOG.i("RssManager", message);
		if (serviceStartingStatusListener != null) {
			serviceStartingStatusListener.updated("Please wait.." + message);
		}
	}

	/**
	 * Most of the work runs on a new thread, so start() returns before initialization ends.
	 * setService runs right after the thread starts, so it may run before, during or after the
	 * thread's work.
	 */
	public static void start(final WelriFenService service, final Context appContext) {
		// Must come first, because preConfigureFromPreferences and the start thread both read
		// appContext.
		RssManager.appContext = appContext;

		// Writes preference defaults synchronously, so the values the thread reads later exist
		// from the first run on.
		preConfigureFromPreferences();

		Thread t = new Thread() {
			public void run() {
				// A repeated start() skips all of this and goes straight to the listener callbacks
				// below.
				if (initialized == false) {
					long start = System.currentTimeMillis();

					ApiCompatibility.logDeviceConfig(appContext);

					// Must exist before configureFromPreferences, which dereferences it at once.
					downloadConditions = new DownloadConditions(appContext);

					logAndUpdateStatus("Configuring Preferences");
					configureFromPreferences();

					// Opened here and closed again at the end of stop().
					LOGPersistent.open(appContext);

					logAndUpdateStatus("Loading MediaPlayer");
					// The controller registers its own listener set against itself.
					MediaPlayerController mpc = MediaPlayerController.createInstance(appContext);
					mpc.getListeners().registerListeners(mpc);

					logAndUpdateStatus("Configuring Widget");
					WelriFenWidgetProvider.registerObservers(appContext);
					
					logAndUpdateStatus("Opening Database");
					// Uses databaseFilename, so that setting must be made before start().
					dbAdapter = new RssDbAdapter(appContext);
					dbAdapter.open(getDatabaseFilename());
					
					logAndUpdateStatus("Loading Feeds");
					// Both adapters are read from the open database; channelListAdapter stays null
					// until this line, so every later step that reaches feeds must come after it.
					categoryAdapter = loadCategoriesFromDatabase(appContext, dbAdapter);
					channelListAdapter = loadChannelsFromDatabase(appContext, dbAdapter);

					logAndUpdateStatus("Migrating virtual feeds to numeric IDs");
					//Migrate virtual feed database IDs to numeric IDs
					VirtualFeedMigrator migrator = new VirtualFeedMigrator();
					// Runs over the feeds just loaded, before the fetcher thread starts, so
					// refreshes see the migrated IDs.
					migrator.migrateVirtualFeeds(appContext, channelListAdapter.getChannels());

					logAndUpdateStatus("Starting Threads");
					// Starts the feed fetcher and the download queue and moves state to RUNNING.
					startThreads(appContext);

					logAndUpdateStatus("Starting Playlist Managers");
					AudioPlaylistManager.instance().init(appContext);
					// Connects the audio playlist manager to the media player and the download
					// queue so it can observe both.
					AudioPlaylistManager.instance().registerObservers(mpc, DownloadQueue.instance());

					logAndUpdateStatus("Loading BatteryState Monitor");
					batteryState = new BatteryState(appContext);

					logAndUpdateStatus("Configuring Preferences");
					// Needs the loaded feed and category adapters: it applies the saved feed
					// filter and checks the saved playlist's category through findCategory.
					configureFromPreferencesPostInit();

					// Rebuilds the current audio playlist now that feeds, preferences and the
					// chosen playlist are in place.
					AudioPlaylistManager.instance().updatePlaylist();

					new SampleOpml().install(appContext);
					
					//Apply incoming feed/episode synchronization events
					Observer feedSynchronizationObserver = new Observer() {
						// Applies changes that FeedSynchronizer delivers. Feed adds pass false for
						// addPendingSync, so an incoming add is not queued to be sent back. Feed
						// deletes pass true, so those are queued again through
						// addPendingFeedDelete.
						@Override
						public void update(BaseEvent<?> event) {
							// Tested before FeedSynchronizationEvent, so if an episode event is
							// also a FeedSynchronizationEvent it never reaches the feed branch.
							if (event instanceof EpisodeSynchronizationEvent) {
								EpisodeSynchronizationEvent episodeSyncEvent = (EpisodeSynchronizationEvent)event;
								// An EpisodeUpdated event is saved only when the local item is in
								// the NO_FILE state; updates for items in any other state are
								// ignored.
								if (episodeSyncEvent.getEventType() == FeedSynchronizationEvent.EventType.EpisodeUpdated && episodeSyncEvent.getItem().getState() == RssItem.States.NO_FILE) {
									//persist episode changes
									dbAdapter.updateItem(episodeSyncEvent.getItem());	
								}
								else if (episodeSyncEvent.getEventType() == FeedSynchronizationEvent.EventType.EpisodeManuallyDownloaded) {
									//add episode to the download queue
									DownloadQueue.instance().add(episodeSyncEvent.getItem(), false);
									
									//persist episode changes
									dbAdapter.updateItem(episodeSyncEvent.getItem());	
								}
							}
							else if (event instanceof FeedSynchronizationEvent) {
								FeedSynchronizationEvent fsEvent = (FeedSynchronizationEvent)event;
								if (fsEvent.getEventType() == FeedSynchronizationEvent.EventType.FeedAdded) {
									// showToast and addPendingSync are both false: no Toast, and
									// the incoming feed is not queued for sync again.
									createChannel(fsEvent.getChannel(), appContext, false, false);
								}
								else if (fsEvent.getEventType() == FeedSynchronizationEvent.EventType.FeedDeleted) {
									deleteChannel(fsEvent.getChannel(), true);
								}
								else if (fsEvent.getEventType() == FeedSynchronizationEvent.EventType.FeedUpdated) {
									// Saves the changed feed, queues a background refresh and then
									// may trigger a resort. MAX_ITEMS_UNKNOWN (-2) stands in for
									// the old fetch count, which the event does not carry.
									updateChannel(fsEvent.getChannel(), false);
									
									//refresh feed in background
									refreshChannel(fsEvent.getChannel(), false);								
	
									//trigger a feed sort if the number of items to fetch increased
									RssChannelMaxItemIncreaseSortTrigger.triggerSortForIncreasedFetchCount(
											fsEvent.getChannel(), 
											MAX_ITEMS_UNKNOWN,
											fsEvent.getChannel().getMaxItemsToFetchNoMapping());
								}
								else if (fsEvent.getEventType() == FeedSynchronizationEvent.EventType.FeedMoved) {
									FeedMovedEvent moveEvent = (FeedMovedEvent)fsEvent;
									// newPosition is narrowed to int; moveToPosition then
									// renumbers and saves every feed.
									moveToPosition(moveEvent.getChannel(), (int)moveEvent.newPosition);
								}
							}
							else if (event instanceof GlobalFeedOptionsSynchronizationEvent) {
								GlobalFeedOptionsSynchronizationEvent gfoEvent = (GlobalFeedOptionsSynchronizationEvent)event;
								// Replaces all global feed options with the received ones, then
								// queues every feed so the new options take effect.
								GlobalFeedOptions.getInstance().setAll(gfoEvent.observable);
								refreshChannels(appContext, false);
							}
						}	
					};
					// Handing the observer over at creation lets incoming changes flow into the
					// handler above.
					FeedSynchronizer.createInstance(RssManager.getContext(), feedSynchronizationObserver);
					
					
					//Queue episode changes for sync when playback pauses
					Observer playStateObserver = new Observer() {
						@Override
						public void update(BaseEvent<?> event) {
							// Casts every event without checking, so this observer must only be
							// registered for play-state events; only PAUSED queues the item's
							// episode change.
							PlayStateChangedEvent pEvent = (PlayStateChangedEvent)event;
							if (pEvent.playState == MediaPlayerController.PlayState.PAUSED) {
								FeedSynchronizer.getInstance().addPendingEpisodeChange(pEvent.item);	
							}							
						}	
					};
					MediaPlayerController.instance().getPlayStateObservers().add(playStateObserver);

					// The runner is keyed by "thumbnail_upgrade_jpg_256"; its runnable re-queues
					// every feed.
					OneTimeRunner oneTimeRunner = new OneTimeRunner(appContext, "thumbnail_upgrade_jpg_256");
					oneTimeRunner.run(new OneTimeRunner.OneTimeRunnable() {
						@Override
						public void run() {
							LOG.i(this, "Upgrading feed thumbnails");
							refreshChannels(appContext, false);
						}
					});

					Receivers.getInstance().registerOnHandler(getContext());

					LOG.i("RssManager", "WelriFen Initialized - " + (System.currentTimeMillis()-start) + "ms");
					// Reached only if every step above completes; an exception ends the thread
					// before this line, leaving initialized false and skipping the listener calls
					// below.
					initialized = true;
				}

				// Runs on every start() call, including ones where initialization had already
				// happened.
				if (serviceStartedListener != null) {
					serviceStartedListener.onStarted();
					serviceStartedListener = null;
				}
				serviceStartingStatusListener = null;
			}
		};
		t.start();

		// Attaching the service also pushes the current keepAlive to it.
		setService(service);		
	}

	private static void preConfigureFromPreferences() {
		// With readAgain false, the XML defaults are only written if they have not been applied
		// before, so user-chosen values are kept.
		PreferenceManager.setDefaultValues(appContext, R.xml.preferences, false);
	}

	/**
	 * Public and safe to call again, but it needs appContext and downloadConditions, both of which
	 * start() provides. It reads the default preferences and pushes each value into static
	 * settings of other classes. Each call also builds and registers a new auto-update alarm.
	 */
	public static void configureFromPreferences() {
		SharedPreferences applicationSettings = PreferenceManager.getDefaultSharedPreferences(appContext);

		GlobalFeedOptions.createInstance(appContext);

		Storage.initialize(appContext);

		//RssManager
		RssManager.setRefreshChannelsAtStartup(applicationSettings.getBoolean("channel_refresh_on_startup", true));

		//DownloadQueue
		RssManager.getDownloadConditions().setOnlyOnPower(applicationSettings.getBoolean("download_only_when_power_connected", false));

		//Only on WiFi download
		RssManager.getDownloadConditions().setOnlyOnWifi(applicationSettings.getBoolean("download_only_wifi", false));

		//Only feed WiFi update
		RssManager.getChannelFetcherThread().getChannelUpdateConditions().setOnlyOnWifi(applicationSettings.getBoolean("update_only_wifi", false));

		//Minimum free space
		String onlyMinimumFreeSpaceMB = applicationSettings.getString("download_only_minimum_free_space_key", "100");
		// A value that does not parse, such as "abc", is replaced in storage by "100", and 100 MB
		// is used.
		try {
			RssManager.getDownloadConditions().setMinimumFreeMB(Integer.parseInt(onlyMinimumFreeSpaceMB));
		}
		catch (Exception e) {
			PreferenceUtil.saveApplicationPreference(appContext, "download_only_minimum_free_space_key", "100");
			RssManager.getDownloadConditions().setMinimumFreeMB(Integer.parseInt("100"));
		}

		//MediaPlayerController
		String mediaPlayerSkipSecondsString = applicationSettings.getString("media_player_skip_seconds", "10");
		// These settings are stored as strings and parsed into numbers here.
		MediaPlayerController.setMediaPlayerSkipSeconds(Integer.parseInt(mediaPlayerSkipSecondsString));

		// The skip value is the rewind default, so with skip set to "30" and no rewind preference,
		// rewind also becomes 30 seconds.
		String mediaPlayerRewindSecondsString = applicationSettings.getString("media_player_rewind_seconds", mediaPlayerSkipSecondsString);
		MediaPlayerController.setMediaPlayerRewindSeconds(Integer.parseInt(mediaPlayerRewindSecondsString));

		//Video player and playlist
		String videoPlayerString = applicationSettings.getString("media_player_video_player", "999");
		ItemActions.setVideoPlayer(Integer.parseInt(videoPlayerString));

		String currentVideoPlaylistString = applicationSettings.getString("current_video_playlist", "5");
		// Parsed as int and widened to long for setCurrentPlaylist.
		long currentVideoPlayist = Integer.parseInt(currentVideoPlaylistString);
		VideoPlaylistManager.instance().setCurrentPlaylist(currentVideoPlayist);
		
		//VideoViewActivity
		String videoOrientationString = applicationSettings.getString("media_player_video_orientation", "-1");
		VideoViewActivity.setOrientation(Integer.parseInt(videoOrientationString));

		//MediaPlayerController
		String audioPlayerString = applicationSettings.getString("media_player_audio_player", "0");
		MediaPlayerController.setAudioPlayer(Integer.parseInt(audioPlayerString));
		
		MediaPlayerController.setResumeHack(applicationSettings.getBoolean("media_player_resume_hack", false));
		MediaPlayerController.setSeekbarHack(applicationSettings.getBoolean("media_player_seekbar_hack", false));
		
		//HeadsetUnplugBroadcastReceiver
		HeadsetUnplugBroadcastReceiver.setEnabled(applicationSettings.getBoolean("media_player_pause_on_headset_unplug", false));

		//HeadsetPlugLauncher
		String launchScreenString = applicationSettings.getString("media_player_headset_plug_launch_screen", "999");
		HeadsetPlugLauncher.setConfiguredLaunchScreen(Integer.parseInt(launchScreenString));

		//HeadsetPlugBroadcastReceiver
		String playAudioOnHeadsetConnect = applicationSettings.getString("media_player_headset_plug_play_audio", "0");
		HeadsetPlugBroadcastReceiver.setHeadsetPlugPlayAudio(Integer.parseInt(playAudioOnHeadsetConnect));
		
		//BatteryChangedBroadcastReceiver
		String mediaPlayerEnabledLevel = applicationSettings.getString("media_player_pause_on_power_disconnect", "0");
		BatteryChangedBroadcastReceiver.setEnabledLevel(Integer.parseInt(mediaPlayerEnabledLevel));

		boolean mediaPlayerVariableSpeedEnabled = applicationSettings.getBoolean("media_player_variable_speed_enabled", false);
		MediaPlayerController.setVariableSpeedEnabled(mediaPlayerVariableSpeedEnabled);
		
		String mediaPlayerVariableSpeed = applicationSettings.getString("media_player_variable_speed", "1");
		// Speeds are stored as decimal strings; the default "1" parses to 1.0f.
		MediaPlayerController.setVariableSpeed(Float.parseFloat(mediaPlayerVariableSpeed));

		String mediaPlayerVariableSpeedCustom1 = applicationSettings.getString("media_player_variable_speed_custom_1", String.valueOf(0.0f));
		MediaPlayerController.setVariableSpeedCustom1(Float.parseFloat(mediaPlayerVariableSpeedCustom1));
		
		String actionAfterExternalPlayerReturn = applicationSettings.getString("media_player_action_after_external_player_return", "-1");
		ExternalPlayerState.getInstance().setActionAfterExternalPlayerReturn(Integer.parseInt(actionAfterExternalPlayerReturn));

		String seekbarBehaviorString = applicationSettings.getString("media_player_seekbar_behavior", "0");
		MediaPlayerController.setSeekBarBehavior(Integer.parseInt(seekbarBehaviorString));

		String keepScreenOnWhilePlaying = applicationSettings.getString("media_player_keep_screen_on_while_playing", "999");
		MediaPlayerController.setKeepScreenOnWhilePlaying(Integer.parseInt(keepScreenOnWhilePlaying));
		
		//WelriFenNotifications 
		boolean notificationDownloadSuccess = applicationSettings.getBoolean(appContext.getResources().getText(R.string.notification_download_success).toString(), true);
		WelriFenNotifications.setNotificationOnDownloadSuccess(notificationDownloadSuccess);

		boolean notificationDownloadFailure = applicationSettings.getBoolean(appContext.getResources().getText(R.string.notification_download_failure).toString(), true);
		WelriFenNotifications.setNotificationOnDownloadFailure(notificationDownloadFailure);

		boolean notificationAudioFocusIsLost = applicationSettings.getBoolean(appContext.getResources().getText(R.string.notification_audio_focus_is_lost).toString(), true);
		WelriFenNotifications.setNotificationWhenAudioFocusIsLost(notificationAudioFocusIsLost);

		//Keep Alive global preference
		String keepAlive = applicationSettings.getString("keep_alive","2");
		// Routed through setKeepAlive so a service already attached picks up the change at once.
		RssManager.setKeepAlive(Integer.parseInt(keepAlive));

		//Enable Media Scan global preference
		RssManager.setEnableMediaScan(applicationSettings.getBoolean("enable_media_scan", true));

		//AlarmRegisterer (auto update alarm)
		String refreshInterval = applicationSettings.getString("channel_refresh_interval_hours", "6");
		String refreshTime = applicationSettings.getString("channel_refresh_time", "12:00");
		// Interval is in hours (default 6) and the time is a "12:00"-style string; each call
		// builds a new registerer and registers the alarm again.
		alarmRegisterer = new AlarmRegisterer(appContext, Integer.parseInt(refreshInterval), refreshTime);
		alarmRegisterer.registerForAutoUpdateAlarm();
		
		//HTTPFileGetter User-Agent preference
		HTTPFileGetter.setUserAgent(applicationSettings.getString("preference_user_agent_key", ""));

		//Flurry enable/disable
		Flurry.setEnabled(applicationSettings.getBoolean("preference_flurry_tracking", false));
		
		//Jump to the oldest unread news item
		ChannelFragment.setJumpToOldestUnread(applicationSettings.getBoolean("news_items_jump_to_oldest_unread", false));

		setPreventSleepDuringDownloads(applicationSettings.getBoolean("prevent_sleep_during_downloads", false));

		// THEMES
		setTheme(appContext);

		// FEED CAPTURE
		setFeedCaptureEnabled(applicationSettings.getBoolean("feed_capture_enabled", false));

		// ITEM DISPLAY ORDER
		String itemDisplayOrderString = applicationSettings.getString("item_display_order_key", "0");
		Tabs.setDisplayOrder(appContext, Integer.parseInt(itemDisplayOrderString));

		//Use the custom settings to store and recall the player state
		SharedPreferences customSettings = appContext.getSharedPreferences("DOGG_CATCHER_PREFERENCES", 0); 

		//Current player layout/style
		MediaPlayerLayoutManager.setCurrentMediaLayout(Integer.parseInt(customSettings.getString("current_media_layout", "0"))); //Set the cached value of the current media layout		

		//Media player auto-play
		boolean legacyMediaPlayerAutoEnabled = customSettings.getBoolean("MEDIA_PLAYER.AUTO_ENABLED", true); 
		// The "auto_play" preference wins when present; if it is absent, the legacy flag's value
		// is used, defaulting to true.
		MediaPlayerController.setAutoPlay(applicationSettings.getBoolean("auto_play", legacyMediaPlayerAutoEnabled));
		// MEDIA BUTTONS
		MediaButtonBroadcastReceiver.registerMediaButtonIntentReceiver(appContext, null);

		boolean enabledForceFully = false;
		// Only on API level 12 or lower can the preference set the flag; on newer versions it
		// stays false.
		if (ApiCompatibility.isVersionLessThanOrEqualTo(12)) {
			enabledForceFully = PreferenceUtil.getApplicationPreference(appContext, "media_player_bind_headset_button_forcefully", false);
		}
		
		// Exactly one of the two media-button receivers ends up enabled: the strong one when the
		// flag is true, the regular one otherwise.
		AndroidUtil.enableComponent(appContext, new ComponentName(appContext, MediaButtonBroadcastReceiverStrong.class), enabledForceFully);
		AndroidUtil.enableComponent(appContext, new ComponentName(appContext, MediaButtonBroadcastReceiver.class), !enabledForceFully);

		MediaButtons.instance().loadButtonHandlers(appContext);
		
		//Widget
		WelriFenWidgetProvider.configureWidget(appContext);
	}

	/**
	 * Reads "theme_key" (default "0") from the default preferences of the given context and
	 * applies it.
	 */
	public static void setTheme(Context context) {
		final SharedPreferences applicationSettings = PreferenceManager.getDefaultSharedPreferences(context);
		String theme = applicationSettings.getString("theme_key", "0");
		Themes.configureTheme(Integer.parseInt(theme));
	}

	/**
	 * Runs after feeds and categories are loaded, because it applies the feed filter to
	 * channelListAdapter and looks up categories.
	 */
	private static void configureFromPreferencesPostInit() {
		//Use the custom settings to store and recall the player state
		SharedPreferences customSettings = appContext.getSharedPreferences("DOGG_CATCHER_PREFERENCES", 0); 

		//Filter feeds?
		String currentFeedFilterString = customSettings.getString("current_feed_filter", "0");
		// The saved filter ID is parsed and applied straight to the feed adapter.
		getChannelListAdapter().applyFilter(Integer.parseInt(currentFeedFilterString));

		//Current audio playlist
		String currentPlaylistString = customSettings.getString("current_playlist_v2", "0");
		long currentPlayist = Integer.parseInt(currentPlaylistString);
		// Falls back to playlist 0 when the saved ID names a category playlist whose category no
		// longer exists; for example, if category 42 was deleted and 42 was saved, playlist 0 is
		// loaded.
		if (Playlist.isCategoryPlaylist(currentPlayist) == true && findCategory(currentPlayist) == null) {
			LOG.w(RssManager.class, "Unable to load category with ID " + currentPlayist + ", loading default audio playist");
			AudioPlaylistManager.instance().setCurrentPlaylist(0L);
		}
		else {
			AudioPlaylistManager.instance().setCurrentPlaylist(currentPlayist);
		}
	}

	/**
	 * Synchronized with stop(), so starting and stopping the workers cannot interleave.
	 */
	private static synchronized void startThreads(Context context) {
		state = States.STARTING;

		//If the channel updater thread has not started, start it
		if (channelFetcherThread == null || channelFetcherThread.isAlive() == false ) {
			channelFetcherThread.start(context);
		}

		//Start the download queue
		DownloadQueue.instance().start(downloadConditions);
		// RUNNING is set once both workers have been asked to start.
		state = States.RUNNING;
	}

	/**
	 * Shuts down in a fixed order: download queue, fetcher, database, service, media player,
	 * synchronizer, persistent log. Errors from the two workers are swallowed and a media player
	 * error is only logged, so the later steps still run. The database must have been opened by
	 * start().
	 */
	public static synchronized void stop() {
		state = States.STOPPING;

		LOG.w("RssManager", "Stopping threads");

		//Stop the download thread
		try {
			DownloadQueue.instance().stop();
		}
		catch (Exception e) {}

		try {
			channelFetcherThread.stopIt();
		}
		catch (Exception e) {}

		LOG.w("RssManager", "Stopping database");
		dbAdapter.close();
		
		LOG.w("RssManager", "Stopping service");
		Intent intent = new Intent(appContext, WelriFenService.class);
		// Stops the background service through its class intent using the saved application
		// context.
		appContext.stopService(intent);

		LOG.w("RssManager", "Stopping mediaplayer");
		try {
			MediaPlayerController.instance().stop();
		}
		catch (Exception e) {
			LOG.e(RssManager.class, e.toString());
		}		

		// Destroys the synchronizer instance, so code that calls FeedSynchronizer.getInstance()
		// after stop may not find one.
		FeedSynchronizer.destroyInstance();
		
		LOGPersistent.close();
		
		state = States.STOPPED;
	}

	/**
	 * Each registered adapter is refreshed on the main thread when flags shares a bit with its
	 * mask; flags 1, which clearChannelUpdateQueue passes, refreshes only the feed list.
	 */
	public static void notifyAdapters(int flags) {
		if ((flags & 0x1) > 0 &&
				channelListAdapter != null) {
			AndroidUtil.notifyAdapterOnMainThread(channelListAdapter);
		}

		if ((flags & 0x2) > 0 &&
				itemListAdapter != null) {
			AndroidUtil.notifyAdapterOnMainThread(itemListAdapter);
		}

		if ((flags & 0x4) > 0 &&
				playListAdapter != null) {
			AndroidUtil.notifyAdapterOnMainThread(playListAdapter);
		}
		
		if ((flags & 0x8) > 0 &&
				videoListAdapter != null) {
			AndroidUtil.notifyAdapterOnMainThread(videoListAdapter);
		}

		if ((flags & 0x16) > 0 &&
				newsListAdapter != null) {
			AndroidUtil.notifyAdapterOnMainThread(newsListAdapter);
		}
	}

	/**
	 * If the feed is waiting in the update queue, nothing is deleted and only a Toast is shown;
	 * the same channel object is returned either way. Otherwise the feed's files, image, queued
	 * downloads, list entry, database row and category links are removed.
	 */
	public static RssChannel deleteChannel(RssChannel channel, boolean addPendingSync) {
		LOG.i("RssManager","Deleting channel " + channel.getTitleOrNickname());

		if (isChannelQueued(channel)) {
			Toast.makeText(RssManager.appContext, "Cannot delete when feeds are updating, please try again when the feed update is complete.", Toast.LENGTH_LONG).show();
		}
		else {
			// Virtual feeds skip enclosure deletion; their image and items are still cleaned up
			// below.
			if (channel.isVirtual() == false) {
				channel.deleteEnclosures();
			}

			channel.getImage().deleteImage();

			// Removes each of the feed's items from the download queue so no download continues
			// for a deleted feed.
			for (RssItem item : channel.getItems()) {
				DownloadQueue.instance().remove(item, false);
			}

			getChannelListAdapter().removeChannel(channel);
			getChannelListAdapter().onChanged();
			// The database row and its category links are deleted after the feed is taken out of
			// the in-memory list.
			getDbAdapter().deleteChannel(channel);
			getDbAdapter().deleteChannelCategories(channel);

			// True for user deletions and for deletes applied from sync events.
			if (addPendingSync) {
				FeedSynchronizer.getInstance().addPendingFeedDelete(channel);
			}
		}

		return channel;
	}

	public static boolean isChannelQueued(RssChannel channel) {
		// Checks only the pending update queue of the fetcher thread.
		return getChannelFetcherThread().getUpdateQueue().contains(channel);
	}

	/**
	 * Returns true only when a new feed was added. Branded builds show the branding Toast and
	 * never add a feed. A feed whose URL matches an existing one, or a lookup that meets a missing
	 * URL, is not added either.
	 */
	public static boolean createChannel(RssChannel channelCreated, Context context, boolean showToast, boolean addPendingSync) {
		boolean created = false;

		if (Branding.isBranded()) {
			Branding.displayBrandingToast(context);
		}
		else {
			if (channelExists(context, channelCreated.getUrl())) {
				if (showToast) {
					Toast.makeText(context, "Did not create feed, it already exists.  If you do not see the feed in your feed list, it's possible that you have the feed filter turned on.", Toast.LENGTH_LONG).show();
				}
			}
			else {
				// The feed is added to the in-memory list before its database row is created and
				// listeners are told.
				getChannelListAdapter().add(channelCreated);
				getDbAdapter().createChannel(channelCreated);
				getChannelListAdapter().onChanged();

				// A refresh is queued at once, without forcing, so the new feed's items get
				// fetched in the background.
				RssManager.refreshChannel(channelCreated, false);
				channelCreated.setJustCreated(true);

				if (showToast) {
					Toast.makeText(RssManager.getContext(), "Feed has been added to your feed list", Toast.LENGTH_SHORT).show();
				}

				// Marks the feed as queued for diagnosis once it has been added and queued for
				// refresh.
				channelCreated.setDiagnosisState(RssChannel.DiagnosisState.QUEUED);

				if (addPendingSync) {
					FeedSynchronizer.getInstance().addPendingFeedChange(channelCreated, true);
				}

				created = true;
			}
		}

		return created;
	}

	/**
	 * Compares URLs exactly, with case counting. With no feeds at all, the loop never runs and the
	 * result is false, even for a null url.
	 */
	public static boolean channelExists(Context context, String url) {
		boolean exists = false;

		for (RssChannel channel : getChannelListAdapter().getChannels()) {
			if (channel.getUrl() == null || url == null) {
				Toast.makeText(context, "Feed has no URL", Toast.LENGTH_LONG).show();
				//A missing URL is treated as existing so no feed gets created
				exists = true;
				break;
			}
			else if (channel.getUrl().equals(url) == true) {
				exists = true;
				break;
			}
		}

		return exists;
	}

	/**
	 * Downloads the whole feed into memory with the feed's credentials, then parses it, keeping at
	 * most the feed's max-items setting. Download errors are rewrapped, so a failed fetch reports
	 * "RSS URL doesn't seem valid: Cannot connect to: <url>". Parse errors report the second
	 * message instead.
	 */
	public static RssChannel fetchChannel(RssChannel channel) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			HTTPFileGetter rssGetter = new HTTPFileGetter(null, 0L, new URL(channel.getUrl()));

			rssGetter.setUsername(channel.getUsername());
			rssGetter.setPassword(channel.getPassword());

			boolean gotRssFile = rssGetter.writeToStream(baos);
			if (gotRssFile == false) {
				throw new Exception("Cannot connect to: " + channel.getUrl());
			}
		}
		catch (Exception e) {
			throw new Exception("RSS URL doesn't seem valid: " + e.getMessage());
		}

		RssParser rp = new RssParser();
		// The item limit is set before parsing, so the parser itself caps how many items it
		// returns.
		rp.setMaxItemsToFetch(channel.getMaxItemsToFetch());
		try {
			return rp.parse(baos.toByteArray());
		}
		catch (Exception e) {
			throw new Exception("URL is valid, but it doesn't look like a valid RSS feed:  " + e.toString());				
		}
	}

	public static void setConsumed(RssChannel channel, RssItem.ConsumedStates consumedState) {
		// Iterates over a clone so that changes to the feed's item list during setConsumed(item)
		// cannot disturb the loop; items already in the target state are skipped.
		for (RssItem item : (RssItemList)channel.getItems().clone()) {
			if (item.getConsumedState() != consumedState) {
				setConsumed(item, consumedState);
			}
		}
	}

	/**
	 * Each call writes the item to the database and queues an episode change for sync; reaching
	 * DONE also clears the manual-download flag.
	 */
	public static void setConsumed(RssItem rssItem, RssItem.ConsumedStates consumedState) {
		//Set consumed
		rssItem.setConsumedState(consumedState);	

		//Clear the manual download flag once done
		if (consumedState == RssItem.ConsumedStates.DONE) {
			rssItem.setManuallyDownloaded(false);
		}

		//Update database
		getDbAdapter().updateItem(rssItem);

		//Queue the change for synchronization
		FeedSynchronizer.getInstance().addPendingEpisodeChange(rssItem);		
	}

	public static BatteryState getBatteryState() {
		return batteryState;
	}

	public static void addFailedAndPartialToQueue() {
		// Asks every loaded feed to put its failed, partial and manual items on the download
		// queue.
		for(RssChannel channel : channelListAdapter.getChannels()) {
			channel.addFailedPartialManualToQueue(DownloadQueue.instance(), true);
		}
	}

	/**
	 * The item's file is deleted and it is dropped from the feed's list; the feed is then saved
	 * with its items so the removal persists.
	 */
	public static void deleteItem(RssChannel channel, RssItem rssItem, String reason) {
		rssItem.deleteEnclosure(reason);
		channel.getItems().remove(rssItem);
		RssManager.getDbAdapter().updateChannel(channel, true);

	}

	/**
	 * The feed is removed first, so location is an index into the list without it. Every feed is
	 * then renumbered from 0 and saved, and all of them are returned. For example, moving C to 0
	 * in [A, B, C] gives [C, A, B] with positions 0, 1 and 2, and all three feeds come back.
	 */
	public static List<RssChannel> moveToPosition(RssChannel channel, int location) {
		List<RssChannel> channelsChanged = new ArrayList<RssChannel>();
		
		LogEvent le = new LogEvent(RssManager.class, "Moving feed");
		
		//Remove from current position
		le.append("removing feed");
		channelListAdapter.getChannels().remove(channel);
		
		//Place in new position
		le.append("inserting feed");
		channelListAdapter.getChannels().insertElementAt(channel, location);
		
		le.append("setting sort order");
		//Reorganize remaining channels
		for (int i = 0 ; i < channelListAdapter.getChannels().size() ; i++) {
			RssChannel channelToMove = channelListAdapter.getChannels().elementAt(i);
			channelToMove.setSortPosition(i);
			// Each save also runs saveUserPlaylist, so user playlists holding items from this feed
			// are saved again.
			RssManager.updateChannel(channelToMove, false); //Feed items are not updated here
			channelsChanged.add(channelToMove);
		}
		
		le.append("notifying listeners/adapters");
		//Signal feed sort changed
		getChannelListAdapter().onChanged();
		
		le.finish();
		
		return channelsChanged;
	}

	/**
	 * Saves the feed, with its items only when updateItems is true, then saves any user playlist
	 * that contains items from this feed.
	 */
	public static void updateChannel(RssChannel channel, boolean updateItems) {
		RssManager.getDbAdapter().updateChannel(channel, updateItems);

		//If the user playlist includes an item from the channel, update the playlist
		saveUserPlaylist(channel);
	}
	
	/**
	 * Each user playlist is saved at most once: the inner loop stops at the first of its items
	 * found in the feed.
	 */
	private static void saveUserPlaylist(RssChannel channel) {
		List<UserPlaylist> userPlaylists = AudioPlaylistManager.instance().getUserPlaylists().list();
		for (UserPlaylist userPlaylist : userPlaylists) {
			for (RssItem item : userPlaylist.getItemsUnmodifiable()) {
				if (channel.getItems().contains(item)) {
					userPlaylist.savePlaylistToDatabase();
					break;
				}
			}
		}
	}

	public static ChannelListAdapter loadChannelsFromDatabase(
			Context context, RssDbAdapter dbAdapter) {
		ChannelListAdapter adapter = new ChannelListAdapter(context);
		// The database fills the new adapter directly; nothing else is added here.
		dbAdapter.fetchChannels(adapter);
		
		return adapter;
	}
	
	protected static CategoryAdapter loadCategoriesFromDatabase(
		Context context, RssDbAdapter dbAdapter) {
		
		CategoryAdapter adapter = new CategoryAdapter(context);
		dbAdapter.fetchCategories(adapter);
		// Categories are sorted right after loading; createCategory and updateCategory sort again
		// after each change.
		adapter.sort();
		
		return adapter;
	}
	
	public static void refreshChannels(Context context, boolean showToast) {
		// Queues every loaded feed on the fetcher thread; the update itself happens in the
		// background.
		getChannelFetcherThread().addToQueue(channelListAdapter.getChannels());

		if (showToast) {
			Toast.makeText(context, "Updating Feeds", Toast.LENGTH_SHORT).show();
		}
	}

	public static void refreshChannel(RssChannel channel, boolean forceUpdate) {
		if (forceUpdate) {
			// Clears the stored last-modified value before queueing when an update is forced.
			channel.resetLastModified();
		}
		
		getChannelFetcherThread().addToQueue(channel);
	}

	public static void clearChannelUpdateQueue() {
		// Clears each queued feed's status text before the queue is emptied, so no feed keeps
		// showing a pending status; flag 1 then refreshes the feed list.
		Iterator<RssChannel> iter = getChannelFetcherThread().getUpdateQueue().iterator();
		while(iter.hasNext()) {
			iter.next().setStatusDescription("");
		}

		getChannelFetcherThread().getUpdateQueue().clear();
		notifyAdapters(1);
	}

	public static boolean isBusy() {
		// True while either the fetcher or the download thread is busy.
		return getChannelFetcherThread().isBusy() ||
				DownloadQueue.instance().isDownloadThreadBusy();
	}

	public static void createCategory(Category category, Context context) {
		// The database row is written first, then the category is added, sorted into place and
		// shown.
		getDbAdapter().createCategory(category);
		getCategoryAdapter().add(category);
		getCategoryAdapter().sort();

		getCategoryAdapter().notifyDataSetChanged();
		
		Toast.makeText(context, "Created category " + category.getName(), Toast.LENGTH_SHORT).show();
	}

	public static void updateCategory(Category category, Context context) {
		getDbAdapter().updateCategory(category);
		getCategoryAdapter().sort();
		getCategoryAdapter().notifyDataSetChanged();
	}

	public static Category findCategory(long categoryId) {
		Category foundCategory = null;
		// Linear search by ID; returns null and logs a warning when no category matches.
		for(Category category : categoryAdapter.getContents()) {
			if (category.getId() == categoryId) {
				foundCategory = category;
				break;
			}
		}
		
		if (foundCategory == null) {
			LOG.w(RssManager.class, "Unabled to find category with ID " + categoryId);
		}
		
		return foundCategory;
	}

	/**
	 * Removes the category, then moves the current audio playlist and the feed filter back to ID 0
	 * if either pointed at this category.
	 */
	public static void deleteCategory(Category category, Context context) {
		getDbAdapter().deleteCategory(category);
		getCategoryAdapter().remove(category);
		getCategoryAdapter().notifyDataSetChanged();

		//If the deleted category is being used, revert to the default playlist
		Playlist playlist = AudioPlaylistManager.instance().getCurrentPlaylist();
		if (playlist.getConfig().getId() == category.getId()) {
			AudioPlaylistManager.instance().switchPlaylist(0L);
			AudioPlaylistManager.instance().updatePlaylist();
		}
		
		//If the delete category is a category feed filter, revert to normal view
		FeedFilter filter = getChannelListAdapter().getFilter();
		if (filter instanceof CategoryFeedFilter) {
			CategoryFeedFilter catFilter = (CategoryFeedFilter)filter;
			if (catFilter.getCategory().getId() == category.getId()) {
				getChannelListAdapter().applyFilter(0L);
			}
		}
		
		Toast.makeText(context, "Deleted category " + category.getName(), Toast.LENGTH_SHORT).show();
	}

	public static RssItem findItem(String title) {
		RssItem item = null;
		
		//Find first item that matches parsed title
		for (RssChannel channel : channelListAdapter.getChannels()) {
			item = channel.findItemByTitle(title);
			if (item != null) {
				break;
			}
		}
		
		return item;
	}

	public static RssItem findItem(int itemId) {
		RssItem item = null;
		
		//Find first item that matches the ID
		for (RssChannel channel : channelListAdapter.getChannels()) {
			item = channel.findItemById(itemId);
			if (item != null) {
				break;
			}
		}
		
		return item;
	}

	/**
	 * Compares each feed's enclosure directory with path, ignoring case. The edited feed is
	 * skipped so it does not collide with itself; a null channelEdited checks every feed.
	 */
	public static boolean isDirectoryUsedByFeed(String path, RssChannel channelEdited) {
		boolean used = false;
		for (RssChannel channel : channelListAdapter.getChannels()) {
			if (channelEdited == null || channelEdited.equals(channel) == false) {
				String enclosureDirectory = channel.getImage().getEnclosureDirectory();
				if (enclosureDirectory.equalsIgnoreCase(path) == true) {
					used = true;
					break;
				}
			}
		}
		
		return used;
	}
}
