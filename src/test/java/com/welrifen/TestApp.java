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
import android.widget.ListAdapter;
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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Starts the program as Android would (launcher activity and the services it starts) and builds feeds for job tests. */
public class TestApp {

	public static ChannelListActivity start() {
		final Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final ChannelListActivity activity = Robolectric.buildActivity(ChannelListActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Intent intent;
				while ((intent = shadowOf(app).getNextStartedService()) != null) {
					@SuppressWarnings("unchecked")
					Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
					Robolectric.buildService(cls, intent).create().startCommand(0, 1);
				}
				return ChannelListActivity.isInitialized() && RssManager.isInitialized() && activity.findViewById(R.id.drawer_layout) != null;
			}
		});
		return activity;
	}

	/** Runs the main looper until the condition holds (background tasks run on their own threads). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 120000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out");
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the activity that the given activity asked for last. */
	public static <T extends Activity> T next(Activity from) {
		return TestApp.<T>nextController(from).get();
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

	/**
	 * A subscribed feed in the DB and the feed list. Episode names ending in .mp3 are audio (downloaded when they
	 * start with "got"), .mp4 video, others news articles.
	 */
	public static Channel feed(String title, String... episodes) throws Exception {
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

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	public static MaterialDialog dialog() {
		return (MaterialDialog) ShadowDialog.getLatestDialog();
	}

	/** All text the latest dialog shows. */
	public static String shownText() {
		StringBuilder text = new StringBuilder();
		texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		return text.toString();
	}

	/** The text of every row of a dialog's list. */
	public static String listText(MaterialDialog dialog) {
		StringBuilder text = new StringBuilder();
		ListView list = dialog.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts(list.getAdapter().getView(i, null, list), text);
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
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (find(row, label) != null) {
				return row;
			}
		}
		throw new AssertionError("no row '" + label + "'");
	}

	private static ListView popupList() throws Exception {
		Field field = PopupMenu.class.getDeclaredField("popupWindow");
		field.setAccessible(true);
		return (ListView) ((PopupWindow) field.get(PopupMenu.getInstance())).getContentView();
	}

	private static void pick(ListView list, String label) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (find(row, label) != null) {
				list.performItemClick(row, i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		fail("no row '" + label + "'");
	}

	private static void texts(View view, StringBuilder text) {
		if (view instanceof TextView) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/** Clicks the shown view whose text or content description is the given one. */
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
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
