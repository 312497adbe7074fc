/*
 * Checks and requests the storage-write and phone-state permissions. checkPermissionRequirement is
 * the entry point: with both granted it does nothing. Otherwise, if OneTimeRunner reports it has
 * not run under this key, it shows an explanation dialog; on later calls it shows only a toast.
 * The dialog's OK button starts the runtime permission request. A single static dialog reference
 * keeps a second dialog, or the toast, from appearing while one is on screen.
 */
package com.welrifen.core.marshmallow;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrifen.util.OneTimeRunner;

public class MarshmallowPermissions {

    /**
     * Key under which OneTimeRunner records that the explanation dialog has been shown.
     */
    public static final String MARSHMALLOW_PERMISSION_DIALOG_HAS_BEEN_SHOWN = "marshmallow_permission_dialog_has_been_shown";

    /**
     * Static, so every instance, including the new one the action button creates on each tap, sees
     * the same dialog and can skip opening another.
     */
    private static MaterialDialog dialog = null;

    public void checkPermissionRequirement(final Activity activity) {
        if (haveAllPermissions(activity)) {
            // They already have all permissions, do nothing.
            return;
        }

        // They don't have all permissions, if they haven't gotten the dialog before, show it.
        OneTimeRunner oneTimeRunner = new OneTimeRunner(activity, MARSHMALLOW_PERMISSION_DIALOG_HAS_BEEN_SHOWN);
        if (!oneTimeRunner.hasRun()) {
            oneTimeRunner.run(new OneTimeRunner.OneTimeRunnable() {
                @Override
                public void run() {
                    showPermissionsDialog(activity);
                }
            });
        } else {
            // They still haven't granted permissions, but we showed them the dialog before.
            // show a more subtle reminder that they don't have permissions.
            showNotification(activity);
        }
    }

    void showPermissionsDialog(final Activity activity) {
        // Stops stacking dialogs when the button is tapped again while one is open. The permission
        // re-check that follows matters because the action button reaches this method directly,
        // without going through checkPermissionRequirement.
        if (isDialogShowing()) return;

        // If they already have the permissions don't do anything.
        if (haveAllPermissions(activity)) return;

        // They don't have the permissions we need: ask them for permission
        String title = "Application permission";
        String content = getDialogContent(activity);
        String positiveText = "OK";
        dialog = new MaterialDialog.Builder(activity)
                .title(title)
                .content(content)
                .positiveText(positiveText)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        // Asks for both permissions in one request. The answer returns to the
                        // activity's permission-result callback with request code 21, so any
                        // handling there has to match that number.
                        ActivityCompat.requestPermissions(activity,
                                new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_PHONE_STATE
                                }, 21);
                    }
                })
                .show();
    }

    private boolean isDialogShowing() {
        return (dialog != null && dialog.isShowing());
    }

    @NonNull
    private String getDialogContent(Activity activity) {
        String content = "WelriFen needs some Android permissions " +
                "to function properly.  You will be prompted to allow them shortly.\n" +
                "\n" +
                "This is why WelriFen needs these permissions:\n" +
                "\n" +
                "Access files on your device - to save audio files to your device for audio playback\n" +
                "Make and manage phone calls - to pause audio playback temporarily " +
                "when you place or receive phone calls\n" +
                "\n" +
                "If you previously denied permission and checked 'Don't ask again', you can " +
                "grant WelriFen permissions in the Android settings / Apps / WelriFen / Permissions";
        return content;
    }

    /**
     * True only when both permissions are granted; for example, storage granted but phone state
     * denied yields false.
     */
    boolean haveAllPermissions(Context context) {
        boolean haveAllPermissions = true;

        boolean writePermissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean readStatePermissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;

        if (!writePermissionGranted) {
            haveAllPermissions = false;
        }
        if (!readStatePermissionGranted) {
            haveAllPermissions = false;
        }
        return haveAllPermissions;
    }

    void showNotification(Context context) {
        // The toast is skipped while the dialog is up, since the dialog already explains the same
        // thing.
        if (isDialogShowing()) return;

        Toast.makeText(context,
                "WelriFen does not have the necessary permission to function properly, " +
                        "press the shield at the top right to fix this.", Toast.LENGTH_LONG).show();
    }
}
