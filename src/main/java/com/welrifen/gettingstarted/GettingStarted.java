package com.welrifen.gettingstarted;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrifen.activity.configuration.GlobalFeedOptions;
import com.welrifen.core.RssManager;
import com.welrifen.util.PreferenceUtil;
import com.torvenex.android.applications.welrifen.v1_0.R;

/**
 * Shows the Getting Started dialog if needed
 *
 */
public class GettingStarted {
    /**
     * This preference key also records that the getting started screen was completed; renaming it
     * would show the dialog again to users who already finished it.
     */
    public static final String PREFERENCE_WELCOME_CONFIGURED = "EULA.AGREED";

    private Spinner autoDownloads;

    /**
     * Show the Getting Started dialog if needed
     *
     * @param context Any activity to use
     * @return Returns true if the getting started dialog was shown
     */
    public boolean show(final Context context) {
        boolean shownNow = false;

        if (!isShown(context)) {
            MaterialDialog dialog = new MaterialDialog.Builder(context)
                    .title("Getting Started")
                    .customView(R.layout.getting_started, false)
                    .positiveText("Let's go")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            // The selected row id is read as the download count, so spinner row
                            // ids must equal the counts they stand for.
                            String maxDownloads = String.valueOf(autoDownloads.getSelectedItemId());
                            GlobalFeedOptions.getInstance().setMaxEnclosuresToDownload(Integer.valueOf(maxDownloads));

                            // Mark the getting started screens as completed so we don't show them again
                            setShown(context, true);

                            // Start fetching channels
                            RssManager.refreshChannels(false, null);
                        }
                    })
                    .build();

            View dialogView = dialog.getCustomView();

            // The field is set after build but before show, so the click callback always finds it;
            // one instance serves one dialog at a time.
            autoDownloads = (Spinner) dialogView.findViewById(R.id.spinnerAutoDownloads);

            dialog.show();

            shownNow = true;
        }

        return shownNow;
    }


    private boolean isShown(Context context) {
        return PreferenceUtil.getPreference(context, PREFERENCE_WELCOME_CONFIGURED, false);
    }

    private void setShown(Context context, boolean value) {
        PreferenceUtil.savePreference(context, PREFERENCE_WELCOME_CONFIGURED, value);
    }
}
