/*
 * Remembers which screen to show after a headset connect. prepareConnectScreen copies the
 * configured value into a pending slot and starts ChannelListActivity. launchConnectScreen is
 * later called with the Tabs, acts on the pending value once and resets it to 0. Zero means no
 * screen in both fields.
 */
package com.welrifen.mediaplayer.headset;

import android.content.Context;
import android.content.Intent;

import com.welrifen.activity.nowplaying.NowPlayingActivity;
import com.welrifen.activity.podcast.ChannelListActivity;
import com.welrifen.activity.tabs.Tabs;
import com.welrifen.mediaplayer.video.VideoViewActivity;
import com.welrifen.util.Constants;
import com.welrifen.util.LOG;
import com.welrifen.util.LogEvent;

public class HeadsetPlugLauncher implements Constants {
    private static int configuredLaunchScreen = 0;
    private static int nextLaunchScreen = 0;

    private static int getConfiguredLaunchScreen() {
        return configuredLaunchScreen;
    }

    public static void setConfiguredLaunchScreen(int configuredLaunchScreen) {
        HeadsetPlugLauncher.configuredLaunchScreen = configuredLaunchScreen;
    }

    public static int getNextLaunchScreen() {
        return nextLaunchScreen;
    }

    public static void prepareConnectScreen(Context context) {
        LogEvent le = new LogEvent(HeadsetPlugLauncher.class, "Preparing to launch screen: " + getConfiguredLaunchScreen());
        // Nothing is launched while VideoViewActivity is active, so video playback is not
        // interrupted.
        if (VideoViewActivity.isActive()) {
            le.finish("launch aborted, video is playing");
            return;
        }
        if (getConfiguredLaunchScreen() == 0) {
            le.finish("launch aborted, configured to none");
            return;
        }

        le.finish("launching screen");
        nextLaunchScreen = getConfiguredLaunchScreen();
        Intent intentLaunchTab = new Intent(context, ChannelListActivity.class);
        // HeadsetPlugBroadcastReceiver passes its receiver context, and starting an activity from
        // a non-activity context needs FLAG_ACTIVITY_NEW_TASK. Clear top brings an existing
        // ChannelListActivity forward.
        intentLaunchTab.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentLaunchTab.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intentLaunchTab);
    }

    public static boolean launchConnectScreen(Tabs tabs) {
        LOG.i(HeadsetPlugLauncher.class, "Launching screen: " + getNextLaunchScreen());

        boolean launched = false;
        // Values 1 and 2 select the first and second tab pages, and 3 opens NowPlayingActivity.
        // Zero or any other value launches nothing and returns false.
        if (nextLaunchScreen == 0) {
            launched = false;
        } else if (nextLaunchScreen == 1) {
            tabs.getViewPager().setCurrentItem(0);
            launched = true;
        } else if (nextLaunchScreen == 3) {
            Context context = tabs.getViewPager().getContext();
            Intent nowPlayingIntent = new Intent(context, NowPlayingActivity.class);
            context.startActivity(nowPlayingIntent);
            launched = true;
        } else if (nextLaunchScreen == 2) {
            tabs.getViewPager().setCurrentItem(1);
            launched = true;
        }

        // Reset on every call, so a pending screen is acted on at most once.
        nextLaunchScreen = 0;

        return launched;
    }

}
