/*
 * Places a ChannelFragment beside other content on screens above the large size class and hides
 * its container on smaller ones, finding it by CHANNEL_FRAGMENT_TAG. The host calls onResume and
 * onPause from its own lifecycle; onPause removes the fragment in the multi-pane layout so that
 * onResume adds it again. One static fragment instance is used for every add.
 */
package com.welrifen.activity.podcast;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.welrifen.util.DisplayUtil;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class ChannelFragmentManager {

    /**
     * One instance shared by every host and reused each time onResume adds it.
     */
    private static ChannelFragment channelFragment = new ChannelFragment();

    /**
     * Returns null when no fragment is registered under the tag.
     */
    public static ChannelFragment findChannelFragment(FragmentManager manager) {
        ChannelFragment f = (ChannelFragment) manager.findFragmentByTag(ChannelFragment.CHANNEL_FRAGMENT_TAG);
        return f;
    }

    public static void onResume(Context c, View container, FragmentManager fragmentManager) {
        if (isSinglePaneLayout(c)) {
            //hide feed fragment
            container.findViewById(R.id.linearLayoutChannelFragmentContainer).setVisibility(View.GONE);
        } else {
            Fragment feedFragmentExisting = fragmentManager.findFragmentByTag(ChannelFragment.CHANNEL_FRAGMENT_TAG);
            // Skips the add when the tag is already present, so the fragment is never added twice.
            if (feedFragmentExisting == null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(R.id.linearLayoutChannelFragmentContainer, channelFragment, ChannelFragment.CHANNEL_FRAGMENT_TAG);
                ft.commit();
            }
        }
    }

    /**
     * Removes the fragment on every pause in the multi-pane layout, so the next onResume adds it
     * again. Nothing is removed when no fragment is found under the tag.
     */
    public static void onPause(Context c, FragmentManager fragmentManager) {
        if (!isSinglePaneLayout(c)) {
            Fragment f = fragmentManager.findFragmentByTag(ChannelFragment.CHANNEL_FRAGMENT_TAG);
            if (f != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(f);
                ft.commit();
            }
        }
    }


    /**
     * True for small, normal and large screen layouts; any other size class is treated as
     * multi-pane.
     */
    public static boolean isSinglePaneLayout(Context context) {
        return DisplayUtil.isScreenSize(context, Configuration.SCREENLAYOUT_SIZE_SMALL) || DisplayUtil.isScreenSize(context, Configuration.SCREENLAYOUT_SIZE_NORMAL) || DisplayUtil.isScreenSize(context, Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

}
