/*
 * Sets the headset-plug launch screen to 2 and turns on pause on unplug, then puts observers on
 * the plug and unplug receivers. It broadcasts, in turn, an unplugged headset state, a plugged
 * state and an audio-becoming-noisy event. After each one it idles and checks the launcher's
 * pending screen, the activity that was started and the tab it shows. At the end it checks the
 * order of events seen and the headset state.
 */
package com.welrifen.mediaplayer.headset;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import com.torvenex.android.applications.welrifen.v1_0.R;
import com.welrifen.AppStart;
import com.welrifen.activity.podcast.ChannelListActivity;
import com.welrifen.core.RssManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Plugging a headset opens the chosen tab; unplugging (audio becoming noisy) reports the disconnect and pauses. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetPlugJobTest {

	@Test
	public void plugOpensAudioTabAndUnplugPauses() throws Exception {
		ChannelListActivity main = AppStart.start();
		Context context = RssManager.getContext();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("media_player_headset_plug_launch_screen", "2")
				.putBoolean("media_player_pause_on_headset_unplug", true).commit();
		RssManager.configureFromPreferences();
		List<Object> events = new ArrayList<>();
		HeadsetPlugBroadcastReceiver.getObservers().add(event -> events.add(((HeadsetEvent) event).eventType));
		HeadsetUnplugBroadcastReceiver.getObservers().add(event -> events.add(((HeadsetEvent) event).eventType));

		// State 0 means unplugged: the pending screen stays 0, and the final event list shows that
		// no event was recorded for it.
		context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		AppStart.idle();
		assertEquals(0, HeadsetPlugLauncher.getNextLaunchScreen());
		// State 1 means plugged in. The test expects ChannelListActivity to be started with screen
		// 2 left pending for it.
		context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		AppStart.idle();
		Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChannelListActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals(2, HeadsetPlugLauncher.getNextLaunchScreen());
		// Building the activity from the captured launch intent lets it open on the pending
		// screen.
		ChannelListActivity shown = Robolectric.buildActivity(ChannelListActivity.class, launch).setup().get();
		AppStart.idle();
		// Screen setting 2 shows up as pager page 1.
		assertEquals(1, ((ViewPager) shown.findViewById(R.id.pager)).getCurrentItem());

		// The unplug observer answers this broadcast with DISCONNECT, after the CONNECT from the
		// plug.
		context.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		AppStart.idle();
		assertEquals("[CONNECT, DISCONNECT]", events.toString());
		assertEquals(HeadsetState.ConnectedState.UNPLUGGED, HeadsetState.getState());
	}
}
