/*
 * A screen that shows one channel's items. The channel lives in a static field that setChannel
 * must fill before the activity resumes and that cleanUp clears, so all instances share the same
 * channel. onResume hands the channel to the ChannelFragment, attaches the media player layout and
 * buttons, tints the status bar, handles a return from an external player and runs diagnostics. If
 * any diagnosis isn't OK, the channel is marked FAILED, and onPause sets it back to OK.
 */
package com.welrifen.activity.podcast;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welrifen.activity.feed.diagnostics.ChannelDiagnosis;
import com.welrifen.activity.feed.diagnostics.ChannelDiagnostics;
import com.welrifen.activity.flurry.FlurryFragmentActivity;
import com.welrifen.core.WelriFenUtil;
import com.welrifen.core.StatusBar;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.feed.ChannelActions;
import com.welrifen.header.ActionBar;
import com.welrifen.mediaplayer.ExternalPlayerState;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.layout.MediaPlayerActionButtonFactory;
import com.welrifen.mediaplayer.layout.MediaPlayerLayout;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.Constants;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.util.List;

/**
 * Show list of items for a Channel.
 */
public class ChannelActivity extends FlurryFragmentActivity implements Constants {

    /**
     * Shared by all instances and read without null checks in onResume and onPause.
     */
    private static Channel channel = null;
    private ActionBar actionBar;
    private View view = null;

    //------------------------------------------------------------------------------------------

    public static void setChannel(Channel channel) {

        ChannelActivity.channel = channel;
    }

    //------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Only inflate the layout if we weren't redirected to the root activity
        if (!WelriFenUtil.forceRootActivity(this)) {
            // When forceRootActivity redirects, view stays null and no content is set.
            view = AndroidUtil.inflateLayout(this, view, R.layout.channel_activity);
            setContentView(view);
        }
    }

    //------------------------------------------------------------------------------------------

    @Override
    protected void onResume() {

        super.onResume();

        ChannelFragment fragment = getFragment();
        // Pushed on every resume, so the fragment follows whichever channel setChannel last
        // stored.
        fragment.setChannel(channel);

        MediaPlayerLayout.attachMediaPlayerLayout(this, view);

        MediaPlayerController.instance().wireUpMediaPlayerButtons(this, view, MediaPlayerActionButtonFactory.createDefaultActionButtons());

        StatusBar.setColor(getWindow(), channel.getColor().getDark());

        // Check to see if we've returned from playing in an external player
        if (ExternalPlayerState.getInstance().isPlayingInExternalPlayer()) {
            ExternalPlayerState.getInstance().handleExternalPlayerReturn(this);
        }

        // Run diagnostic tests
        List<ChannelDiagnosis> diagnoses = ChannelDiagnostics.runDiagnostics(channel);
        if (!ChannelDiagnostics.areAllDiagnosesOk(diagnoses)) {
            channel.setDiagnosisState(Channel.DiagnosisState.FAILED);
        }
    }

    //------------------------------------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards only the request and result codes; the returned Intent is not passed on.
        ChannelActions.doActivityResult(requestCode, resultCode);
    }

    //------------------------------------------------------------------------------------------

    @Override
    protected void onPause() {

        super.onPause();
        // Clear the diagnoses state when the user leaves the activity
        channel.setDiagnosisState(Channel.DiagnosisState.OK);
    }

    //------------------------------------------------------------------------------------------

    public static void cleanUp() {

        // Drops the static reference; onResume or onPause after this throws until setChannel runs
        // again.
        channel = null;
    }

    //------------------------------------------------------------------------------------------

    private ChannelFragment getFragment() {

        // The fragment comes from the channel_activity layout, so this is null if onCreate skipped
        // inflation.
        ChannelFragment fragment = (ChannelFragment) getSupportFragmentManager().findFragmentById(R.id.channel_fragment);
        return fragment;
    }
}
