/*
 * Drives the feed reconciler, episode reconciler and pruner over in-memory channels and feeds. An
 * observer on a shared Observers list records each sync event as a "type key" string, so each test
 * asserts on the exact event sequence. The tests show three things: feeds are added and deleted
 * only when the last reconcile flag is true, pinned items keep their local episode state, and
 * pruning keeps the newest episodes up to the limit in force.
 */
package com.welrifen.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.welrifen.observers.Observers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncReconcileTest {
	private final List<String> events = new ArrayList<String>();
	private final Observers<FeedSynchronizationEvent> observers = new Observers<FeedSynchronizationEvent>("test");
	{
		// Instance initializer: JUnit makes a new test object for each test method, so each test
		// starts with an empty events list and its own observer.
		observers.add(new Observer() {
			public void update(BaseEvent<?> event) {
				FeedSynchronizationEvent e = (FeedSynchronizationEvent) event;
				// Episode events are keyed by item guid, and all others by channel URL.
				events.add(e.getEventType() + " " + (e instanceof EpisodeSynchronizationEvent ? ((EpisodeSynchronizationEvent) e).getItem().getGuid() : e.getChannel().getUrl()));
			}
		});
	}

	@Test
	public void feedsAreCreatedAndDeletedOnlyOnAFullSync() {
		Feed added = new Feed(new Channel("http://b/"));
		Feed deleted = new Feed(new Channel("http://c/"));
		deleted.deleted = true;
		FeedConfiguration remote = new FeedConfiguration(new ArrayList<Feed>(Arrays.asList(added, deleted)));
		List<Channel> local = Arrays.asList(new Channel("http://a/"), new Channel("http://c/"));

		// Partial sync: a is only local and is reported as orphaned, b is not added, and the
		// remotely deleted c is kept.
		new FeedReconciler().reconcile(observers, local, remote, false);
		assertEquals(Arrays.asList("FeedOrphan http://a/"), events);

		events.clear();
		new FeedReconciler().reconcile(observers, local, remote, true);
		assertEquals(Arrays.asList("FeedOrphan http://a/", "FeedAdded http://b/", "FeedDeleted http://c/"), events);
	}

	@Test
	public void episodeStateComesDownExceptOnPinnedItems() {
		Channel channel = new Channel("http://a/");
		channel.setItemIdentifier(3);
		Item played = item(channel, "g1");
		Item pinned = item(channel, "g2");
		pinned.setPinned(true);
		Feed remote = new Feed(channel);
		// Every local item gets a remote episode marked done and manually downloaded, but only the
		// unpinned g1 may take these values.
		for (Item each : channel.getItems()) {
			Episode episode = new Episode(each);
			episode.consumedState = Item.ConsumedStates.DONE.getId();
			episode.manuallyDownloaded = true;
			remote.addEpisode(episode);
		}

		new EpisodeReconciler().reconcile(observers, Arrays.asList(channel), new FeedConfiguration(remote));

		assertEquals(Item.ConsumedStates.DONE, played.getConsumedState());
		assertEquals(Item.ConsumedStates.NEW, pinned.getConsumedState());
		assertFalse(pinned.isManuallyDownloaded());
		// Pinned g2 yields no events, and g1 yields its update before its manual-download event.
		assertEquals(Arrays.asList("EpisodeUpdated g1", "EpisodeManuallyDownloaded g1"), events);
	}

	@Test
	public void prunerKeepsTheNewestEpisodesUpToTheEffectiveMax() {
		Channel channel = new Channel("http://a/");
		for (int i = 0; i < 3; i++) item(channel, "g" + i);
		Feed usesGlobal = new Feed(channel, true);
		// -1 makes this feed fall back to the global limit of 2 set below, so two episodes stay.
		usesGlobal.maxItemsToFetch = -1;
		Feed ownMax = new Feed(channel, true);
		ownMax.maxItemsToFetch = 1;
		for (Feed feed : Arrays.asList(usesGlobal, ownMax)) {
			// Index 0 gets the latest date (3000 ms) and index 2 the oldest (1000 ms), so the
			// first episode is the newest.
			for (int i = 0; i < 3; i++) feed.getEpisodes().get(i).updateDateTime = new Date(3000 - i * 1000);
		}
		GlobalFeedOptionsSerializer global = new GlobalFeedOptionsSerializer();
		global.setMaxItemsToFetch(2);

		new FeedPruner().prune(Arrays.asList(usesGlobal, ownMax), global);

		assertEquals(Arrays.asList("g0", "g1"), guids(usesGlobal));
		assertEquals(Arrays.asList("g0"), guids(ownMax));
	}

	private static Item item(Channel channel, String guid) {
		Item item = new Item();
		item.setGuid(guid);
		item.setTitle(guid);
		item.setLink(guid);
		item.setChannel(channel);
		channel.getItems().add(item);
		return item;
	}

	private static List<String> guids(Feed feed) {
		List<String> guids = new ArrayList<String>();
		for (Episode episode : feed.getEpisodes()) guids.add(episode.guid);
		return guids;
	}
}
