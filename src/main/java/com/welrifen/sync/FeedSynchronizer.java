/*
 * Keeps this device's feed subscriptions, episode states and global feed options in step with a
 * remote sync server. Local changes are stored as FeedConfiguration records in the cloud sync
 * database, but only while the device is linked. syncUp sends one batch of them as a form-encoded
 * JSON post and deletes the sent records only after a 200 reply. syncDown fetches the server's
 * configuration only when nothing is waiting to upload; the feed, global option and episode
 * reconcilers then compare it with local state and notify the registered observers. One static
 * instance, built by createInstance, owns a background FeedSynchronizeThread and both observer
 * lists, and destroyInstance clears them and stops the thread.
 */
package com.welrifen.sync;

import android.content.Context;
import android.os.AsyncTask;

import com.welrifen.activity.configuration.GlobalFeedOptions;
import com.welrifen.activity.eventlog.EventLogAdapter;
import com.welrifen.apache.fourdotfive.http.Consts;
import com.welrifen.apache.fourdotfive.http.HttpEntity;
import com.welrifen.apache.fourdotfive.http.HttpResponse;
import com.welrifen.apache.fourdotfive.http.NameValuePair;
import com.welrifen.apache.fourdotfive.http.client.ClientProtocolException;
import com.welrifen.apache.fourdotfive.http.client.HttpClient;
import com.welrifen.apache.fourdotfive.http.client.entity.UrlEncodedFormEntity;
import com.welrifen.apache.fourdotfive.http.client.methods.HttpPost;
import com.welrifen.apache.fourdotfive.http.impl.client.CloseableHttpClient;
import com.welrifen.apache.fourdotfive.http.message.BasicNameValuePair;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.feed.ChannelList;
import com.welrifen.core.item.Item;
import com.welrifen.observers.Observer;
import com.welrifen.observers.Observers;
import com.welrifen.util.LOG;
import com.welrifen.util.LogEvent;
import com.welrifen.util.PreferenceUtil;
import com.welrifen.util.StringUtil;
import com.welrifen.util.http.http45.HTTPClientFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class FeedSynchronizer {

	/**
	 * Default number of pending changes that syncUp takes from the queue in one call;
	 * setSyncUpBatchSize overrides it for the instance.
	 */
	public final static int SYNC_UP_BATCH_SIZE_DEFAULT = 25;
	/**
	 * Form field names the server reads: uploadJson sends the JSON under FIELD_FEEDS and the cloud
	 * key under FIELD_UID, while downloadJson sends only FIELD_UID.
	 */
	private final static String FIELD_FEEDS = "feeds";
	private final static String FIELD_UID = "uid";

	/**
	 * The base URL of the sync server
	 */
	 public static final String SYNC_URL_START = "http://sync.podsync.example/SyncWeb/";
	// The setting welrifen.sync.url (e.g. http://127.0.0.1:8080/SyncWeb/) points it at another server
	private String webUrlStart = System.getProperty("welrifen.sync.url", SYNC_URL_START);
	/**
	 * Every request URL is the base plus this prefix plus an action name, for example the base
	 * followed by sync.jsp?action=syncUpBatch for uploads.
	 */
	public static final String CLOUD_SYNC_URL = "sync.jsp?action=";

	/**
	 * Static, so one value is shared by every instance, and setNetworkTimeoutMillis changes it for
	 * the whole process.
	 */
	private static int networkTimeoutMillis = 10000;

	/**
	 * The instance returned by getInstance; it is null before createInstance and after
	 * destroyInstance.
	 */
	private static FeedSynchronizer feedSynchronizer;

	private Context context;
	private CloudKey cloudKey;

	/**
	 * Started by createInstance; stopFeedSynchronizerThread stops it and sets this field back to
	 * null.
	 */
	private FeedSynchronizeThread feedUpSynchronizeThread;

	/**
	 * Preference key for the linked flag; setFeedSynchronizerLinkedKey switches both isLinked and
	 * setLinked to another preference.
	 */
	private String feedSynchronizerLinkedKey = "cloud_sync_link_device";

	/**
	 * Feed and episode events from the feed and episode reconcilers go to the first list, and
	 * global option events go to the second; createInstance puts the same observer in both lists.
	 */
	private Observers<FeedSynchronizationEvent> feedSynchronizationChangedObservers = new Observers<FeedSynchronizationEvent>("Feed synchronization");
	private Observers<GlobalFeedOptionsSynchronizationEvent> globalFeedOptionsSynchronizationChangedObservers = new Observers<GlobalFeedOptionsSynchronizationEvent>("Global feed options synchronization");

	private int syncUpBatchSize = SYNC_UP_BATCH_SIZE_DEFAULT;

	/**
	 * Package-private, so outside code obtains the instance through createInstance; the cloud key
	 * is built from the same context.
	 */
	FeedSynchronizer(Context context) {
		this.context = context;
		this.cloudKey = new CloudKey(context);
	}

	/**
	 * Builds the static instance, adds the one observer to both lists and starts the background
	 * thread only after that, so both observer lists are filled before the thread runs.
	 */
	public static void createInstance(Context context, Observer observer) {
		feedSynchronizer = new FeedSynchronizer(context);
		feedSynchronizer.feedSynchronizationChangedObservers.add(observer);
		feedSynchronizer.globalFeedOptionsSynchronizationChangedObservers.add(observer);
		feedSynchronizer.feedUpSynchronizeThread = new FeedSynchronizeThread(feedSynchronizer, context);
		feedSynchronizer.feedUpSynchronizeThread.start();
	}

	/**
	 * Does nothing when no instance exists. Otherwise it drops all observers, stops the thread and
	 * clears the static reference, so getInstance returns null afterwards.
	 */
	public static void destroyInstance() {
		if (feedSynchronizer != null) {
			feedSynchronizer.feedSynchronizationChangedObservers.clear();
			feedSynchronizer.globalFeedOptionsSynchronizationChangedObservers.clear();
			feedSynchronizer.stopFeedSynchronizerThread();
			feedSynchronizer = null;
		}
	}

	/**
	 * Works on the static instance's thread; the null check makes a second call do nothing.
	 */
	void stopFeedSynchronizerThread() {
		if (feedSynchronizer.feedUpSynchronizeThread != null) {
			LOG.i(FeedSynchronizer.class, "Stopping running feed synchronizer");
			feedSynchronizer.feedUpSynchronizeThread.stopIt();
			feedSynchronizer.feedUpSynchronizeThread = null;
		}
	}

	/**
	 * Hands the call to the background thread, so createInstance must have run and the thread must
	 * not yet have been stopped.
	 */
	public void resetExponentialBackoff() {
		feedSynchronizer.feedUpSynchronizeThread.resetExponentialBackoff();
	}

	public int getSyncUpBatchSize() {
		return syncUpBatchSize;
	}

	public void setSyncUpBatchSize(int syncUpBatchSize) {
		this.syncUpBatchSize = syncUpBatchSize;
	}

	void setFeedSynchronizerLinkedKey(String feedSynchronizerLinkedKey) {
		this.feedSynchronizerLinkedKey = feedSynchronizerLinkedKey;
	}

	/**
	 * Falls back to false when the preference was never saved, so until setLinked(true) nothing is
	 * queued and both sync directions do nothing.
	 */
	public boolean isLinked() {
		return PreferenceUtil.getApplicationPreference(context, feedSynchronizerLinkedKey, false);
	}

	public void setLinked(boolean newValue) {
		PreferenceUtil.saveApplicationPreference(context, feedSynchronizerLinkedKey, newValue);
	}

	public CloudKey getCloudKey() {
		return cloudKey;
	}

	static void setNetworkTimeoutMillis(int networkTimeoutMillis) {
		FeedSynchronizer.networkTimeoutMillis = networkTimeoutMillis;
	}

	public String getWebUrl() {
		return getWebUrlStart() + CLOUD_SYNC_URL;
	}

	String getWebUrlStart() {
		return webUrlStart;
	}

	void setWebUrlStart(String webUrl) {
		this.webUrlStart = webUrl;
	}

	public static FeedSynchronizer getInstance() {
		return feedSynchronizer;
	}

	/**
	 * Queues a configuration that holds no feeds, only a snapshot of the current global options.
	 */
	public void addPendingGlobalConfigurationChange(GlobalFeedOptions globalFeedOptions) {
		FeedConfiguration feedConfiguration = new FeedConfiguration();
		feedConfiguration.setGlobalFeedOptionsSerializer(new GlobalFeedOptionsSerializer(globalFeedOptions));
		addPendingFeedChange(feedConfiguration);
	}

	/**
	 * Queues the channel as a feed marked deleted; a later syncUp sends the deletion.
	 */
	public void addPendingFeedDelete(Channel channel) {
		Feed feed = new Feed(channel);
		feed.deleted = true;
		addPendingFeedChange(new FeedConfiguration(feed));
	}

	public void addPendingFeedChange(Channel channel, boolean includeEpisodes) {
		addPendingFeedChange(new FeedConfiguration(new Feed(channel, includeEpisodes)));
	}

	/**
	 * Queues three records in this order: key creation, global options, then every channel with
	 * its episodes. Each one is dropped unless the device is already linked.
	 */
	public void addPendingFirstTimeSync(GlobalFeedOptions globalFeedOptions, ChannelList channels) {
		addPendingCreateKey();
		addPendingGlobalConfigurationChange(globalFeedOptions);
		addPendingFirstTimeFeedsIncludeEpisodes(channels);
	}

	void addPendingCreateKey() {
		FeedConfiguration feedConfiguration = new FeedConfiguration();
		feedConfiguration.setCreateKey(true);
		addPendingFeedChange(feedConfiguration);
	}

	/**
	 * Holds the channel list's lock during the copy, so code that locks the same list cannot
	 * change it in the middle of the loop; each Feed is built with its episodes.
	 */
	void addPendingFirstTimeFeedsIncludeEpisodes(ChannelList channels) {
		List<Feed> feeds = new ArrayList<Feed>();
		FeedConfiguration feedConfiguration = new FeedConfiguration(feeds);
		synchronized (channels) {
			for (Channel channel : channels) {
				feeds.add(new Feed(channel, true));
			}
		}
		addPendingFeedChange(feedConfiguration);
	}

	/**
	 * The single gate for queuing: when the device is not linked, the change is discarded rather
	 * than kept for later.
	 */
	void addPendingFeedChange(FeedConfiguration feedConfiguration) {
		if (isLinked()) {
			RssManager.getDbAdapter().getCloudSyncDBAdapter().addPendingFeedConfiguration(feedConfiguration);
		}
	}

	/**
	 * Integer.MAX_VALUE passes a limit that no real queue reaches.
	 */
	FeedConfigurations getPendingFeedChanges() throws Exception {
		return RssManager.getDbAdapter().getCloudSyncDBAdapter().getPendingFeedConfigurations(Integer.MAX_VALUE);
	}

	/**
	 * syncUp passes its batch size as this limit.
	 */
	FeedConfigurations getPendingFeedChanges(int maxRemoteEpisodes) throws Exception {
		return RssManager.getDbAdapter().getCloudSyncDBAdapter().getPendingFeedConfigurations(maxRemoteEpisodes);
	}

	/**
	 * syncDown refuses to run while this count is above zero, and getStatus reports it.
	 */
	public int getPendingFeedChangeCount() {
		return RssManager.getDbAdapter().getCloudSyncDBAdapter().getPendingFeedConfigurationCount();
	}

	public int clearPendingFeedChanges() {
		return RssManager.getDbAdapter().getCloudSyncDBAdapter().deletePendingFeedConfigurations();
	}

	/**
	 * Pinned items are skipped, so their changes are never queued.
	 */
	public void addPendingEpisodeChange(Item item) {
		if (!item.isPinned()) {
	        FeedConfiguration feedConfiguration = FeedConfiguration.newInstance(item);
			addPendingFeedChange(feedConfiguration);
		}
	}

	/**
	 * Does nothing when the device is not linked, and with more than MAX_EPISODES local episodes
	 * it throws before reading the queue or using the network. Otherwise it uploads one batch and
	 * deletes those records only after header validation passes and the status is 200, so after a
	 * failure they stay queued for the next call. Errors are logged and rethrown, and the log
	 * event is finished on every path.
	 */
	public void syncUp() throws Exception {
		if (isLinked()) {
			if (new FeedSynchronizerMaxEpisodes().isTooManyEpisodes()) {
				throw new IOException(new FeedSynchronizerMaxEpisodes().getMessage());
			}
			else {
				LogEvent le = new LogEvent(this, "Synching up");
				try {
					FeedConfigurations feedConfigurations = getPendingFeedChanges(getSyncUpBatchSize());

					le.append(feedConfigurations.size() + " changes");

					String json = feedConfigurations.toJson();
	
					LOG.d(this, "Synching up: " + json);
	
					// The inner finally closes this client even when validation or the status
					// check throws.
					CloseableHttpClient httpClient = HTTPClientFactory.createInstance();
					try {
						HttpResponse response = uploadJson(getCloudKey().getKey(), httpClient, json);
				        new FeedSyncHeaderValidation().validate(response);
				        
				        if (response.getStatusLine().getStatusCode() != 200) {
							throw new IOException("SyncUp failure: " + response.getStatusLine().getStatusCode());
				        }
				        
						// Deletes only the records loaded for this batch; changes queued after the
						// load are not in this loop and stay pending.
						for (FeedConfiguration feedConfiguration: feedConfigurations) {
							RssManager.getDbAdapter().getCloudSyncDBAdapter().deletePendingFeedConfiguration(feedConfiguration);
						}
					}
					finally {
				        httpClient.close();
					}
				}
				catch (Exception e) {
					LOG.i(this, "Error: " + e.toString());
					throw e;
				}
				finally {
					le.finish();
				}
			}
		}
	}

	/**
	 * Downloads the configuration stored under the given key rather than the device's own key, and
	 * it runs whether or not the device is linked. The current time is sent as the start date. A
	 * non-200 reply throws with the key in the message, and the client is closed on every path.
	 */
	public FeedConfiguration verifyKey(String key) throws IOException {
		FeedConfiguration verifedConfigurations = null;

		LOG.i(this, "Verifying key");

		CloseableHttpClient httpClient = HTTPClientFactory.createInstance();
		try {
			HttpResponse response = downloadJson(key, httpClient, new Date());
	        
	        if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException("VerifyKey failure [" + key + "]: " + response.getStatusLine().getStatusCode());
	        }
	        
	        HttpEntity entity = response.getEntity();
	        
	        // IOUtils.toString without a charset decodes the body with the platform default
	        // encoding.
	        String json = IOUtils.toString(entity.getContent());
	        
	        verifedConfigurations = new FeedConfiguration(json);
		}
		finally {
	        httpClient.close();
		}

        return verifedConfigurations;
	}

	/**
	 * Runs a full syncDown in an AsyncTask's background work; the boolean result is dropped, and
	 * failures only reach the event log and the log.
	 */
	public void syncDownAsync(final List<Channel> channels) {
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... nothing) {
				syncDown(channels, true);
				return null;
			}
		};

		asyncTask.execute();
	}

	/**
	 * Returns false only when syncDown yields null, meaning the device is not linked or uploads
	 * are still pending. A network or parse error is logged and still returns true. It goes
	 * through the static instance rather than this.
	 */
	public boolean syncDown(List<Channel> channels, boolean fullSync) {
		try {
			FeedConfiguration feedConfigurations = FeedSynchronizer.getInstance().syncDown();
			
			if (feedConfigurations == null) {
				return false;
			}

			FeedSynchronizer.getInstance().syncDownFeedReplace(channels, feedConfigurations, fullSync);
		}
		catch (Exception e) {
			EventLogAdapter.addEntry("Sync down failure",e);
			LOG.e(this, "Failure to synch down", e);
		}
		
		return true;
	}

	/**
	 * Date(0) is the epoch, the earliest start date this class ever sends.
	 */
	FeedConfiguration syncDown() throws IOException {
		return syncDown(new Date(0));
	}

	/**
	 * Returns null when the device is not linked or while any change is still waiting to upload.
	 * Otherwise it posts the key, throws on a non-200 status and parses the whole body into one
	 * FeedConfiguration. The connection manager is shut down in finally on every path.
	 */
	FeedConfiguration syncDown(Date startDate) throws IOException {
		FeedConfiguration feedConfigurations = null;

		if (isLinked()) {
			if (getPendingFeedChangeCount() > 0) {
				LOG.i(this, "Unable to sync down, there are sync ups pending");
			} else {
				LOG.i(this, "Synching down: " + startDate);

				HttpClient httpClient = HTTPClientFactory.createInstance();
				try {
					HttpResponse response = downloadJson(getCloudKey().getKey(), httpClient, startDate);

					if (response.getStatusLine().getStatusCode() != 200) {
						throw new IOException("SyncDown failure: " + response.getStatusLine().getStatusCode());
					}

					HttpEntity entity = response.getEntity();

					String json = IOUtils.toString(entity.getContent());

					feedConfigurations = new FeedConfiguration(json);
				}
				finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}

		return feedConfigurations;
	}

	/**
	 * Posts the form fields feeds and uid, encoded as UTF-8, to the syncUpBatch action; the caller
	 * owns the client and closes it.
	 */
	HttpResponse uploadJson(String key, HttpClient httpClient, String json) throws IOException, ClientProtocolException {
		HttpPost httpPost = new HttpPost(getWebUrl() + "syncUpBatch");

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair(FIELD_FEEDS, json));
		nvps.add(new BasicNameValuePair(FIELD_UID, key));

		httpPost.setEntity(new UrlEncodedFormEntity(nvps, Consts.UTF_8));

		return httpClient.execute(httpPost);
	}

	HttpResponse downloadJson(String key, HttpClient httpClient, Date now) throws IOException, ClientProtocolException {
		// The date goes into the query string as Date.toString text, URL-encoded, while the key
		// travels in the form body; verifyKey passes the current time here and syncDown passes its
		// start date.
		HttpPost method = new HttpPost(getWebUrl() + "syncDown&startDate=" + StringUtil.encodeUtf(now.toString()));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(FIELD_UID, key));
		method.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));

		return httpClient.execute(method);
	}

	/**
	 * Runs in a fixed order: feeds while holding the channel list lock, then global options, then
	 * episodes outside the lock. Only the feed reconciler receives fullSync, and each step appends
	 * to one log event that is finished at the end.
	 */
	void syncDownFeedReplace(List<Channel> channels, FeedConfiguration feedConfiguration, Boolean fullSync) {
		LogEvent le = new LogEvent(this, "Synch reconcile");

		synchronized (channels) {
			new FeedReconciler().reconcile(feedSynchronizationChangedObservers, channels, feedConfiguration, fullSync);
		}
		le.append("reconciled feeds");

		new GlobalFeedOptionsReconciler().reconcile(globalFeedOptionsSynchronizationChangedObservers, GlobalFeedOptions.getInstance(), feedConfiguration);
		le.append("reconciled global settings");

		new EpisodeReconciler().reconcile(feedSynchronizationChangedObservers, channels, feedConfiguration);
		le.append("reconciled episodes");
		le.finish();
	}

	/**
	 * Returns null when the device is not linked or nothing is pending. Otherwise the
	 * episode-limit message takes priority over the pending count; for example, 3 queued changes
	 * under the limit give "3 pending sync actions".
	 */
	public String getStatus() {
		String status = null;
		if (FeedSynchronizer.getInstance().isLinked()) {
			if (new FeedSynchronizerMaxEpisodes().isTooManyEpisodes()) {
				status = new FeedSynchronizerMaxEpisodes().getMessage();
			}
			else {
				int pendingSyncCount = getPendingFeedChangeCount();
				if (pendingSyncCount > 0) {
					status = pendingSyncCount + " pending sync actions";
				}
			}
		}
		return status;
	}
}
