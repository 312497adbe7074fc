package com.welrifen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.torvenex.android.applications.welrifen.v1_0.R;

import com.welrifen.activity.podcast.ChannelListActivity;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Starts the program as Android would (launcher activity, then the services it asks for) for the job tests. */
public class AppStart {

	/** A device with its external storage mounted, 4 GB free. */
	public static ChannelListActivity start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
		ChannelListActivity activity = Robolectric.buildActivity(ChannelListActivity.class).setup().get();
		waitFor(() -> {
			runServices();
			return ChannelListActivity.isInitialized() && RssManager.isInitialized();
		});
		waitFor(() -> activity.findViewById(R.id.navigation_drawer_listview) != null);
		return activity;
	}

	/** Android starts each service the app asked for; Robolectric only records the request. */
	/** A started server on 127.0.0.1 for episode files: 3000 bytes each (starting "ID3"), 404 where the path holds "gone". */
	public static HttpServer serveEpisodes() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = new byte[3000];
			body[0] = 'I'; body[1] = 'D'; body[2] = '3';
			boolean found = !exchange.getRequestURI().getPath().contains("gone");
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			if (found) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void runServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		}
	}

	/** Runs the main looper until the condition holds (the app's threads run on their own). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 30000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out");
				}
				idle();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Starts the activity that the given activity asked for last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** A subscribed feed with episodes whose enclosures the given server holds (the URL's end is the name). */
	public static Channel feed(String title, String server, String... episodes) throws Exception {
		Channel channel = new Channel(server + "/" + title.replace(' ', '_') + ".xml");
		channel.setTitle(title);
		for (String name : episodes) {
			Item item = new Item();
			item.setTitle(name);
			item.setGuid(name);
			item.setEnclosureUrl(server + "/" + name);
			item.setChannel(channel);
			channel.getItems().add(item);
		}
		RssManager.getChannelListAdapter().add(channel);
		RssManager.getDbAdapter().createChannel(channel);
		idle();
		return channel;
	}

	/** Taps a navigation drawer entry (a child of "More" when more is true). */
	public static void drawer(Activity main, String label, boolean more) {
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.navigation_drawer_listview);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			if (!more && find(adapter.getGroupView(g, false, null, list), label) != null) {
				list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
				idle();
				return;
			}
			for (int c = 0; more && c < adapter.getChildrenCount(g); c++) {
				if (find(adapter.getChildView(g, c, false, null, list), label) != null) {
					list.expandGroup(g);
					list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
					idle();
					return;
				}
			}
		}
		fail("no drawer entry " + label);
	}

	/** Clicks the shown view whose text or content description is the label. */
	public static void click(View root, String label) {
		View view = find(root, label);
		assertNotNull("no view '" + label + "'", view);
		view.performClick();
		idle();
	}

	public static View find(View view, String label) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (label.equals(String.valueOf(view.getContentDescription()))
				|| (view instanceof TextView && label.equals(((TextView) view).getText().toString()))) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** All text a view tree shows. */
	public static String text(View view) {
		StringBuilder text = new StringBuilder();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			text.append(((TextView) view).getText()).append('\n');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(text(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}
}
