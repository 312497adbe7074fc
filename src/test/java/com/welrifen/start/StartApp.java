package com.welrifen.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvenex.android.applications.welrifen.v1_0.R;
import com.welrifen.core.RssManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's start with Robolectric as its host: the launcher activity from the manifest, created with the
 * app's own Application, and the services it starts, run as Android would run them. Prints what the screen shows.
 * README: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/**
	 * Both starts share the app data of this sandbox. Getting Started appears on the first start
	 * only.
	 */
	@Test
	public void startsTwice() throws Exception {
		List<String> first = start("first start");
		assertTrue(String.valueOf(first), first.contains("FEEDS") && first.contains("AUDIO") && first.contains("Getting Started"));
		assertTrue("service and core started", RssManager.isInitialized());
		List<String> second = start("second start, same app data");
		assertTrue(String.valueOf(second), second.contains("FEEDS") && !second.contains("Getting Started"));
	}

	/** Launches the MAIN/LAUNCHER activity, runs the services it starts and the main looper, prints the screen. */
	static List<String> start(String title) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the device's part: its shared storage is mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The shown-dialog list grows across starts. Counting first keeps the second start from
		// collecting the first start's dialogs.
		int dialogsBefore = ShadowDialog.getShownDialogs().size();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The launcher comes from the manifest's MAIN/LAUNCHER entry. get(0) throws if the package
		// declares none.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
		launch.setClassName(app, launcher.activityInfo.name);
		@SuppressWarnings("unchecked")
		ActivityController<? extends Activity> controller =
				Robolectric.buildActivity((Class<? extends Activity>) Class.forName(launcher.activityInfo.name), launch).setup();
		// A 180 s limit. Running out does not fail here; the caller's assertions then fail on
		// whatever text was collected.
		long end = System.currentTimeMillis() + 180000;
		// the screen is built on the main looper once the service reports that the core started
		while (controller.get().findViewById(R.id.drawer_layout) == null && System.currentTimeMillis() < end) {
			// Services are started on every round, because services and looper tasks started in
			// the meantime may ask for more.
			runStartedServices(app);
			shadowOf(Looper.getMainLooper()).idle();
			// Gives work off the main looper time to progress between idles.
			Thread.sleep(20);
		}
		// Runs work posted in the same round that added the drawer layout.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> texts = new ArrayList<>();
		collect(controller.get().getWindow().getDecorView(), texts);
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (Dialog dialog : dialogs.subList(dialogsBefore, dialogs.size())) {
			// Dismissed dialogs stay in the shown list, so only those still showing are read.
			if (dialog.isShowing()) {
				collect(dialog.getWindow().getDecorView(), texts);
			}
		}
		System.out.println("== " + title + ": " + launcher.activityInfo.name + " ==");
		for (String text : texts) {
			System.out.println(text);
		}
		// Destroys the activity so the next start builds a new one over the same data.
		controller.pause().stop().destroy();
		return texts;
	}

	/** Android starts each service that the app asked for; Robolectric only records the request. */
	private static void runStartedServices(Application app) throws Exception {
		Intent intent;
		// Drains the queue: services that start others during create are picked up in the same
		// call.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			// Flags 0, start id 1, as for the first start request.
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		}
	}

	/**
	 * Depth-first in child order. A view that is not VISIBLE is skipped with all its children, and
	 * blank texts are dropped.
	 */
	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (!text.isEmpty()) {
				texts.add(text);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
