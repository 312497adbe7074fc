/*
 * A header button that appears only while a channel's diagnosis has failed and the channel wants
 * feed warnings shown. Pressing it opens the diagnostics dialog and sets the state back to OK, so
 * the next updateView hides it. ChannelActivity sets the state to FAILED when its diagnostics
 * report a problem.
 */
package com.welrifen.activity.podcast;

import android.app.Activity;
import android.view.View;

import com.welrifen.activity.feed.diagnostics.ChannelDiagnosticsDialog;
import com.welrifen.core.feed.Channel;
import com.welrifen.header.ActionButton;
import com.welrifen.themes.Icons;

public class ActionButtonChannelDiagnostics extends ActionButton {

    //------------------------------------------------------------------------------------------

    private final Channel channel;

    //------------------------------------------------------------------------------------------

    public ActionButtonChannelDiagnostics(final Activity activity, final Channel channel) {

        super(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new ChannelDiagnosticsDialog().show(activity, channel);
                // Resetting to OK here is what makes updateView hide the button afterward.
                channel.setDiagnosisState(Channel.DiagnosisState.OK);
            }
        }, Icons.getId(Icons.Icon.WARNING), "warning");

        this.channel = channel;
    }

    //------------------------------------------------------------------------------------------

    @Override
    public void updateView() {

        super.updateView();
        // A null channel keeps the button hidden instead of failing on the state check.
        if (channel == null) {
            setVisibility(false);
        } else {
            setVisibility(channel.getDiagnosisState() == Channel.DiagnosisState.FAILED && channel.isShowFeedWarnings());
        }
    }

    //------------------------------------------------------------------------------------------
}
