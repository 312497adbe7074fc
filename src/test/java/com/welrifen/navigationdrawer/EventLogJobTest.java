/*
 * One test fills the event log with 300 entries, the last with a cause, and opens Event Log from
 * the drawer's More group. It checks that the list keeps the newest 250 entries, newest first, and
 * that tapping an entry shows its cause. It also checks that an entry added on another thread
 * appears only after the main looper runs. It then runs Report Problem and checks the logs zip and
 * the email chooser offered after the dialog.
 */
package com.welrifen.navigationdrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.welrifen.AppStart;
import com.welrifen.activity.eventlog.EventLogActivity;
import com.welrifen.activity.eventlog.EventLogAdapter;
import com.welrifen.activity.eventlog.EventLogEntry;
import com.welrifen.activity.podcast.ChannelListActivity;
import com.welrifen.util.LOG;
import com.welrifen.util.storage.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.zip.ZipFile;

/** The event log keeps the newest 250 entries, an entry shows its cause; Report Problem zips the logs and offers an email. */
@RunWith(RobolectricTestRunner.class)
public class EventLogJobTest {

	@Test
	public void eventLogAndProblemReport() throws Exception {
		ChannelListActivity main = AppStart.start();
		// With 300 entries and 250 kept, position 0 is Event 300 and position 249 is Event 300 -
		// 249 = 51; Events 1 to 50 are dropped.
		for (int i = 1; i <= 300; i++) {
			EventLogAdapter.addEntry("Event " + i, i == 300 ? new java.io.IOException("disk full") : null);
		}
		AppStart.drawer(main, "Event Log", true);
		EventLogActivity log = AppStart.next(main);
		ListView list = (ListView) log.findViewById(android.R.id.list);
		assertEquals(250, list.getAdapter().getCount());
		assertEquals("Event 300", ((EventLogEntry) list.getAdapter().getItem(0)).event);
		assertEquals("Event 51", ((EventLogEntry) list.getAdapter().getItem(249)).event);
		// Tapping the newest entry opens a dialog whose text includes its exception.
		list.performItemClick(null, 0, 0);
		AppStart.idle();
		assertTrue(AppStart.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("java.io.IOException: disk full"));
		// an event logged on another thread reaches the shown list on the main thread
		Thread worker = new Thread(() -> EventLogAdapter.addEntry("Download started"));
		worker.start();
		// After join the list is unchanged: the entry reaches the shown list only once the main
		// looper runs.
		worker.join();
		assertEquals("Event 300", ((EventLogEntry) list.getAdapter().getItem(0)).event);
		AppStart.idle();
		assertEquals("Download started", ((EventLogEntry) list.getAdapter().getItem(0)).event);

		AppStart.drawer(main, "Report Problem", true);
		File zip = new File(Storage.getWelriFenDirectory() + "logs.zip");
		// The dialog's text is the failure message, so a missing zip shows what the app reported.
		assertTrue(AppStart.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()), zip.exists());
		assertTrue(new ZipFile(zip).getEntry("device-info.txt") != null);
		assertTrue(new ZipFile(zip).getEntry(LOG.FILENAME_WELRIFEN_LOG_2) != null); // this session's log, from the first start
		// Accepting the dialog starts a chooser around an ACTION_SEND_MULTIPLE intent that carries
		// one stream, the zip.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.idle();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
		assertEquals(1, email.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
	}
}
