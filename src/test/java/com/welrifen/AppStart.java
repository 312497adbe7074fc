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
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.torvenex.android.applications.welrifen.v1_0.R;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrifen.activity.podcast.ChannelListActivity;
import com.welrifen.menus.PopupMenu;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

/** Starts the program as Android would (launcher activity, then the services it asks for) and builds feeds for the job tests. */
public class AppStart {

	/** A device with its external storage mounted, 4 GB free. */
	public static ChannelListActivity start() {
		mountStorage();
		ChannelListActivity activity = Robolectric.buildActivity(ChannelListActivity.class).setup().get();
		waitFor(() -> {
			runServices();
			return ChannelListActivity.isInitialized() && RssManager.isInitialized();
		});
		waitFor(() -> activity.findViewById(R.id.navigation_drawer_listview) != null);
		return activity;
	}

	/** The device's external storage is mounted, with 4 GB free. */
	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
	}

	/** A started server on 127.0.0.1, any free port. */
	public static HttpServer server() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		return server;
	}

	/** Serves an RSS feed under the path; its text is built at each request. */
	public static void serveFeed(HttpServer server, String path, Supplier<String> rss) {
		server.createContext(path, exchange -> {
			byte[] body = rss.get().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/rss+xml");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
	}

	/** For a test's run, a server on 127.0.0.1 for episode files: 3000 bytes each (starting "ID3"), 404 where the path holds "gone". */
	public static class EpisodeServer extends ExternalResource {
		public HttpServer server;
		public String url;

		@Override
		protected void before() throws IOException {
			server = server();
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
			url = "http://127.0.0.1:" + server.getAddress().getPort();
		}

		@Override
		protected void after() {
			server.stop(0);
		}
	}

	/** Sets a boolean setting and has the app read its settings again. */
	public static void setPreference(String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(RssManager.getContext()).edit().putBoolean(key, value).commit();
		RssManager.configureFromPreferences();
	}

	/** Android starts each service the app asked for; Robolectric only records the request. */
	public static void runServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		}
	}

	/** Runs the main looper until the condition holds (the app's threads run on their own; a loaded machine is slow). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 120000;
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
	public static <T extends Activity> T next(Activity from) {
		return AppStart.<T>nextController(from).get();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> nextController(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		try {
			return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Shows a tab of the main screen. */
	public static void tab(Activity main, int index) {
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(index);
		idle();
	}

	/** Taps the title of the main screen's header (the tab's own action, e.g. its playlist choice). */
	public static void header(Activity main) {
		main.findViewById(R.id.LinearLayoutHeaderTop).findViewById(R.id.imageButtonAction1).performClick();
		idle();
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

	/**
	 * A subscribed feed in the DB and the feed list. Episode names ending in .mp3 are audio (downloaded when they
	 * start with "got"), .mp4 video, others news articles.
	 */
	public static Channel localFeed(String title, String... episodes) throws Exception {
		if (!ChannelListActivity.isInitialized()) {
			start();
		}
		Channel channel = new Channel("http://127.0.0.1/" + title.replace(' ', '_') + System.nanoTime() + ".xml");
		channel.setTitle(title);
		for (String name : episodes) {
			Item item = new Item();
			item.setTitle(name);
			item.setGuid(name);
			item.setLink("http://127.0.0.1/" + name);
			item.setDescription("<p>About " + name + "</p>");
			item.setEnclosureUrl(name.endsWith(".mp3") || name.endsWith(".mp4") ? "http://127.0.0.1/" + name : "");
			item.setChannel(channel);
			channel.getItems().add(item);
		}
		RssManager.getChannelListAdapter().add(channel);
		RssManager.getDbAdapter().createChannel(channel);
		for (Item item : channel.getItems()) {
			if (item.getTitle().startsWith("got")) {
				File file = new File(item.getFilename());
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
		}
		RssManager.getChannelListAdapter().onChanged();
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

	public static MaterialDialog dialog() {
		return (MaterialDialog) ShadowDialog.getLatestDialog();
	}

	/** All text the latest dialog shows. */
	public static String shownText() {
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** The text of every row of a dialog's list. */
	public static String listText(MaterialDialog dialog) {
		StringBuilder text = new StringBuilder();
		ListView list = dialog.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			text.append(text(list.getAdapter().getView(i, null, list)));
		}
		return text.toString();
	}

	/** Taps the row of a dialog's list that shows the label. */
	public static void pick(MaterialDialog dialog, String label) {
		pick(dialog.getListView(), label);
	}

	/** Taps the row with the label in the shown popup menu (PopupMenu). */
	public static void popupPick(String label) throws Exception {
		pick(popupList(), label);
	}

	/** The row with the label in the shown popup menu, as its list draws it. */
	public static View popupRow(String label) throws Exception {
		ListView list = popupList();
		return list.getAdapter().getView(row(list, label), null, list);
	}

	private static ListView popupList() throws Exception {
		Field field = PopupMenu.class.getDeclaredField("popupWindow");
		field.setAccessible(true);
		return (ListView) ((PopupWindow) field.get(PopupMenu.getInstance())).getContentView();
	}

	private static void pick(ListView list, String label) {
		int i = row(list, label);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		idle();
	}

	/** The position of the list's row that shows the label. */
	private static int row(ListView list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (find(list.getAdapter().getView(i, null, list), label) != null) {
				return i;
			}
		}
		throw new AssertionError("no row '" + label + "'");
	}
}
