/*
 * Drives a single shared audio player: it starts, pauses, resumes, stops, seeks and finishes
 * episodes, and keeps the screen's player controls in step with it. Playback runs through
 * playOrPause, which picks the item, builds a player through MediaPlayerFactory, sets its data
 * source and calls prepareAsync; prepared then starts playback and sets the PLAYING state. Each
 * state change goes out as a PlayStateChangedEvent to an immediate and a one-second-delayed
 * observer list, and to the listener callbacks. A Handler loop posts message 1 about once a second
 * while playing, paused or preparing, saves the position into the current item and redraws the
 * layout. Failures go to error, which stops playback and tells the user.
 */
package com.welrifen.mediaplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.welrifen.activity.nowplaying.NowPlayingActivity;
import com.welrifen.activity.playlist.audio.AudioPlaylistManager;
import com.welrifen.core.MessageIDs;
import com.welrifen.core.RssManager;
import com.welrifen.core.actions.ICoreAction;
import com.welrifen.core.feed.FeedImageLoader;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.actions.ItemActionsDefault;
import com.welrifen.mediaplayer.layout.MediaPlayerLayout;
import com.welrifen.mediaplayer.layout.MediaPlayerLayoutUpdater;
import com.welrifen.mediaplayer.mediasession.BluetoothMetadataBroadcaster;
import com.welrifen.mediaplayer.mediasession.MediaSessionAdapter;
import com.welrifen.mediaplayer.variablespeed.VariableSpeed;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.welrifen.observers.Observers;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.Constants;
import com.welrifen.util.LOG;
import com.welrifen.util.LogEvent;
import com.welrifen.util.MathUtil;
import com.welrifen.util.notification.WelriFenNotifications;
import com.welrifen.util.notification.INotificationData;
import com.welrifen.util.notification.SimpleForegroundNotificationData;
import com.flurry.android.FlurryAgent;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;

public class MediaPlayerController implements MessageIDs, Constants
{

  public static final String  PREF_AUTO_ENABLED                        = "MEDIA_PLAYER.AUTO_ENABLED";

  private static final String MESSAGE_PREPARING_STREAM                 = "Preparing audio...";
  private static final String MESSAGE_NO_ITEM_AVAILABLE_TO_PLAY        = "No episode is loaded and playlist is empty, press on an episode that has been dowloaded to play it.";
  private static final String MESSAGE_ERROR_PLAYING_MEDIA              = "Error playing episode";

  /**
   * Sentinel meaning no position is known; getCurrentPosition returns it when no player exists,
   * and seekTo refuses to seek to it.
   */
  public static final int     UNKNOWN_POSITION                         = -1;

  /**
   * Player kinds held in the static audioPlayer field; the code shown here stores and returns the
   * value and never checks it.
   */
  public static final int     AUDIO_PLAYER_INTEGRATED                  = 0;
  public static final int     AUDIO_PLAYER_STREAM                      = 1;
  public static final int     AUDIO_PLAYER_EXTERNAL                    = 2;
  public static final int     AUTO_PLAY_DELAYED_LOCK_RELEASER_SECONDS  = 5;

  /**
   * Static, so one set of wake locks is shared by every controller instance; acquired in prepared,
   * released in pause and stop.
   */
  private static WakeLocks    wakeLocks                                = new WakeLocks();

  private static VariableSpeed variableSpeed                           = new VariableSpeed();

  /**
   * Static settings such as this one, autoPlay and the rewind and skip seconds can be set before
   * any instance exists and outlive destroy.
   */
  private static int          audioPlayer                              = AUDIO_PLAYER_INTEGRATED;

  private static boolean      autoPlay                                 = true;

  /**
   * 1 Singleton
   * ======================================================================================================
   */
  private static MediaPlayerController mediaPlayerController            = null;

  /**
   * SEEKING is only ever sent in events from seekTo; the state field itself is never set to it in
   * this class.
   */
  public enum PlayState
  {
    STOPPED,
    PREPARING,
    PLAYING,
    PAUSED,
    SEEKING
  }

  /**
   * 2 Fields: static
   * ======================================================================================================
   */
  private static int          mediaPlayerRewindSeconds                 = 0;

  /**
   * Both step sizes are in seconds and start at 0, so until they are set, rewind and fast forward
   * seek to the current position.
   */
  private static int          mediaPlayerSkipSeconds                   = 0;

  /**
   * 2 Fields: instance
   * ======================================================================================================
   */
  private INotificationData   notification            = null;

  /**
   * Replaced on each new play through MediaPlayerFactory, which is handed the old player; null
   * until the first playOrPause.
   */
  private IMediaPlayer        mediaPlayer             = null;

  /**
   * Created lazily by initializeHandler and reused after that; only message code 1 does any work.
   */
  private Handler             mHandler                = null;

  /**
   * Changed only by this class: PREPARING in playOrPause, PLAYING in prepared, PAUSED in pause,
   * STOPPED in stop.
   */
  private PlayState           state                   = PlayState.STOPPED;

  private Observer            bluetoothMetadataBroadcaster = new BluetoothMetadataBroadcaster();

  /**
   * Reset to true at the start of each playOrPause and set to false by error, so it reports on the
   * most recent attempt only.
   */
  private boolean             lastMediaPlaySuccess    = true;

  private CurrentItemTracker currentItemTracker        = new CurrentItemTracker();

  /**
   * 3 Listeners
   * ======================================================================================================
   */
  private IMediaPlayer.OnPreparedListener mOnPreparedListener           = new MediaPlayerPreparedListener(this);
  /**
   * Kept as the concrete listener type because getPercent and setPercent are called on it; stop
   * resets the percent to 0.
   */
  private MediaPlayerBufferingListener mOnBufferingUpdateListener       = new MediaPlayerBufferingListener();
  private IMediaPlayer.OnCompletionListener mOnCompletionListener       = new MediaPlayerCompletionListener(this);
  private IMediaPlayer.OnErrorListener mOnErrorListener                 = new MediaPlayerErrorListener(this);

  /**
   * The seek bar listener is attached by wireUpMediaPlayerButtons, so it has no effect until a
   * player view has been wired.
   */
  private SeekBarChangeListener seekBarChangeListener = new SeekBarChangeListener(this);

  /**
   * 4 Observers
   * ======================================================================================================
   */
  private Observers<PlayStateChangedEvent> playStateObservers           = new Observers<PlayStateChangedEvent>("MediaPlayer.PlayStateChanged");
  /**
   * Receives the same events as playStateObservers, posted again 1000 ms later by
   * notifyPlayStateObservers.
   */
  private Observers<PlayStateChangedEvent> playStateObserversDelayed    = new Observers<PlayStateChangedEvent>("MediaPlayer.PlayStateChangedDelayed");
  private Observers<CurrentItemChangedEvent> currentItemObservers       = new Observers<CurrentItemChangedEvent>("MediaPlayer.CurrentItem");

  /**
   * 5 Others
   * ======================================================================================================
   */
  private MediaPlayerListeners listeners                = new MediaPlayerListeners();
  private Context context                               = null;
  /**
   * Points at the handler's single reused event object, so its fields keep changing after
   * assignment; stop sets it to null.
   */
  private MediaPlayerChangeEvent lastUpdateEvent        = null;

  private MediaSessionAdapter mediaSessionAdapter       = new MediaSessionAdapter();

  /**
   * 6 UI-related;
   * ======================================================================================================
   */
  private MediaPlayerLayoutUpdater mediaPlayerLayoutUpdater = new MediaPlayerLayoutUpdater();
  private View mediaPlayerView            = null;

  /**
   * 8 Constructors
   * ======================================================================================================
   */
  MediaPlayerController(Context ctx) {

    // The context is kept for the controller's lifetime and used for toasts, notifications and
    // callbacks.
    context = ctx;

    // The Bluetooth metadata broadcaster is registered first, so it sees every play state event,
    // including those from pause and stop.
    getPlayStateObservers().add(bluetoothMetadataBroadcaster);

    // The media session adapter is given the same observer list, so it is updated by the same
    // events as the other observers.
    mediaSessionAdapter.init(context, getPlayStateObservers());
  }

  /**
   * 9 Factories
   * ======================================================================================================
   */

  public static MediaPlayerController createInstance (Context c) {
    // Each call replaces the shared instance, so a controller obtained earlier is no longer the
    // one instance() returns.
    mediaPlayerController = new MediaPlayerController (c);
    // The notification needs the finished controller, so it is set after construction rather than
    // inside the constructor.
    mediaPlayerController.notification = new MediaPlayerNotificationData(mediaPlayerController, c);
    return mediaPlayerController;
  }

  /**
   * Returns null before createInstance has run and after destroy.
   */
  public static MediaPlayerController instance() {
    return mediaPlayerController;
  }

  public Item initializeCurrentItemTracker() {
    return currentItemTracker.initializeCurrentItemTracker(context);
  }

  /**
   * Only drops the static reference; the old instance's handler and any queued messages are left
   * as they are.
   */
  static void destroy() {
    mediaPlayerController = null;
  }


  /**
   * 10 Accessors / mutators
   * ======================================================================================================
   */

  public INotificationData getNotification() {
    return notification;
  }

  public MediaSessionAdapter getMediaSessionAdapter() {
    return mediaSessionAdapter;
  }

  public CurrentItemTracker getCurrentItemTracker() {
    return currentItemTracker;
  }

  public Observers<PlayStateChangedEvent> getPlayStateObservers() {
    return playStateObservers;
  }

  public Observers<PlayStateChangedEvent> getPlayStateObserversDelayed() {
    return playStateObserversDelayed;
  }

  public Observers<CurrentItemChangedEvent> getCurrentItemObservers() {
    return currentItemObservers;
  }

  /**
   * Latest buffering percent reported by the player, or 0 after a stop.
   */
  int getBufferPercent() {
    return mOnBufferingUpdateListener.getPercent();
  }

  boolean isLastMediaPlaySuccess() {
    return lastMediaPlaySuccess;
  }

  @Deprecated
  public MediaPlayerListeners getListeners() {
    return listeners;
  }

  /**
   * Static setter, while the getter below is an instance method; both touch the same static field.
   */
  public static void setAudioPlayer(int audioPlayer) {
    MediaPlayerController.audioPlayer = audioPlayer;
  }

  public int getAudioPlayer() {
    return audioPlayer;
  }

  public boolean isAutoPlay() {
    return autoPlay;
  }

  public static void setAutoPlay(boolean autoPlay) {
    MediaPlayerController.autoPlay = autoPlay;
  }

  public static VariableSpeed getVariableSpeed() {
    return variableSpeed;
  }

  public static void setKeepScreenOnWhilePlaying(int keepScreenOnWhilePlaying) {
    wakeLocks.setKeepScreenOnWhilePlaying(keepScreenOnWhilePlaying);
  }

  public IMediaPlayer getMediaPlayer() {
    return mediaPlayer;
  }

  /**
   * Builds a new factory on each call and asks it to classify the current player, which may be
   * null.
   */
  public MediaPlayerFactory.MediaPlayerType getMediaPlayerType() {
    return (new MediaPlayerFactory()).detectMediaPlayerType(mediaPlayer);
  }

  public MediaPlayerChangeEvent getLastUpdateEvent() {
    return lastUpdateEvent;
  }

  /**
   * Get the current playback position in MS, or UNKNOWN_POSITION if there is no media player
   */
  protected int getCurrentPosition ()
  {
    // The player reports its position in milliseconds.
    return mediaPlayer == null ? UNKNOWN_POSITION : mediaPlayer.getCurrentPosition();
  }

  public static int getMediaPlayerRewindSeconds() {
    return mediaPlayerRewindSeconds;
  }

  public static void setMediaPlayerRewindSeconds(int mediaPlayerRewindSeconds) {
    MediaPlayerController.mediaPlayerRewindSeconds = mediaPlayerRewindSeconds;
  }

  public static int getMediaPlayerSkipSeconds() {
    return mediaPlayerSkipSeconds;
  }

  public static void setMediaPlayerSkipSeconds(int mediaPlayerSkipSeconds) {
    MediaPlayerController.mediaPlayerSkipSeconds = mediaPlayerSkipSeconds;
  }

  public Item getCurrentItem() {
    return currentItemTracker.get();
  }

  /**
   * The tracker is updated before observers are told, so an observer that calls getCurrentItem
   * already sees the new item.
   */
  public void setCurrentItem (Item currentItem) {
    currentItemTracker.set(context, currentItem);
    getCurrentItemObservers().notifyObservers(new CurrentItemChangedEvent(this, context, currentItem));
  }

  public PlayState getState() {
    return state;
  }

  /**
   * 12 Methods
   * ======================================================================================================
   */
  public boolean pause ()
  {
    // Stays false unless the player was actually PLAYING; the caller gets this value, or false if
    // an exception occurs.
    boolean didPause = false;

    LogEvent le = new LogEvent (this,
        getItemInfoForLogging (getCurrentItem(), "Pausing"));

    try
    {
      le.append ("state: " + state);

      // Any other state, PAUSED or PREPARING included, leaves the player alone and only logs.
      if (state == PlayState.PLAYING)
      {
        // Set current position ...
        getCurrentItem().setPlayPosition (mediaPlayer.getCurrentPosition());

        // Pause; update MP state ...
        le.append("pausing at position " + mediaPlayer.getCurrentPosition());

        // The position is stored on the item before the pause, so the item holds the bookmark even
        // if later steps fail.
        mediaPlayer.pause();
        state = PlayState.PAUSED;

        // Send callbacks ...
        listeners.onPaused(context, getCurrentItem());
        notifyPlayStateObservers(new PlayStateChangedEvent(this, context, state, getCurrentItem()));

        didPause  = true;
      }
      else
      {
        le.append ("not currently playing, skipping pause");
      }

      // Wake locks are released whether or not a pause happened.
      wakeLocks.release();

    }
    catch (Exception e)
    {
      // error stops playback, so a failed pause ends in STOPPED; the finally block still logs
      // before false is returned.
      error(e);
      return false;
    }
    finally
    {
      le.finish ("paused: " + didPause);
    }

    return didPause;
  }

  /**
   * Every state change reaches observers twice: once through a handler right away and once 1000 ms
   * later on the delayed list.
   */
  private void notifyPlayStateObservers (PlayStateChangedEvent playStateChangedEvent) {
    playStateObservers.notifyObserversWithHandler(playStateChangedEvent);
    playStateObserversDelayed.notifyObserversWithHandler(playStateChangedEvent, 1000L);
  }

  /**
   * With no current item, LOCAL mode is passed, and playOrPause then takes the next item from the
   * audio playlist.
   */
  public void playOrPauseCurrent() {

    Item item = getCurrentItem();
    LOG.i(this, getItemInfoForLogging(item, "PlayOrPauseCurrent"));
    playOrPause(item, item == null ? Item.PlayMode.LOCAL : item.getPlayMode());
  }

  /**
   * A null item means play the next playlist entry; playMode is written onto whichever item is
   * chosen before the player is built.
   */
  public void playOrPause (Item item, Item.PlayMode playMode)
  {
    LogEvent le = new LogEvent(this, getItemInfoForLogging (item, "PlayOrPause"));

    try
    {
      // The progress loop at the end needs the handler, so it is made here on the first play.
      initializeHandler();
      // Cleared before every attempt so error can mark this attempt alone as failed.
      lastMediaPlaySuccess = true;
      EpisodePlayChecker checker = new EpisodePlayChecker();

      // If currently preparing, let the checker handle it and skip the rest ...
      if (checker.handlePreparing(this, getState()))
        return;

      // The playlist is only asked when no item was given; with an empty playlist the user gets a
      // warning and nothing else changes.
      if (item == null)
      {
        // Choose the next item from the playlist
        item = AudioPlaylistManager.getInstance().getNextItem();
        if (item == null)
        {
          warning (MESSAGE_NO_ITEM_AVAILABLE_TO_PLAY);
          return;
        }
      }

      // Use media on the SD card or streaming ...
      item.setPlayMode (playMode);

      // If we're just toggling the current item, pause or resume
      if (checker.toggleCurrentItem (this, getCurrentItem(), item, state))
      {
        return;
      }

      if (checker.switchEpisode(this, getCurrentItem(), item)) {

      }
      // Create Media Player
      mediaPlayer = new MediaPlayerFactory().getMediaPlayer(mediaPlayer, playMode);
      le.append(mediaPlayer.getClass().getSimpleName());

      // Show warning if episode is not downloaded or does not have a valid media file
      if (checker.handleEpisodeWithNoMediaFile(this, mediaPlayer, item, playMode))
        return;

      // The item becomes current before the ready and support checks, so it stays current even if
      // one of them refuses to play it.
      setCurrentItem(item);

      //Check if player is ready
      if (!mediaPlayer.isReady()) {
        Toast.makeText(context, "Media player is not ready", Toast.LENGTH_SHORT).show();
        return;
      }

      //Check if player supports the episode
      EpisodeSupportedResult supportedResult = mediaPlayer.supportsEpisode(item);
      // A refusal shows the player's own message and leaves the state unchanged.
      if (!supportedResult.isSupported()) {
        Toast.makeText(context, supportedResult.getMessage(), Toast.LENGTH_SHORT).show();
        return;
      }

      // Start media
      if (getState() == PlayState.STOPPED)
      {
        // A streaming item, or a player that cannot play local files, gets the enclosure URL;
        // otherwise the downloaded file name is used.
        if (item.getPlayMode() == Item.PlayMode.STREAMING || !mediaPlayer.supportsLocalPlayback()) {
          mediaPlayer.setDataSource(item.getEnclosureUrl());
        } else {
          mediaPlayer.setDataSource(item.getFilename());
        }

        //Setup listeners before calling prepareAsync
        mediaPlayer.setOnPreparedListener(mOnPreparedListener);
        mediaPlayer.setOnCompletionListener(mOnCompletionListener);
        mediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        mediaPlayer.setOnErrorListener(mOnErrorListener);
        // Preparation is asynchronous, so playback starts later from the prepared listener, not
        // here.
        mediaPlayer.prepareAsync();
        // The state is set after prepareAsync returns, so a failure in setup leaves it at STOPPED.
        state = PlayState.PREPARING;
        notifyPlayStateObservers(new PlayStateChangedEvent(this, context, state, item));
      }
      else if (getState() == PlayState.PAUSED)
      {
        // Just resume, don't seek to bookmarked position
        state = PlayState.PREPARING;
        // A paused player is already prepared, so prepared(false) starts it straight away at its
        // current position, without seeking to the bookmark; any other state skips both branches.
        prepared(false);
      }

      AudioFocusListener.requestAudioFocus (context);
      // Speed is set on every path that gets this far; the first progress tick on message 1 is
      // then queued 1500 ms later, unless one is already waiting.
      mediaPlayer.setPlaybackSpeed(variableSpeed.getSpeed(), item.getPlayMode());

      // Send first progress update
      if (!mHandler.hasMessages(1))
        mHandler.sendMessageDelayed (mHandler.obtainMessage(1), 1500L);
    }
    catch (Exception e)
    {
      error(e);
    }
    finally
    {
      le.finish();
    }
  }

  /**
   * For example "Pausing at position 12000 " plus the item's description, or "Pausing at position
   * ? " when the item is null.
   */
  private String getItemInfoForLogging (Item item, String prefix) {

    String itemPositionString = "";
    if (item != null)
      itemPositionString += String.valueOf(item.getPlayPosition());
    else
      itemPositionString += "?";

    return (prefix + " at position " + itemPositionString + " " + ((item == null) ? "" : item.getLoggingDescription()));
  }

  /**
   * Tells the user three ways: a warning log line, the listeners' onWarning, and a long toast.
   */
  void warning (String message) {
    LOG.w(this, message);
    listeners.onWarning(context, message);
    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
  }

  /**
   * When the media is prepared, activate the media session and
   * start playing the media
   *
   * @param startingNewAudio seek to the item's bookmarked position before starting
   */
  void prepared(boolean startingNewAudio)
  {
    // The media session is activated before the try, so it stays active even when starting the
    // player fails.
    mediaSessionAdapter.setMediaSessionActive(context);

    try {
      LogEvent le = new LogEvent(this, "Prepared");

      // If we have a bookmark, seek to it
      if (startingNewAudio)
      {
        // Passing true seeks to the item's saved position before start; a paused player resumed
        // from playOrPause passes false and skips this.
        le.append("seeking media to " + getCurrentItem().getPlayPosition());
        seekTo(getCurrentItem().getPlayPosition());
      }

      // Start playing the media
      mediaPlayer.start();
      // The state becomes PLAYING only after start returns; seekTo above runs while still
      // PREPARING, so its paused check does not apply.
      state = PlayState.PLAYING;

      // Initialize media player positions
      getCurrentItem().setPlayMaxPosition(mediaPlayer.getDuration());

      // Send callbacks
      listeners.onStarted(context, getCurrentItem());
      notifyPlayStateObservers(new PlayStateChangedEvent(this, context, PlayState.PLAYING, getCurrentItem()));

      // Now that everything's initialized, accquire wakelocks
      wakeLocks.acquire(context);

      // The log entry is finished before analytics, so a failure while logging the Flurry event
      // goes to error after the log entry is done.
      le.finish();

      (new MediaPlayerFactory()).logFlurryEvent(mediaPlayer, context, getCurrentItem());
    }
    catch (Exception e)
    {
      error(e);
    }
  }

  /**
   * e may be null; instanceof is then false, and the else branch leaves out the exception text and
   * the stack trace.
   */
  void error (Exception e) {

    // The flag is set before stop so observers called from stop can already read the failure.
    lastMediaPlaySuccess = false;
    stop();

    // A UserRetryableException shows only its message, as a toast on the main thread, with no
    // notification or onWarning callback.
    if (e instanceof UserRetryableException) {
      LOG.e(this, e.getMessage());
      AndroidUtil.toastOnMainThread(context, e.getMessage(), Toast.LENGTH_LONG);
    } else {
      // Show a notification and write error to log ...
      String message = MESSAGE_ERROR_PLAYING_MEDIA + " - ";
      // For example "Error playing episode - " followed by the exception's toString.
      if (e != null) message += e.toString();

      String debugMessage = "Press for details";
      WelriFenNotifications.showNotification(context, message, message, debugMessage, 3);
      LOG.e(this, message + ((e == null) ? "" : " exception: " + ExceptionUtils.getStackTrace(e)));

      // Send callbacks ...
      listeners.onWarning(context, message);
    }
  }

  /**
   * humanTrigger is passed to AutoPlayer, so it can tell a long press on Next apart from a natural
   * end of playback.
   */
  public void finishPlay(boolean humanTrigger) {

    // Without a current item nothing happens, not even a stop.
    if (getCurrentItem() != null)
    {
      LOG.i(this, getItemInfoForLogging (getCurrentItem(), "FinishPlay"));
      // The bookmark is cleared so the finished episode starts from the beginning the next time it
      // is played.
      getCurrentItem().resetPlayPosition(); // Now that the item is done, don't keep the old position

      // Foreground notification data that is held while the next episode is chosen and loaded.
      SimpleForegroundNotificationData autoPlayLock = new SimpleForegroundNotificationData ("Waiting for audio file");
      autoPlayLock.setTitle("Media Player");

      try
      {
        // A temporary wake lock and a foreground notification are taken before stopping, since
        // stop releases the regular wake locks.
        wakeLocks.acquireTemporaryWakeLock(context);
        RssManager.getService().acquireForegroundNotification(autoPlayLock);
        // Read before stop, because stop sets the state to STOPPED.
        boolean wasPlaying = getState() == PlayState.PLAYING;
        stop();
        listeners.onFinished(context, getCurrentItem());
        AutoPlayer playNext = new AutoPlayer();
        // AutoPlayer may start the next episode, possibly calling back into this controller.
        playNext.autoPlayNext(context, this, humanTrigger, wasPlaying);
      }
      finally {
        // Runs even if stop or auto-play throws; the exception itself is not caught and goes to
        // the caller.
        listeners.onFinishedLock(context, autoPlayLock);
      }
    }
  }

  @SuppressLint("HandlerLeak")
  private void initializeHandler() {
    // Creates the handler only once; later calls keep the existing one and its queued messages.
    if (mHandler == null)
    {
      LOG.i(this, "Initializing MediaPlayerController handler");

      // The no-argument Handler uses the Looper of the thread that calls this first, so that
      // thread must have one.
      mHandler = new Handler() {
        // Counts position updates and is passed to the item, which decides from it and 30 when to
        // write the position to the database.
        long messageCount = 0;
        // One event object is reused for every tick, so values left from earlier ticks stay in
        // fields that a branch does not set.
        MediaPlayerChangeEvent event = new MediaPlayerChangeEvent(1, null);

        @Override
        public void handleMessage(Message msg) {

          switch (msg.what) {

            case 1:

              event.playState = getState();
              // The loop keeps running while PLAYING, PAUSED or PREPARING; any other state updates
              // the UI once and stops rescheduling.
              if (getState() == PlayState.PLAYING || getState() == PlayState.PAUSED) {

                // Update display
                if (mediaPlayer != null) {
                  event.position = mediaPlayer.getCurrentPosition();
                  event.duration = mediaPlayer.getDuration();
                  // Remaining milliseconds come from MathUtil.floor applied to duration minus
                  // position; for example 120000 and 30000 give 90000.
                  event.remaining = MathUtil.floor(mediaPlayer.getDuration() - event.position, 0);
                  event.progress = getProgress(event.position, event.duration);
                  event.title = getCurrentItem() == null ? "" : getCurrentItem().getTitleForDisplay();
                  event.bufferPercent = getBufferPercent();
                }

                // Update item with position
                if (getCurrentItem() != null && event.position > 0) {
                  // Only positive positions are stored, so a player that reports 0 does not
                  // overwrite the bookmark.
                  getCurrentItem().setPlayPosition(event.position);
                  getCurrentItem().savePositionToDatabaseOccasionally(++messageCount, 30);
                }

                // Kept so updateMediaPlayerUI can redraw the last known position when a new view
                // is wired.
                lastUpdateEvent = event;

                // Continue the loop
                sendMessageDelayed(obtainMessage(1), 1000L);

              } else if (getState() == PlayState.PREPARING) {

                // While preparing, the title shows buffering progress, for example "Preparing
                // audio...42%".
                event.bufferPercent = getBufferPercent();
                event.title = MESSAGE_PREPARING_STREAM + getBufferPercent() + "%";
                sendMessageDelayed(obtainMessage(1), 1000L);

              } else if ((getState() == PlayState.STOPPED || getState() == PlayState.PAUSED) && getCurrentItem() != null) {
                event.title = getCurrentItem().getTitleForDisplay();
              }

              // Update UI - primary media player
              mediaPlayerLayoutUpdater.update(new BaseEvent<MediaPlayerChangeEvent>(event, context));
              // The layout update above runs on every tick, in every state, even when the loop has
              // stopped rescheduling.
              break;
            default:
              break;
          }
        }

        /**
         * Returns progress percent (0..100)
         */
        private int getProgress(int position, int duration) {
          // For example 30000 of 120000 gives 0.25, which becomes 25; when position and duration
          // are both 0 the result is NaN, which rounds to 0.
          float progress = (float) position / duration;
          return (int) (float) Math.round(progress * 100);
        }
      };
    }
  }

  /**
   * Stop the media player
   */
  public void stop()
  {
    // An already stopped controller returns here without callbacks, observer events or releasing
    // wake locks.
    if (state == PlayState.STOPPED)
    {
      LOG.i (this, "Cannot stop media because nothing is playing");
      return;
    }

    LogEvent le = new LogEvent(this,
      getItemInfoForLogging(getCurrentItem(), "Stopping"));

    try
    {
      // The state is changed first, so the finally block reports STOPPED even if the player calls
      // below fail.
      state = PlayState.STOPPED;

      le.append ("mp position: " + ((mediaPlayer == null) ? "null mp" : mediaPlayer.getCurrentPosition()));

      // Stop and reset datasource
      try
      {
        // Each player call is caught separately, so a failing stop, or a null player, does not
        // stop reset from being tried.
        mediaPlayer.stop();
      }
      catch (Exception e)
      {
        // ok to squelch, called stop unnecessarily
      }

      try
      {
        // Resetting clears the data source; playOrPause sets a new one when the state is STOPPED.
        mediaPlayer.reset();
      }
      catch (Exception e)
      {
        // ok to squelch, called stop unnecessarily
      }

      // Clearing the last event and the buffer percent stops updateMediaPlayerUI from redrawing
      // the old episode's progress.
      lastUpdateEvent = null;
      mOnBufferingUpdateListener.setPercent(0);
    }
    catch (Exception e)
    {
      // Called before the Toast, since this may run on a thread other than the UI thread.
      AndroidUtil.ensureLooper();
      String message = "Error stopping episode: " + ExceptionUtils.getStackTrace(e);
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
      LOG.e(this, message);
    }
    finally
    {
      // The callbacks, observer event, wake lock release and Flurry session end all run even when
      // stopping failed.
      listeners.onStopped (context, getCurrentItem());
      notifyPlayStateObservers(new PlayStateChangedEvent(this, context, state, getCurrentItem()));
      // The regular wake locks are released here; the temporary one taken in finishPlay is not
      // touched.
      wakeLocks.release();

      // Close Flurry session
      FlurryAgent.onEndSession(context);

      le.finish();
    }
  }


  /**
   * UI-Related
   */

  public MediaPlayerLayoutUpdater getMediaPlayerLayoutUpdater() {
    return mediaPlayerLayoutUpdater;
  }

  public View getMediaPlayerView() {
    return mediaPlayerView;
  }

  /**
   * Wire up the play-related buttons to this media player controller
   */
  public void wireUpMediaPlayerButtons(final Activity context, View root, List<ICoreAction> menuItems)
  {
    // The root is kept for getMediaPlayerView; calling this again with a new layout replaces it
    // and re-wires all buttons.
    mediaPlayerView = root;

    // All views except the thumbnail are expected to exist in root; only the thumbnail is checked
    // for null.
    ImageButton ppButton = (ImageButton) root.findViewById(R.id.ImageButtonPlayOrPause);
    SeekBarCompat seekBar = (SeekBarCompat) root.findViewById(R.id.MediaPlayerProgressBar);
    seekBar.setOnSeekBarChangeListener(seekBarChangeListener);

    // The layout updater subscribes to playStateObservers, so it redraws the play and pause button
    // on each state change.
    mediaPlayerLayoutUpdater.init(
        playStateObservers,
        seekBar,
        (TextView) root.findViewById(R.id.TextViewCurrentPosition),
        (TextView) root.findViewById(R.id.TextViewDuration),
        ppButton);

    // Rewind button
    ImageButton rewButton = (ImageButton) root.findViewById(R.id.ImageButtonRewind);
    // Rewind and fast forward step by the static seconds settings and need a player to exist.
    rewButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick (View button)
      {
        MediaPlayerController.this.rewind();
      }
    });

    // Play button
    ppButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View button)
      {
        // Play goes through the default item action rather than straight to playOrPause; a null
        // item uses LOCAL mode.
        ItemActionsDefault.executeDefaultAudioAction(getCurrentItem(), context, (getCurrentItem() == null) ? Item.PlayMode.LOCAL : getCurrentItem().getPlayMode());
      }
    });

    // Fast forward button
    ImageButton ffButton = (ImageButton) root.findViewById(R.id.ImageButtonFastForward);
    ffButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View button) {
        MediaPlayerController.this.fastForward();
      }
    });

    // Thumbnail
    ImageView nowPlayingImageView = (ImageView)root.findViewById(R.id.ImageButtonNowPlaying);
    // The thumbnail is optional in the layout; when present it opens the now playing screen and
    // shows the channel image.
    if (nowPlayingImageView != null) {
      nowPlayingImageView.setOnClickListener(new View.OnClickListener()
       {
        @Override
        public void onClick(View button) {
          context.startActivity(new Intent(context, NowPlayingActivity.class));
        }
      });

      if (getCurrentItem() != null) {
        (new FeedImageLoader()).loadImage(getCurrentItem().getChannel(), nowPlayingImageView, null, null);
      }
    }

    // Next button
    ImageButton nextButton = (ImageButton)root.findViewById(R.id.ImageButtonNext);
    // A short press only explains itself, so an accidental tap does not finish the episode.
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View button) {
        Toast.makeText(context, "This button only responds to long-presses in order to prevent accidents.  Long-press to flag this episode as done and play the next episode in the audio playlist", Toast.LENGTH_LONG).show();
      }
    });

    // A long press finishes the current episode, which can lead to auto-play of the next playlist
    // item.
    nextButton.setOnLongClickListener(new View.OnLongClickListener()
    {
      @Override
      public boolean onLongClick(View button) {
        // A NEW episode is not finished here; the user is told to start it first.
        if (getCurrentItem() != null && getCurrentItem().getConsumedState() == Item.ConsumedStates.NEW) {
          Toast.makeText(MediaPlayerController.this.context,
              "The current episode (" + getCurrentItem().getTitleForDisplay() + ") is New.  If you want to flag it as done, press play and then long-press the next button",
              Toast.LENGTH_LONG).show();
        } else {
          // finishPlay does nothing when there is no current item.
          finishPlay(true);
        }
        // Returning true consumes the long press, so no short-click toast follows it.
        return true;
      }
    });

    // Remaining buttons
    MediaPlayerLayout.wireUpMoreButtons(this, context, root, menuItems);

    updateMediaPlayerUI();
  }

  /**
   * Starts the progress loop right away if none is queued, then redraws from the current state and
   * the last known position.
   */
  private void updateMediaPlayerUI ()
  {
    initializeHandler();
    // Checking for queued messages keeps the loop from running twice when it is already active.
    if (!mHandler.hasMessages(1))
    {
      mHandler.sendMessage (mHandler.obtainMessage(1));
    }

    mediaPlayerLayoutUpdater.updatePlayPauseButton(getState());

    // The copy is sent with PLAYING as its state and only position, remaining and progress set,
    // whatever the real state is.
    if (lastUpdateEvent != null)
    {
      // Update the UI with the latest
      MediaPlayerChangeEvent event = new MediaPlayerChangeEvent(1, PlayState.PLAYING);
      event.position = lastUpdateEvent.position;
      event.remaining = lastUpdateEvent.remaining;
      event.progress = lastUpdateEvent.progress;
      mediaPlayerLayoutUpdater.update(new BaseEvent<MediaPlayerChangeEvent>(event, context));
    }
  }

  /**
   * Notify observers of the seek, then trigger it
   */
  void seekTo(int desiredPosition)
  {
    // A refused seek only logs or toasts; observers are told only when the player actually seeks.
    if (desiredPosition == UNKNOWN_POSITION)
      LOG.w(this, "Cannot seek to position: " + desiredPosition);
    else if (getState() == PlayState.PAUSED && !mediaPlayer.supportsSeekWhenPaused())
      Toast.makeText(context, "This type of media player does not support seeking while paused", Toast.LENGTH_SHORT).show();
    else
    {
      // The event carries the target position so observers can show it before the player has
      // finished seeking.
      PlayStateChangedEvent seekingEvent = new PlayStateChangedEvent(this, context, PlayState.SEEKING, getCurrentItem());
      seekingEvent.seekTo = desiredPosition;
      // Observers are told before the player seeks; the state field stays unchanged.
      notifyPlayStateObservers(seekingEvent);
      mediaPlayer.seekTo(desiredPosition);
    }
  }

  /**
   * Redraws the seek bar while the user drags it, using a type 2 event; the player itself is not
   * moved here.
   */
  void updateSeekbarDisplay(int sliderPosition) {
    // Update the UI with the latest
    MediaPlayerChangeEvent event = new MediaPlayerChangeEvent(2, PlayState.PLAYING);
    // The remaining field is given the full duration, not the time left after the slider position.
    event.remaining = getMediaPlayer().getDuration();
    event.progress = sliderPosition;
    mediaPlayerController.getMediaPlayerLayoutUpdater().update(new BaseEvent<MediaPlayerChangeEvent>(event, context));
  }

  /**
   * Rewind the current media
   */
  public void rewind ()
  {
    try
    {
      // A null player means nothing has been played yet in this session, so the user gets a toast.
      if (mediaPlayer == null)
        Toast.makeText(context, "Episode must have been started to rewind", Toast.LENGTH_SHORT).show();
      else
      {
        // The position is clamped at 0; for example 8000 ms with a 10 second rewind gives -2000,
        // so the seek goes to 0.
        int desiredPosition = mediaPlayer.getCurrentPosition() - (MediaPlayerController.getMediaPlayerRewindSeconds() * 1000);
        seekTo(desiredPosition < 0 ? 0 : desiredPosition);
      }
    }
    catch (Exception e)
    {
      Toast.makeText(context, "Error rewinding episode: " + e.toString(), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Fast forward the current media
   */
  public void fastForward ()
  {
    try
    {
      if (mediaPlayer == null)
        Toast.makeText(context, "Episode must have been started to FF", Toast.LENGTH_SHORT).show();
      else
      {
        // For example 100000 ms plus 30 seconds gives 130000; with a duration of 120000 the seek
        // is capped at 120000.
        int desiredPosition = mediaPlayer.getCurrentPosition() + (MediaPlayerController.getMediaPlayerSkipSeconds() * 1000);
        // The cap keeps the seek inside the media; a duration of 0 puts every forward seek at
        // position 0.
        if (desiredPosition > mediaPlayer.getDuration())
          desiredPosition = mediaPlayer.getDuration();
        seekTo(desiredPosition);
      }
    }
    catch (Exception e)
    {
      Toast.makeText(context, "Error fast forwarding episode: " + e.toString(), Toast.LENGTH_SHORT).show();
    }
  }

}
