/*
 * Checks the app's trial under Robolectric. While the trial runs and nothing is purchased, the
 * feed list can grow past ten and the drawer's refresh-all runs. The test then rewrites the stored
 * trial start in both contexts so the trial is over, and checks the expired-trial toast and
 * message and the About dialog's trial and purchase lines. Setting a purchase on the billing
 * singleton then lifts the feed limit again. The finally block undoes every change, because the
 * app's state outlives the test.
 */
package com.welrifen.billing;

import static com.welrifen.AppStart.dialog;
import static com.welrifen.AppStart.idle;
import static com.welrifen.AppStart.listText;
import static com.welrifen.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ExpandableListView;

import com.sun.net.httpserver.HttpServer;
import com.torvenex.android.applications.welrifen.v1_0.R;
import com.welrifen.AppStart;
import com.welrifen.activity.podcast.ChannelListActivity;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.navigationdrawer.About;
import com.welrifen.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The billing stand-in answers unpaid, the app's own trial decides; after its end the feed limit and refresh-all apply. */
@RunWith(RobolectricTestRunner.class)
public class TrialTest {

	/**
	 * Exact texts the app shows after the trial ends; the first is compared with the latest toast,
	 * the second is searched for in the main window.
	 */
	private static final String EXPIRED_FEEDS = "Your trial has expired, adding more than 10 feeds will be enabled by purchasing the full version.";
	private static final String EXPIRED_REFRESH = "Your trial has expired, refreshing all feeds will be enabled by purchasing the full version.";

	/** Drawer: Refresh feeds (the first entry). */
	private static void refreshAll(ChannelListActivity main) {
		// The drawer's ExpandableListView holds the navigation entries as groups.
		ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.navigation_drawer_listview);
		// getGroupView builds a view for group 0, and performItemClick dispatches it as a click at
		// flat position 0, which the drawer takes as Refresh feeds; idle() then runs the queued
		// main-looper work so its result can be seen.
		drawer.performItemClick(drawer.getExpandableListAdapter().getGroupView(0, false, null, drawer), 0, 0);
		idle();
	}

	private static boolean shows(ChannelListActivity main, String text) {
		// find walks the view tree from the decor view, so a non-null result means some view in
		// the window shows the text.
		return AppStart.find(main.getWindow().getDecorView(), text) != null;
	}

	@Test
	public void trialEndsWithTheAppsLimits() throws Exception {
		HttpServer server = AppStart.server();
		// An HttpServer context on "/" matches every path, so each "base + n" URL below gets this
		// same one-channel feed.
		AppStart.serveFeed(server, "/", () -> "<rss version=\"2.0\"><channel><title>Trial feed</title></channel></rss>");
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		ChannelListActivity main = AppStart.start();
		// the contexts the app reads the trial start from (one and the same outside of the test host)
		Context[] contexts = {RssManager.getContext(), main.getApplicationContext()};
		// Kept so the finally block can write it back; it may be null if no start was stored.
		String start = PreferenceUtil.getApplicationPreference(contexts[0], Trial.PREFERENCE_TRIAL_START_DATE_KEY, null);
		List<Channel> added = new ArrayList<Channel>();
		try {
			assertFalse(Billing.getInstance().isPurchased());
			assertFalse(BillingFactory.isPaid(main));
			// Precondition: the trial must still be running, or the additions and refresh below
			// would already hit the limits.
			assertTrue(new Trial().getTrialEndDate(contexts[0]).after(new Date()));
			refreshAll(main);
			assertTrue(shows(main, "Updating Feeds"));
			// Adds feeds until the list holds ten, whatever the starting count; with 3 feeds
			// already present it adds 7, at base+"0" through base+"6", each recorded for deletion.
			while (RssManager.getChannelListAdapter().getChannels().size() < 10) {
				added.add(new Channel(base + added.size()));
				assertTrue(RssManager.createChannel(added.get(added.size() - 1), main, false, false));
			}
			added.add(new Channel(base + "eleventh"));
			// The eleventh feed is accepted here only because the trial has not ended yet.
			assertTrue(RssManager.createChannel(added.get(added.size() - 1), main, true, false));

			// the trial started more than its duration ago
			for (Context context : contexts) {
				// Written to both contexts so whichever one the app reads sees a start one minute
				// earlier than the trial duration allows.
				PreferenceUtil.saveApplicationPreference(context, Trial.PREFERENCE_TRIAL_START_DATE_KEY,
						String.valueOf(System.currentTimeMillis() - Trial.TRIAL_DURATION - 60000));
			}
			// Neither a purchase nor the trial grants access now.
			assertFalse(Billing.getInstance().isAuthorized());
			// The twelfth feed is refused and leaves the expired-feeds toast.
			assertFalse(RssManager.createChannel(new Channel(base + "twelfth"), main, true, false));
			assertEquals(EXPIRED_FEEDS, ShadowToast.getTextOfLatestToast());
			refreshAll(main);
			assertTrue(shows(main, EXPIRED_REFRESH));

			new About().showDialog(main);
			String about = listText(dialog());
			// The dialog shows the trial end as Date.toString, recomputed here from the rewritten
			// start.
			assertTrue(about, about.contains("Trial expires") && about.contains(new Trial().getTrialEndDate(main.getApplicationContext()).toString()));
			assertTrue(about, about.contains("Not purchased"));

			// only a test's own call sets a purchase: it lifts the limits
			Purchase purchase = new Purchase(System.currentTimeMillis());
			((BillingPremium) Billing.getInstance()).setPurchase(purchase);
			// The same twelfth URL that was refused above is now accepted, and it is recorded for
			// cleanup.
			added.add(new Channel(base + "twelfth"));
			assertTrue(RssManager.createChannel(added.get(added.size() - 1), main, true, false));
			new About().showDialog(main);
			assertTrue(listText(dialog()).contains(new Date(purchase.getPurchaseTime()).toString()));
		} finally {
			((BillingPremium) Billing.getInstance()).setPurchase(null);
			for (Context context : contexts) {
				PreferenceUtil.saveApplicationPreference(context, Trial.PREFERENCE_TRIAL_START_DATE_KEY, start);
			}
			// Deletion waits until the channel fetcher's update queue is empty, so no queued
			// update is still pending for the feeds being removed.
			waitFor(() -> RssManager.getChannelFetcherThread().getUpdateQueue().isEmpty());
			for (Channel channel : added) {
				RssManager.deleteChannel(channel, false);
			}
			// stop(0) closes the server without waiting for open exchanges.
			server.stop(0);
		}
	}
}
