/*
 * Header action button that warns about unwritable storage. Clicking it reruns the validator's
 * checks and builds a dialog that describes the problem and offers a matching repair. updateView
 * shows the button only while the validator's cached result is invalid and the user has not chosen
 * to hide the warning. A problem with the global storage root takes precedence over per-feed
 * problems. The Hide warning button stores a preference through the validator, which then rechecks
 * and notifies its observers.
 */
package com.welrifen.util.storage;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrifen.core.feed.Channel;
import com.welrifen.header.ActionButton;
import com.welrifen.themes.Icons;

import java.util.ArrayList;

public class ActionButtonStorageWarning extends ActionButton {

	public ActionButtonStorageWarning(final Activity activity) {
		super(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuffer content = new StringBuffer();
				final MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                    .title("Storage problem")
                    .positiveText("OK");
				// Both checks run on the click itself rather than reading the cached isValid
				// result, so the dialog reflects the disk as it is now; each check writes a test
				// file.
				boolean isStorageDirectoryValid = Storage.getStorageDirectoryValidator().isStorageDirectoryValid();
				final ArrayList<Channel> invalidChannels = Storage.getStorageDirectoryValidator().getInvalidChannels();
				boolean areAllFeedsValid = invalidChannels.size() == 0;
				if (!isStorageDirectoryValid) {
					// The default root gets no reset, because resetting stores an empty setting
					// that Storage.initialize would map back to this same directory.
					if (Storage.isUsingDefaultStorageDirectory()) {
						content.append("You are using the default storage directory but we cannot write to this directory.");
						content.append("\n\nUntil this is resolved, we will not be able to download or play audio files.");
						content.append("\n\nPlease open the WelriFen settings in the navigation drawer and select a valid storage directory in the 'Miscellaneous/Storage Directory' section");
						// No onPositive callback is set here, so OK just closes the dialog.
						builder.positiveText("Ok");
					} else {
						content.append("Storage directory is invalid: " + Storage.getStorageDirectory());
						content.append("\n\nUntil this is resolved, we will not be able to download or play audio files.");
						content.append("\n\nPressing reset will reset the storage directory to its default setting and restart the application");
						builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Clears the saved root and restarts the app so Storage reads the
                                // setting again.
                                Storage.getStorageDirectoryValidator().repairStorageDirectory(activity);
                            }
                        });
						builder.positiveText("Reset");
						builder.negativeText("Cancel");
					}
				} else if (!areAllFeedsValid) {
					content.append("The following feeds have a custom storage directory that is not valid.");
					content.append("\n\nUntil this is resolved, we will not be able to download or play audio files for these feeds.");
					content.append("\n\nPressing reset will reset these feeds to use the default storage location.\n");
					for (Channel channel : invalidChannels) {
						content.append("\n\t\t- " + channel.getTitleOrNickname());
                    }
					builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Resets exactly the feeds listed in the dialog, captured when the
                            // dialog was built.
                            Storage.getStorageDirectoryValidator().repairChannelWithInvalidEnclosureDirectories(invalidChannels);
                        }
                    });
					builder.positiveText("Reset");
					builder.negativeText("Cancel");
				}
				// Added in every case; if both checks pass, the dialog has empty content with just
				// OK and Hide warning.
				builder.neutralText("Hide warning");
				builder.onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Storage.getStorageDirectoryValidator().setHideWarning(activity, true);
                    }
                });
				builder.content(content);
				builder.build().show();
			}
		}, Icons.getId(Icons.Icon.WARNING),
				"Storage problem");
	}

	@Override
	public void updateView() {
		super.updateView();
		StorageDirectoryValidator validator = Storage.getStorageDirectoryValidator();
		// isValid is the value cached by the validator's last notification, and it is true until
		// the first notification runs.
		boolean visible = !validator.isValid() && !validator.isHideWarning(getContainer().getContext());
		setVisibility(visible);
	}	
}
