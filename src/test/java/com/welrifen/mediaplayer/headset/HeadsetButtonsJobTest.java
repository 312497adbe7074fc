/*
 * Sends media-button broadcasts straight to the legacy headset receiver, each with a chosen event
 * time. An observer on HeadsetButtonEventHandler records which button and action each press was
 * mapped to. The sequence covers a repeat within 500 ms being dropped and logged, a next button
 * held for 700 ms, and a changed mapping for next that takes effect once the preferences are
 * reloaded.
 */
package com.welrifen.mediaplayer.headset;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.welrifen.AppStart;
import com.welrifen.activity.eventlog.EventLogAdapter;
import com.welrifen.activity.eventlog.EventLogEntry;
import com.welrifen.core.RssManager;
import com.welrifen.mediaplayer.mediasession.legacy.HeadsetButtonBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Headset buttons map to the chosen actions; a press within 500 ms is ignored; a long press of next has its own action. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetButtonsJobTest {

	private static void press(int action, int keyCode, long time) {
		Context context = RssManager.getContext();
		// setClass targets the receiver directly. Down time and event time are both the given
		// value, so the spacing between presses comes from the test's numbers, not from the real
		// clock.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(context, HeadsetButtonBroadcastReceiver.class)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(time, time, action, keyCode, 0)));
		AppStart.idle();
	}

	@Test
	public void buttonsMapToActions() throws Exception {
		AppStart.start();
		List<String> presses = new ArrayList<>();
		HeadsetButtonEventHandler.getObservers().add(event -> presses.add(((HeadsetEvent) event).message));

		press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 100000);
		// Comes 200 ms after the first press, inside the 500 ms quiet period, so it shows up in
		// the event log but not in presses.
		press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 100200);
		assertEquals("Ignoring headset button press within quiet period of 500ms", ((EventLogEntry) EventLogAdapter.getInstance().getItem(0)).event);
		press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 103000);
		// Released 700 ms after the down; per the expected list, this pair yields FF for next and
		// then NEXT for the long-press button.
		press(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT, 103700);

		// Mapping value "3" makes the next button report NEXT, as the last expected entry shows.
		PreferenceManager.getDefaultSharedPreferences(RssManager.getContext()).edit().putString("headset_button_next", "3").commit();
		RssManager.configureFromPreferences();
		press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 106000);

		assertEquals("[[Button: headset_button_play_pause] [action: PLAY_PAUSE], [Button: headset_button_next] [action: FF], "
				+ "[Button: headset_button_next_long] [action: NEXT], [Button: headset_button_next] [action: NEXT]]", presses.toString());
	}
}
