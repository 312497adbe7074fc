/*
 * Implements the app's media player interface by driving a remote Chromecast receiver through the
 * cast companion library rather than playing locally. Static state is set up by init and shared by
 * every instance: the VideoCastManager, the enabled flag, the current activity and the
 * forceLoadMedia flag. Playback goes through setDataSource, which records the controller's current
 * item. Then prepareAsync calls the prepared listener on a new thread. Finally start loads the
 * item on the receiver or resumes it. Failures go through onError, which notifies the error
 * listener, shows a toast and makes the next start reload the media.
 */
package com.welrifen.mediaplayer.chromecast;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import com.welrifen.billing.Billing;
import com.welrifen.billing.BillingFactory;
import com.welrifen.core.WelriFenApp;
import com.welrifen.core.MimeUtil;
import com.welrifen.core.item.Item;
import com.welrifen.mediaplayer.EpisodeSupportedResult;
import com.welrifen.mediaplayer.IMediaPlayer;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.UserRetryableException;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.welrifen.util.LOG;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.images.WebImage;
import com.google.android.libraries.cast.companionlibrary.cast.CastConfiguration;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import java.io.IOException;

public class ChromeCastMediaPlayer implements IMediaPlayer {
	
    /**
     * Receiver application ids; getApplicationId picks one from the billing tier when init builds
     * the cast configuration.
     */
    public static final String APPLICATION_ID_PAID = "CAST_APP_ID_PAID";
    public static final String APPLICATION_ID_PREMIUM = "CAST_APP_ID_PREMIUM";
    public static final String APPLICATION_ID_DEV = "CAST_APP_ID_DEV";

	public static final double VOLUME_DELTA = 0.1;

	private static Activity activity;

	private static VideoCastManager castManager;
	private static ChromeCastStateTracker chromeCastStateTracker = new ChromeCastStateTracker();
	
	/**
	 * Raw user setting; isEnabled also requires billing authorization, while isChromecastConnected
	 * checks only this flag.
	 */
	private static boolean enabled = false;
	private static ChromeCastProgressDialogObserver progressDialogObserver;
	
	// keeps the activity in sync to the currently active activtiy
	private static Observer currentActivityObserver = new Observer(){
		@Override
		public void update(BaseEvent<?> event) {
			// Treats the observable as the new current activity and passes it to the dialog
			// observer, so wait dialogs appear on it.
			activity = (Activity) event.observable;
			if(progressDialogObserver != null) {
				progressDialogObserver.setActivity(activity);
			}
		}
	};

	private Item currentItem;

	public static void init(Context context) {
		CastConfiguration options = new CastConfiguration.Builder(getApplicationId(context))
				.build();		
		castManager = VideoCastManager.initialize(context, options);
		castManager.setStopOnDisconnect(true); // when an activity is stopped, if no remote player is found, we stop casting
		// Asks the library to resume a previous cast session if one can be resumed.
		castManager.reconnectSessionIfPossible();
		castManager.addVideoCastConsumer(chromeCastStateTracker);
		addControlCategories();
		
		WelriFenApp.getInstance().addCurrentActivityObserver(currentActivityObserver);
		chromeCastStateTracker.setCastManager(castManager);
		
		// Only the first init creates and registers the dialog observer, so repeated init calls do
		// not add a second one to the play-state observers.
		if (progressDialogObserver == null) {
			progressDialogObserver = new ChromeCastProgressDialogObserver(castManager);
			MediaPlayerController.instance().getPlayStateObservers().add(progressDialogObserver);
		}	
	}
	
	static VideoCastManager getCastManager() {
		return castManager;
	}

	public static boolean isEnabled() {
	    return enabled && Billing.getInstance().isAuthorized();
	}
	
	public static void setEnabled(boolean enabled) {
		ChromeCastMediaPlayer.enabled = enabled;
    }
	
	public static boolean isChromecastConnected() {
		return enabled && castManager!=null && castManager.isConnected();
	}

	public static boolean onDispatchVolumeKeyEvent(KeyEvent event) {
		// Returns false, leaving the key unhandled, when init has not yet created the cast
		// manager.
		return castManager==null? false: castManager.onDispatchVolumeKeyEvent(event, VOLUME_DELTA);
	}

	private static String getApplicationId(Context context) {
		// Paid takes precedence over premium; with neither, the builder receives a null
		// application id.
		return BillingFactory.isPaid(context)? APPLICATION_ID_PAID : BillingFactory.isPremium(context)? APPLICATION_ID_PREMIUM:  null;
	}

	public static boolean isChromecastReady() {
		return chromeCastStateTracker.getApplicationState()==ChromeCastStateTracker.ApplicationState.CONNECTED;
	}

	static void addControlCategories() {
		// Adds the remote playback category only if it is missing, so calling this again does not
		// duplicate it.
		if(!castManager.getMediaRouteSelector().getControlCategories().contains("android.media.intent.category.REMOTE_PLAYBACK")) {
			castManager.getMediaRouteSelector().getControlCategories().add("android.media.intent.category.REMOTE_PLAYBACK");
		}
		LOG.i(ChromeCastMediaPlayer.class, "Control categories: " + castManager.getMediaRouteSelector().getControlCategories());
	}


	@Override
	public void setDataSource(String enclosureUrl) throws IOException {
		// for casting, we just pass in the URL
		currentItem = MediaPlayerController.instance().getCurrentItem();
		if(!currentItem.getEnclosureUrl().equals(enclosureUrl)) {
			throw new RuntimeException("Enclosure URL does not match item's enclosure URL " + currentItem.getEnclosureUrl() + " - " + enclosureUrl);
		}
		
		chromeCastStateTracker.setItem(currentItem);
	}
	
	@Override
	public void prepare() throws IOException {
		throw new RuntimeException("not implemented");
	}

	@Override
	public void prepareAsync() throws IllegalStateException {
		// Preparation needs no work for casting, since start sends the URL itself. The listener
		// runs on a new thread so this call returns first, and any exception it throws is reported
		// through onError.
		Thread preparedThread = new Thread() {
			public void run() {
				try {
					// Gives the new thread a Looper so code in the prepared listener can create
					// Handlers on it.
					Looper.prepare();
					if(preparedListener!=null) {
						preparedListener.onPrepared(ChromeCastMediaPlayer.this);
					}
				} catch (Exception e) {
					ChromeCastMediaPlayer.this.onError(e);
				}				
			}
		};
		preparedThread.start();
	}
	
	@Override
	public void setPlaybackSpeed(float playbackSpeed, Item.PlayMode playMode) {
	}

	public void forceLoadMedia() {
		// The flag is static, so calling this on any instance affects the next start of every
		// instance.
		forceLoadMedia = true;
	}
	
	/**
	 * Starts true, so the first start that reaches the load decision loads the media rather than
	 * resuming.
	 */
	private static boolean forceLoadMedia = true;
	
	@Override
	public void start() throws IOException {

		// When not connected, only a toast is shown; when connected but not ready, a
		// UserRetryableException is thrown so the user can try again.
		if(isChromecastConnected()) {
			if(isChromecastReady()) {
				try {
					// Registers this player with the state tracker before any load or play is
					// sent.
					chromeCastStateTracker.setMediaPlayer(this);

					int playbackStatus = castManager.getPlaybackStatus();
					logMediaPlayerAction("start", ChromeCastHelper.getMediaStatusDescription(playbackStatus));
					// Loads from the item's saved position when the player is idle or playing,
					// when a load is forced, when nothing is loaded remotely, or when a different
					// file is paused. Example: PAUSED, force off, with a remote content id equal
					// to the item's URL, falls through to play() and resumes; PAUSED on another
					// URL reloads. The null check must stay before isDifferentMediaFilePaused,
					// which reads the remote content id.
					if(playbackStatus==MediaStatus.PLAYER_STATE_IDLE || playbackStatus==MediaStatus.PLAYER_STATE_PLAYING
							|| forceLoadMedia || isRemoteMediaNull(castManager) || isDifferentMediaFilePaused(playbackStatus)) {
						castManager.loadMedia(getMediaInfo(currentItem), true, currentItem.getPlayPosition());
						// Cleared only after loadMedia returns; if loadMedia throws, onError sets
						// it again.
						forceLoadMedia = false;
					}
					else if(playbackStatus == MediaStatus.PLAYER_STATE_PAUSED) {
						castManager.play();
					}
					else if(playbackStatus== MediaStatus.PLAYER_STATE_BUFFERING) {
						LOG.w(this, "Cannot start media, current media is buffering");
					}
					else {
						LOG.e(this, "Cannot start media, currently in an unknown state: " + playbackStatus);
					}
					
				} catch (Exception e) {
					onError(e);
				}
			} 
			else { // also includes error conditions where status was UNKNOWN and player still alive 
				throw new UserRetryableException("Chromecast is still connecting, please try again shortly");
			}
		}
		else {
			notConnected();
		}
	}

	boolean isRemoteMediaNull(VideoCastManager castManager) throws TransientNetworkDisconnectionException, NoConnectionException {
		return castManager.getRemoteMediaInformation()==null;
	}

	boolean isDifferentMediaFilePaused(int playbackStatus) throws TransientNetworkDisconnectionException, NoConnectionException {
		MediaInfo remoteMediaInformation = castManager.getRemoteMediaInformation();
		// Relies on start having already ruled out null remote media through isRemoteMediaNull.
		return playbackStatus==MediaStatus.PLAYER_STATE_PAUSED && !remoteMediaInformation.getContentId().equals(currentItem.getEnclosureUrl());
	}
	
	@Override
	public void pause() {
		try {
			logMediaPlayerAction("pause", null);
			castManager.pause();
		} catch (Exception e) {
			onError(e);
		}		
	}
	
	@Override
	public boolean supportsSeekWhenPaused() {
		return false;
	}

	@Override
	public void seekTo(int milliSeconds) {
		// Warns only when connected but not ready; in every other case, including not connected,
		// the cast manager's playback status decides what happens.
		if(isChromecastConnected() && !isChromecastReady()) {
			LOG.w(this, "Cannot seek, Chromecast is not connected");
		}
		else {
			logMediaPlayerAction("seekTo", "Seeking to: " + milliSeconds);
			int playbackStatus = castManager.getPlaybackStatus();
			if(playbackStatus==MediaStatus.PLAYER_STATE_IDLE) {
				LOG.i(this, "Cannot seek, player status is IDLE");
			}
			else if(playbackStatus==MediaStatus.PLAYER_STATE_BUFFERING) {
				// Buffering is reported to the user with a toast on the current activity; idle and
				// unknown states are only logged.
				Toast.makeText(activity, "Can not seek when media is buffering", Toast.LENGTH_SHORT).show();
			}
			else if(playbackStatus==MediaStatus.PLAYER_STATE_PLAYING ||  playbackStatus==MediaStatus.PLAYER_STATE_PAUSED) {
				try {
					castManager.seek(milliSeconds);
				}
				catch(IllegalStateException ise) {
					// An IllegalStateException whose message contains this text is only logged;
					// any other failure goes through onError and forces a reload.
					String expectedError = "No current media session";
					if(ise.getMessage().contains(expectedError)) {
						LOG.w(this, "Failure to seek: " + expectedError);
						// OK
					}
					else {
						onError(ise);
					}
				}
				catch(Exception e) {
					onError(e);
				}
			}
			else if(playbackStatus==MediaStatus.PLAYER_STATE_UNKNOWN) {
				LOG.i(this, "Cannot seek, player state is UNKNOWN");
			}
		}
	}

	void logMediaPlayerAction(String methodName, String message) {
		if(currentItem!=null) {
			LOG.i(this, methodName + ": " + currentItem.getChannel().getTitle() + " - " + currentItem.getTitle() + " - " + message);
		}
		else {
			LOG.i(this, methodName + ": no current episode" + " - " + message);
		}
	}
		
	@Override
	public int getCurrentPosition() {
		// Reports -1 while connected but not yet ready, and 0 if reading the position throws.
		if(isChromecastConnected() && !isChromecastReady()) {
			// lie about the position until we're ready
			return -1;
		}
		else {
			int currentPosition = 0;
			try {
				currentPosition = (int) castManager.getCurrentMediaPosition();
			} catch (Exception e) {
				onError(e);
			}
			return currentPosition;
		}
	}
	
	@Override
	public boolean supportsLocalPlayback() {
		return false;
	}
	
	@Override
	public void stop() {
		logMediaPlayerAction("stop", null);
		try {
			// Stopping pauses the receiver, and failures are only logged rather than passed to
			// onError, so stop never forces a reload.
			castManager.pause();
		} catch (Exception e) {
			LOG.e(this, "Error stopping media");
		}
	}

	@Override
	public int getDuration() {
		try {
			// Returns 0 and logs when the duration cannot be read.
			return (int) castManager.getMediaDuration();
		} catch (Exception e) {
			LOG.e(this, "Error getting media duration: " + e.toString());
			return 0;
		}
	}

	@Override
	public boolean isReady() {
		return isChromecastConnected() && isChromecastReady();
	}

	@Override
	public EpisodeSupportedResult supportsEpisode(Item item) {
		// Rules are checked in order and the first failing one supplies the message; for example,
		// a pinned episode of an authenticated feed reports the pinned message.
		if(item.isPinned()) {
			return new EpisodeSupportedResult(false, "Pinned episodes are not supported by Chromecast");
		}
		else if(item.getChannel().isVirtual()) {
			return new EpisodeSupportedResult(false, "Virtual feeds are not supported by Chromecast");
		}
		else if(item.getChannel().useAuthentication()) {
			return new EpisodeSupportedResult(false, "Feeds that require authentication are not supported by Chromecast");
		}
		else if(!Billing.getInstance().isAuthorized()) {
			return new EpisodeSupportedResult(false, "Your trial has expired, Chromecast will be enabled by purchasing the full version.");
		}
		else {
			return new EpisodeSupportedResult(true, "");
		}
	}
	
	@Override
	public void reset() {
	}
	@Override
	public void release() {
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener prepListener) {
		this.preparedListener = prepListener;
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener completionListener) {
		this.completionListener = completionListener;
	}
	@Override
	public void setOnErrorListener(OnErrorListener errorListener) {
		this.errorListener = errorListener;
	}
	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener seekCompleteListener) {
	}

	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener bufferingUpdateListener) {
	}

	
	private OnPreparedListener preparedListener;
	private OnCompletionListener completionListener;
	private OnErrorListener errorListener;

	void onError(Exception e) {
		LOG.e(this, "ERROR LISTENER", e);
		if (errorListener != null) {
			errorListener.onError(e);
		}
		// TODO: get error from somewhere:
		Toast.makeText(activity, "Chromecast error occurred, trying to reset player - please try again.", Toast.LENGTH_SHORT).show();
		// Makes the next start load the media again instead of resuming whatever the receiver
		// holds.
		forceLoadMedia();
	}

	// TODO: work out callback for when cc player finishes
	void onCompletion() {
		if(completionListener!=null) {
			// Casting has no local player object to pass, so the listener receives null.
			completionListener.onCompletion(null);
		}
	}
	
	void notConnected() {
		Toast.makeText(activity, "Chromecast is not currently connected", Toast.LENGTH_SHORT).show();
	}

	private MediaInfo getMediaInfo(Item item) {
		MediaMetadata movieMetadata = new MediaMetadata();
		movieMetadata.putString(MediaMetadata.KEY_TITLE,  	item.getChannel().getTitleOrNickname());
		movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, item.getTitleForDisplay());
		addFeedImageIfItExists(item, movieMetadata);

		// The enclosure URL becomes the content id that isDifferentMediaFilePaused later compares
		// against. An empty MIME type on the item is replaced by one derived from the filename.
		MediaInfo mediaInfo = new MediaInfo.Builder(item.getEnclosureUrl())
	        .setContentType(item.getMimeType().length()>0? item.getMimeType() : MimeUtil.getMimeType(item, item.getFilename()))
	        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
	        .setMetadata(movieMetadata)
	        .build();
		return mediaInfo;
	}

	private void addFeedImageIfItExists(Item item, MediaMetadata movieMetadata) {
		String imageUrl = item.getChannel().getImage().getImageUrl();
		// An empty image URL adds no image; the channel and its image object are dereferenced, so
		// they must be non-null.
		if(imageUrl.length()>0) {
			movieMetadata.addImage(new WebImage(Uri.parse(imageUrl)));
		}
	}

}
